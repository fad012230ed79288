/*
 * Stand-in for the AppLog library's observer of id and config events.
 */
package com.bytedance.applog;

import org.json.JSONObject;

public interface IDataObserver {

    void onIdLoaded(String did, String iid, String ssid);

    void onRemoteIdGet(boolean isLocalChanged, String did, String iid, String ssid,
                       String userUniqueID, String udid, String openUdid);

    void onRemoteConfigGet(boolean isChanged, JSONObject config);

    void onRemoteAbConfigGet(boolean isChanged, JSONObject abConfig);

    void onAbVidsChange(String vids, String extVids);
}

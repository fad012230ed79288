/*
 * Connects AppLog observer events to a single EventReporter. Each device-id event, whether loaded
 * locally or fetched remotely, calls postEvent, so one app run can trigger several posts. An OAID
 * load writes the id to EventReporter's static oaid field. The remote-config, AB-config and vids
 * callbacks are left empty.
 */
package com.bytedance.ads.convert.utils;

import android.content.Context;
import android.util.Log;

import com.bytedance.applog.IAppLogInstance;
import com.bytedance.applog.IDataObserver;
import com.bytedance.applog.IOaidObserver;

import org.json.JSONObject;

public class AppLogCallback implements IOaidObserver, IDataObserver {

    private static final String TAG = "Convert:EventReporter";
    private Context context;
    private IAppLogInstance appLogInstance;
    private final EventReporter eventReporter;

    public AppLogCallback(Context context, IAppLogInstance appLogInstance) {
        this.context = context;
        this.appLogInstance = appLogInstance;
        // One reporter is created per callback object and reused by both id callbacks.
        this.eventReporter = new EventReporter(context, appLogInstance, true);
    }

    @Override
    public void onIdLoaded(String did, String iid, String ssid) {
        Log.d(TAG, "onIdLoaded: ");
        eventReporter.postEvent(context, appLogInstance);
    }

    @Override
    public void onRemoteIdGet(boolean isLocalChanged, String did, String iid, String ssid, String userUniqueID, String udid, String openUdid) {
        Log.d(TAG, "onRemoteIdGet: ");
        // This fires again after remote ids arrive, even if onIdLoaded already posted.
        eventReporter.postEvent(context, appLogInstance);
    }

    @Override
    public void onRemoteConfigGet(boolean isChanged, JSONObject config) {

    }

    @Override
    public void onRemoteAbConfigGet(boolean isChanged, JSONObject abConfig) {

    }

    @Override
    public void onAbVidsChange(String vids, String extVids) {

    }


    @Override
    public void onOaidLoaded(IOaidObserver.Oaid oaid) {
        Log.d(TAG, "onOaidLoaded: ");
        // The field is static, so every EventReporter in the process sees this value, not just
        // this one.
        EventReporter.oaid = oaid.id;
    }
}

/*
 * Receives the lookup result: host package and click id, or failure.
 */
package com.bytedance.ads.convert.contentprovider.common;

public interface IContentProviderCallback {

    void onSuccess(String packageName, String clickIdValue);

    void onFail();
}

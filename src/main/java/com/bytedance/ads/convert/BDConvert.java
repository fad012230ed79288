package com.bytedance.ads.convert;

import android.content.Context;

import com.bytedance.ads.convert.contentprovider.TTDownloaderContentProviderManager;
import com.bytedance.ads.convert.contentprovider.common.IContentProviderCallback;
import com.bytedance.ads.convert.utils.ClickIdSPUtil;
import com.bytedance.ads.convert.utils.EventReporter;
import com.bytedance.applog.IAppLogInstance;

/**
 * The library's start: looks up this app's click ID in the host apps' providers, keeps it, and
 * starts the reporter that sends the "launch_app" event once the device id is known.
 */
public class BDConvert {

    public static long initTime;

    public static void init(final Context context, IAppLogInstance appLogInstance) {
        initTime = System.currentTimeMillis();
        new TTDownloaderContentProviderManager(context).checkContentProvider(new IContentProviderCallback() {
            @Override
            public void onSuccess(String packageName, String clickIdValue) {
                ClickIdSPUtil.saveClickId(context, clickIdValue, packageName);
            }

            @Override
            public void onFail() {
            }
        });
        new EventReporter(context, appLogInstance, true).init();
    }
}

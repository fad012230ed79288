/*
 * Sends one "launch_app" event marked event_version "3" without observing AppLog, so the payload
 * has no device id, OAID or callback times. postEventInternal is static and is called directly
 * with a Context. A class-level lock and a static hasPost flag let only the first call with a
 * non-null context build and send. The header is assembled on the caller's thread, and only the
 * upload runs on a new thread.
 */
package com.bytedance.ads.convert.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.bytedance.ads.convert.BDConvert;
import com.bytedance.ads.convert.BDConvertInfo;
import com.bytedance.ads.convert.broadcast.common.EncryptionTools;
import com.bytedance.ads.convert.hume.readapk.Pair;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.convert.IPIDProvider;

import org.json.JSONObject;

public class EventReporterV3 {

    private static final String TAG = "Convert:EventReporterV3";

    /**
     * Set under the class lock before building. Once it is true, every later call returns at once,
     * including after a build failure.
     */
    private static Boolean hasPost = false;

    /**
     * Reads package info, stored click data and device totals on the calling thread, so a caller
     * on the main thread does that work there.
     */
    public static void postEventInternal(Context context) {
        // Locks the class object because both the method and the flag are static.
        synchronized (EventReporterV3.class) {
            Log.d(TAG, "try post event");
            String clientAnpi;
            String clickId;
            String source;
            String clickIdNature;
            JSONObject data;
            String androidId;
            String humeChannelId;
            Pair<String, String> appUniqueId;
            if (Boolean.TRUE.equals(hasPost)) {
                return;
            }
            if (context == null) {
                Log.d(TAG, "context is null");
                return;
            }

            hasPost = true;

            try {
                String packageName = context.getPackageName();
                clientAnpi = IPIDProvider.getClientAnpi();

                BDConvertInfo clickIdInfo = ClickIdSPUtil.fetchClickId(context);
                clickId = clickIdInfo.clickId;
                source = clickIdInfo.getSource();
                clickIdNature = clickIdInfo.clickIdNature;
                humeChannelId = clickIdInfo.humeChannelId;
                androidId = AndroidIdUtils.getAndroidId(context);
                // There is no AppLog instance in this reporter, so null is passed.
                appUniqueId = AppUniqueIdUtils.getAppUniqueId(context, null);

                data = new JSONObject();

                data.put("app_package", packageName);

                // A missing package entry only drops app_version and app_install_time; the rest of
                // the header is still sent.
                try {
                    PackageManager pm = context.getPackageManager();
                    PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
                    data.put("app_version", packageInfo.versionName);
                    data.put("app_install_time", String.valueOf(packageInfo.firstInstallTime));
                } catch (PackageManager.NameNotFoundException ignore) {
                }

                data.put("click_id", clickId);
                data.put("click_id_source", source);
                data.put("click_id_nature", clickIdNature);
                data.put("app_channel", humeChannelId);
                data.put("client_tun", clientAnpi);
                data.put("sdk_version", "1.3.2.0");
                data.put("model", Build.MODEL);
                data.put("device_brand", Build.BRAND);
                data.put("open_udid", androidId);
                data.put("ipv6", IPIDProvider.getAllIPV6Address());
                data.put("app_unique_id_source", appUniqueId.getFirst());
                data.put("app_unique_id", appUniqueId.getSecond());
                data.put("memory", String.valueOf(EncryptionTools.getMemoryInfo(context).totalMem));
                data.put("disk", String.valueOf(EncryptionTools.getDiskTotalBytes()));
                data.put("boot_time_sec", String.valueOf(EncryptionTools.getBootTimeMs()));
                data.put("os_version", Build.VERSION.SDK_INT + "");
                data.put("os_name", "android");
                data.put("applog_sdk_version", AppLog.getSdkVersion());
                data.put("pkg_info", EncryptionTools.getPkgInfo(context));

                // Unlike the observer-based reporters, this event carries no did, OAID or callback
                // times, only the local time and the SDK init time.
                final JSONObject event = new JSONObject();
                event.put("header", data);
                event.put("event_name", "launch_app");
                event.put("event_version", "3");
                event.put("local_time", String.valueOf(System.currentTimeMillis()));
                event.put("sdk_init_time", String.valueOf(BDConvert.initTime));

                // The upload runs on a separate thread, so the class lock is released without
                // waiting for the network.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        NetWorkUtils.post(event, TAG);
                    }
                }).start();
            } catch (Exception e) {
                // Failures while collecting or serializing are only logged. hasPost is already
                // true, so no later call retries.
                e.printStackTrace();
                Log.d(TAG, "create request params failed" + e.getMessage());
            }
        }
    }
}

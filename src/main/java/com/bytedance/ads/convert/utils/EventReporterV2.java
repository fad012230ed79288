/*
 * Sends one "launch_app" event marked event_version "2", built from the same device, package and
 * click data as the first reporter but with no UAID wait and no need for a device id. init
 * registers the observers and also schedules a one-shot timer that posts after 200 ms. The OAID
 * callback posts only once a did is present, and the id callback only once an OAID is present;
 * both do so only when an instance was passed. A static hasPost flag lets the first call that
 * reaches postEventInternal with a non-null context send, whichever path it comes from.
 */
package com.bytedance.ads.convert.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.ads.convert.BDConvert;
import com.bytedance.ads.convert.BDConvertInfo;
import com.bytedance.ads.convert.broadcast.common.EncryptionTools;
import com.bytedance.ads.convert.hume.readapk.Pair;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.IAppLogInstance;
import com.bytedance.applog.IDataObserver;
import com.bytedance.applog.IOaidObserver;
import com.bytedance.applog.IOaidObserver.Oaid;
import com.bytedance.applog.convert.IPIDProvider;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class EventReporterV2 implements IOaidObserver, IDataObserver {

    private static final String URL = "https://analytics.oceanengine.com/sdk/app/";

    private static final String TAG = "Convert:EventReporterV2";
    private static final Boolean PPE = false;

    /**
     * Shared by all reporters of this class. It starts as an empty string rather than null, so the
     * "oaid" key is still written to the header before the OAID callback.
     */
    public static String oaid = "";

    /**
     * Static latch shared by every instance. It is set before the payload is built, and nothing
     * here clears it.
     */
    private static Boolean hasPost = false;

    private Context context;
    private IAppLogInstance appLogInstance = null;
    /**
     * Wall-clock times of the OAID and did callbacks; -1 is sent when a callback had not fired
     * before the event was built.
     */
    private long oaidLoadTime = -1L;
    private long didLoadTime = -1L;

    public EventReporterV2(Context context, IAppLogInstance appLogInstance){

        this.context = context;
        this.appLogInstance = appLogInstance;
    }

    public void init() {
        if (appLogInstance != null) {
            appLogInstance.addDataObserver(this);
            appLogInstance.setOaidObserver(this);
        } else {
            AppLog.addDataObserver(this);
            AppLog.setOaidObserver(this);
        }

        Log.d(TAG, "set appLog observer");

        // The timer posts 200 ms after init even if neither callback fires, so the event can go
        // out with an empty did or OAID. Its task runs on the Timer's own thread, so postEvent
        // runs inline there, and cancel then ends that thread.
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                postEvent(context, appLogInstance);
                timer.cancel();
            }
        };
        timer.schedule(task, 200L);
    }

    @Override
    public void onAbVidsChange(String vids, String extVids) {

    }

    @Override
    public void onIdLoaded(String did, String iid, String clientUdid) {
        Log.d(TAG, "onIdLoaded: " );
        didLoadTime = System.currentTimeMillis();
        if (appLogInstance != null && !TextUtils.isEmpty(oaid)) {
            postEvent(context, appLogInstance);
        }
    }

    @Override
    public void onRemoteConfigGet(boolean isChanged, JSONObject config) {

    }

    @Override
    public void onRemoteAbConfigGet(boolean isChanged, JSONObject abConfig) {

    }

    @Override
    public void onRemoteIdGet(boolean isLocalChanged, String did, String iid, String ssid, String userUniqueID, String udid, String openUdid) {
    }

    @Override
    public void onOaidLoaded(Oaid oaid) {
        Log.d(TAG, "onOaidLoaded: ");
        EventReporterV2.oaid = oaid.id;
        oaidLoadTime = System.currentTimeMillis();
        if (appLogInstance != null && !TextUtils.isEmpty(appLogInstance.getDid())) {
            postEvent(context, appLogInstance);
        }
    }

    /**
     * The only gates are hasPost and a null context. hasPost is set before building, so a later
     * failure still ends all attempts.
     */
    private void postEventInternal(Context context, IAppLogInstance instance) {
        // The timer and the callbacks run on different threads, and this lock makes the hasPost
        // check and set one step for callers on this instance.
        synchronized (this) {
            Log.d(TAG, "try post event");
            String clientAnpi;
            String did;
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
            // An empty or null did does not stop the post. The event is sent with whatever the
            // instance, or the global AppLog, has.
            did = instance != null?instance.getDid():AppLog.getDid();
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
                androidId = AndroidIdUtils.getAndroidId(context);
                humeChannelId = clickIdInfo.humeChannelId;
                appUniqueId = AppUniqueIdUtils.getAppUniqueId(context, instance);

                data = new JSONObject();
                data.put("app_package", packageName);

                // A missing package entry only drops app_version and app_install_time; the rest is
                // still sent.
                try {
                    PackageManager pm = context.getPackageManager();
                    PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
                    data.put("app_version", packageInfo.versionName);
                    data.put("app_install_time", String.valueOf(packageInfo.firstInstallTime));
                } catch (PackageManager.NameNotFoundException ignore) {
                }

                data.put("client_tun", clientAnpi);
                data.put("click_id", clickId);
                data.put("sdk_version", "1.3.2.0");
                data.put("model", Build.MODEL);
                data.put("device_brand", Build.BRAND);
                data.put("device_id", did);
                data.put("open_udid", androidId);
                data.put("app_unique_id_source", appUniqueId.getFirst());
                data.put("app_unique_id", appUniqueId.getSecond());
                data.put("memory", String.valueOf(EncryptionTools.getMemoryInfo(context).totalMem));
                data.put("disk", String.valueOf(EncryptionTools.getDiskTotalBytes()));
                data.put("boot_time_sec", String.valueOf(EncryptionTools.getBootTimeMs()));
                data.put("os_version", Build.VERSION.SDK_INT + "");
                data.put("oaid", oaid);
                data.put("os_name", "android");
                data.put("app_channel", humeChannelId);
                data.put("ipv6", IPIDProvider.getAllIPV6Address());
                data.put("click_id_source", source);
                data.put("click_id_nature", clickIdNature);
                data.put("applog_sdk_version", AppLog.getSdkVersion());
                data.put("pkg_info", EncryptionTools.getPkgInfo(context));

                JSONObject event = new JSONObject();
                event.put("header", data);
                event.put("event_name", "launch_app");
                event.put("local_time", String.valueOf(System.currentTimeMillis()));
                event.put("sdk_init_time", String.valueOf(BDConvert.initTime));
                event.put("oaid_callback_time", String.valueOf(oaidLoadTime));
                event.put("did_callback_time", String.valueOf(didLoadTime));
                // event_version "2" sets this payload apart from others sharing the "launch_app"
                // name. This header carries no "u_t" data.
                event.put("event_version", "2");

                // The upload runs on its own thread, so the lock is released without waiting for
                // the network.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        NetWorkUtils.post(event, TAG);
                    }
                }).start();
            } catch (Exception e) {
                // Failures while collecting or serializing are only logged. hasPost is already
                // true, so nothing retries.
                e.printStackTrace();
                Log.d(TAG, "create request params failed" + e.getMessage());
            }
        }
    }

    /**
     * Starts a new thread when called on the main thread, because building the payload reads
     * package, disk and memory data. From other threads, including the timer's, it runs inline.
     */
    public void postEvent(final Context context, final IAppLogInstance instance) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    postEventInternal(context, instance);
                }
            }).start();
        } else {
            postEventInternal(context, instance);
        }
    }
}

/*
 * Sends one "launch_app" attribution event per process, built from device, package and stored
 * click data, once AppLog reports a device id. init registers the object as data and OAID
 * observer, and the id and OAID callbacks each call postEvent, which moves off the main thread and
 * then enters postEventInternal. The static hasPost flag lets only the first call that finds a
 * non-empty did and a non-null context build the payload; later calls return at once. The OAID and
 * callback times are kept in fields, so whichever callback wins reports what has arrived so far,
 * and the upload runs on its own thread.
 */
package com.bytedance.ads.convert.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.ad.common.uaid.identity.UAIDDelegate;
import com.bytedance.ad.common.uaid.identity.UAIDResult;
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

import org.json.JSONObject;

public class EventReporter implements IOaidObserver, IDataObserver {
    private static final String URL = "https://analytics.oceanengine.com/sdk/app/";

    private static final String TAG = "Convert:EventReporter";
    private static final Boolean PPE = false;

    /**
     * Written by onOaidLoaded and read into the "oaid" header field. Being static, it is shared by
     * every reporter of this class and stays null until a callback arrives.
     */
    public static String oaid;

    /**
     * Static latch shared by all instances of this class, and nothing here clears it. It is set
     * before the payload is built, so an exception while building also blocks every later attempt.
     */
    private static Boolean hasPost = false;

    private Context context;
    private IAppLogInstance appLogInstance;
    /**
     * Wall-clock times of the OAID and did callbacks. A value of -1 means that callback had not
     * fired when the event was built, and it is then sent as "-1".
     */
    private long oaidLoadTime = -1L;
    private long didLoadTime = -1L;
    private boolean mUseIdentityOpt = true;

    /**
     * useIdentityOpt decides whether the payload also waits up to 5000 ms for UAID data under
     * "u_t".
     */
    public EventReporter(Context context, IAppLogInstance appLogInstance, boolean useIdentityOpt){
        this.mUseIdentityOpt = useIdentityOpt;
        this.context = context;
        this.appLogInstance = appLogInstance;
    }

    /**
     * Registers on the given instance, or on the global AppLog when it is null. With a null
     * instance, postEventInternal reads the did from the global AppLog.
     */
    public void init() {
        if (appLogInstance != null) {
            appLogInstance.addDataObserver(this);
            appLogInstance.setOaidObserver(this);
        } else {
            AppLog.addDataObserver(this);
            AppLog.setOaidObserver(this);
        }

        Log.d(TAG, "set appLog observer");
    }

    @Override
    public void onAbVidsChange(String vids, String extVids) {

    }

    @Override
    public void onIdLoaded(String did, String iid, String clientUdid) {
        Log.d(TAG, "onIdLoaded: " );
        didLoadTime = System.currentTimeMillis();
        postEvent(context, appLogInstance);
    }

    @Override
    public void onRemoteConfigGet(boolean isChanged, JSONObject config) {

    }

    @Override
    public void onRemoteAbConfigGet(boolean isChanged, JSONObject abConfig) {

    }

    @Override
    public void onRemoteIdGet(boolean isLocalChanged, String did, String iid, String ssid, String userUniqueID, String udid, String openUdid) {
        postEvent(context, appLogInstance);
    }

    @Override
    public void onOaidLoaded(Oaid oaid) {
        Log.d(TAG, "onOaidLoaded: ");
        EventReporter.oaid = oaid.id;
        oaidLoadTime = System.currentTimeMillis();
        postEvent(context, appLogInstance);
    }

    /**
     * Builds and sends the event at most once. Order matters: hasPost is checked first, then did
     * and context, and only then set. An early return for an empty did therefore leaves the next
     * callback free to try again.
     */
    private void postEventInternal(Context context, IAppLogInstance instance) {
        // Callbacks can arrive on different threads, and this lock makes the check and set of
        // hasPost one step for callers on this instance.
        synchronized (this) {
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
            // With a null instance the did comes from the global AppLog, matching where init
            // registered the observers.
            String did = instance != null ? instance.getDid() : AppLog.getDid();
            if (TextUtils.isEmpty(did)) {
                Log.d(TAG, "did is empty");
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
                androidId = AndroidIdUtils.getAndroidId(context);
                humeChannelId = clickIdInfo.humeChannelId;
                appUniqueId = AppUniqueIdUtils.getAppUniqueId(context, instance);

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
                data.put("ipv6", IPIDProvider.getAllIPV6Address());
                // If the OAID has not loaded yet, the value is null, and org.json's put then
                // removes the key, so the header has no "oaid" entry.
                data.put("oaid", oaid);
                data.put("os_name", "android");
                data.put("app_channel", humeChannelId);
                data.put("click_id_source", source);
                data.put("click_id_nature", clickIdNature);
                data.put("pkg_info", EncryptionTools.getPkgInfo(context));
                // Blocks this worker thread for up to 5000 ms while holding the lock, so other
                // callbacks on this instance wait behind it. If the result's text is not valid
                // JSON, the JSONObject constructor throws and the outer catch drops the whole
                // event.
                if (mUseIdentityOpt) {
                    UAIDResult uaidResult = UAIDDelegate.INSTANCE.getUAIDInfoSync(context, 5000L);
                    data.put("u_t", new JSONObject(uaidResult.toString()));
                }
                data.put("applog_sdk_version", AppLog.getSdkVersion());

                // The header is nested under "header", and the timing fields are sent as strings.
                // Each callback time is "-1" if that callback had not fired.
                final JSONObject eventData = new JSONObject();
                eventData.put("header", data);
                eventData.put("event_name", "launch_app");
                eventData.put("local_time", String.valueOf(System.currentTimeMillis()));
                eventData.put("sdk_init_time", String.valueOf(BDConvert.initTime));
                eventData.put("oaid_callback_time", String.valueOf(oaidLoadTime));
                eventData.put("did_callback_time", String.valueOf(didLoadTime));

                // The upload runs on a separate thread, so the lock is released without waiting
                // for the network.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        NetWorkUtils.post(eventData, TAG);
                    }
                }).start();
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "create request params failed" + e.getMessage());
            }
        }
    }

    /**
     * Starts a new thread for postEventInternal when called on the main thread, since the work
     * reads package, disk and memory data and may wait up to 5000 ms for UAID. From any other
     * thread it runs inline.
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

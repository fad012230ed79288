package com.bytedance.ads.convert.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bytedance.ads.convert.hume.readapk.Pair;
import com.bytedance.applog.IAppLogInstance;

import java.util.UUID;

/**
 * An id for this app on this device, with where it came from: the log instance's did when it has
 * one, else an id made once and kept in this app's SharedPreferences.
 */
public class AppUniqueIdUtils {

    private static final String SP_NAME = "bd_convert_unique_id";
    private static final String KEY_UNIQUE_ID = "app_unique_id";

    public static Pair<String, String> getAppUniqueId(Context context, IAppLogInstance instance) {
        String did = instance != null ? instance.getDid() : null;
        if (!TextUtils.isEmpty(did)) {
            return new Pair<>("did", did);
        }
        synchronized (AppUniqueIdUtils.class) {
            SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            String id = sp.getString(KEY_UNIQUE_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                sp.edit().putString(KEY_UNIQUE_ID, id).apply();
            }
            return new Pair<>("uuid", id);
        }
    }
}

/*
 * Reads the ANDROID_ID secure setting through the context's content resolver, giving null when it
 * is unset.
 */
package com.bytedance.ads.convert.utils;

import android.content.Context;
import android.provider.Settings;

public class AndroidIdUtils {

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}

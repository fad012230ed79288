/*
 * Writes and reads a click ID and its source package in one private preferences file. saveClickId
 * stores the ID and source together. fetchClickId reads those and two further keys into a
 * BDConvertInfo. Any key never written comes back null, so a fetch before any save gives all-null
 * fields.
 */
package com.bytedance.ads.convert.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.ads.convert.BDConvertInfo;

/**
 * Keeps the click ID found in a host app's provider in this app's SharedPreferences.
 */
public class ClickIdSPUtil {

    private static final String SP_NAME = "bd_convert_click_id";
    private static final String KEY_CLICK_ID = "click_id";
    private static final String KEY_SOURCE = "click_id_source";
    private static final String KEY_NATURE = "click_id_nature";
    private static final String KEY_HUME_CHANNEL_ID = "hume_channel_id";

    private static SharedPreferences getSP(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void saveClickId(Context context, String clickId, String source) {
        // Both keys go in one edit, so a reader never sees one without the other; apply writes to
        // disk later, but a following fetchClickId sees the values at once.
        getSP(context).edit()
                .putString(KEY_CLICK_ID, clickId)
                .putString(KEY_SOURCE, source)
                .apply();
    }

    public static BDConvertInfo fetchClickId(Context context) {
        SharedPreferences sp = getSP(context);
        // The source goes to the constructor because BDConvertInfo keeps it final behind a getter.
        BDConvertInfo info = new BDConvertInfo(sp.getString(KEY_SOURCE, null));
        info.clickId = sp.getString(KEY_CLICK_ID, null);
        info.clickIdNature = sp.getString(KEY_NATURE, null);
        info.humeChannelId = sp.getString(KEY_HUME_CHANNEL_ID, null);
        return info;
    }
}

/*
 * Static helpers that read device and package facts: memory state from the activity service, total
 * size of the data partition, the wall-clock time of boot, and this app's package info packed as
 * gzip-compressed Base64 JSON. The methods share no state and need no call order, and each reads
 * fresh from the system on every call.
 */
package com.bytedance.ads.convert.broadcast.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.util.Base64;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

/**
 * Device and package facts for the event header.
 */
public class EncryptionTools {

    public static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        am.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    public static long getDiskTotalBytes() {
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }

    public static long getBootTimeMs() {
        // The boot moment is the current time minus the time since boot, sleep included; for
        // example, a current time of 1,000,000 ms with 400,000 ms elapsed gives 600,000.
        return System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }

    /**
     * This app's package info as JSON, gzip-compressed and Base64-encoded.
     */
    public static String getPkgInfo(Context context) throws Exception {
        // Flag 0 asks for no extra sections, and any failure of the lookup passes to the caller
        // through the throws clause.
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        JSONObject json = new JSONObject();
        json.put("package_name", info.packageName);
        json.put("version_name", info.versionName);
        json.put("version_code", info.getLongVersionCode());
        json.put("first_install_time", info.firstInstallTime);
        json.put("last_update_time", info.lastUpdateTime);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The stream is closed before toByteArray below, so the gzip trailer is written and the
        // output is complete.
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(json.toString().getBytes(StandardCharsets.UTF_8));
        }
        // NO_WRAP keeps the encoded text on one line with no inserted line breaks.
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }
}

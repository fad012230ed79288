/*
 * Posts one JSON event to the fixed analytics URL, or to the URL in the system property when it is
 * set, and logs the HTTP status or the failure under the caller's tag. Each call opens, uses and
 * closes its own connection and never throws, so a caller learns of failure only from the log.
 */
package com.bytedance.ads.convert.utils;

import android.util.Log;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends an event to the analytics server. The system property "bdconvert.analytics.url" points it
 * at another server.
 */
public class NetWorkUtils {

    private static final String URL = "https://analytics.oceanengine.com/sdk/app/";
    private static final String URL_PROPERTY = "bdconvert.analytics.url";

    public static void post(JSONObject event, String tag) {
        HttpURLConnection connection = null;
        try {
            // The property is read on each call, so it can be set just before a post and cleared
            // after.
            connection = (HttpURLConnection) new URL(System.getProperty(URL_PROPERTY, URL)).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Ten-second limits on connecting and reading stop a stalled server from holding the
            // calling thread for long.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(event.toString().getBytes(StandardCharsets.UTF_8));
            }
            // getResponseCode sends the request and waits for the reply; the status is only
            // logged, whatever its value.
            Log.d(tag, "post event status: " + connection.getResponseCode());
        } catch (Exception e) {
            // Any failure is caught here, a malformed URL from the property included.
            Log.e(tag, "post event failed: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

/*
 * Looks for an ad click id recorded for this app by querying a fixed list of host-app content
 * providers, one after another, on a background thread. checkContentProvider builds one URI per
 * host package, then hands the whole list to a cached thread pool. Each host's provider is asked
 * for rows whose package name equals this app's package. The first non-empty click id is passed to
 * the callback's onSuccess; if no host gives one, onFail is called. Either callback runs on a pool
 * thread, not on the caller's thread.
 */
package com.bytedance.ads.convert.contentprovider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.ads.convert.contentprovider.common.IContentProviderCallback;
import com.bytedance.ads.convert.contentprovider.constants.ContentProviderConstants;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TTDownloaderContentProviderManager {

    private static final String TAG = "TTDownloaderProvider";
    private final ContentResolver mResolver;
    private final Context mContext;
    /**
     * A cached pool: each checkContentProvider call submits one task, and threads are created as
     * needed.
     */
    private ExecutorService contentProviderThreadPool;
    
    //维护各主包名
    private final String[] PACKAGE_NAMES = new String[]{
            ContentProviderConstants.HostPackageName.AWEME_PACKAGE_NAME,
            ContentProviderConstants.HostPackageName.AWEME_LITE_PACKAGE_NAME,
            ContentProviderConstants.HostPackageName.AWEME_HOTSOON_PACKAGE_NAME,
            ContentProviderConstants.HostPackageName.NEWS_ARTICLE_PACKAGE_NAME,
            ContentProviderConstants.HostPackageName.NEWS_ARTICLE_LITE_PACKAGE_NAME,
            ContentProviderConstants.HostPackageName.NEWS_VIDEO_PACKAGE_NAME,
            ContentProviderConstants.HostPackageName.NOVEL_PACKAGE_NAME,
            ContentProviderConstants.HostPackageName.FM_PACKAGE_NAME
    };

    /**
     * Only the resolver, the context and the pool are set here; the host list is fixed when the
     * object is created.
     */
    public TTDownloaderContentProviderManager(Context context) {
        this.mContext = context;
        this.mResolver = context.getContentResolver();
        this.contentProviderThreadPool = Executors.newCachedThreadPool();
    }

    /**
     * The lock covers only building the list and submitting the task. The queries run after the
     * lock is released, so overlapping calls can run in parallel tasks.
     */
    public void checkContentProvider(IContentProviderCallback processor) {
        synchronized (this) {
            Log.i(TAG, "开始检查");
            ArrayList<Uri> uriList = new ArrayList<>();
            for (int i = 0; i < PACKAGE_NAMES.length; i++) {
                Uri uri = new Uri.Builder()
                        .scheme("content")
                        .authority(PACKAGE_NAMES[i] + ContentProviderConstants.CONTENT_PROVIDER_AUTHORITY_SUFFIX)
                        .appendPath(ContentProviderConstants.CONTENT_PROVIDER_TABLE)
                        .build();
                uriList.add(uri);
            }
            final String packageName = mContext.getPackageName();
            final String[] projection = new String[]{
                    ContentProviderConstants.CONTENT_PROVIDER_COLUMN_CLICK_ID,
                    ContentProviderConstants.CONTENT_PROVIDER_COLUMN_PACKAGE_NAME
            };
            // Binds the "packagename = ?" selection to this app's own package, so each provider
            // returns only rows meant for it.
            final String[] selectionArgs = new String[]{packageName};

            contentProviderThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    //遍历查询支持多包名的contentProvider
                    for (int i = 0; i < uriList.size(); i++) {
                        try {
                            // Index i matches PACKAGE_NAMES too, because uriList was filled in the
                            // same order.
                            Uri clickIDUri = uriList.get(i);
                            // ContentResolver.query returns null when no provider matches the
                            // authority, for example when that host app is not installed.
                            Cursor cursor = mResolver.query(clickIDUri, projection, ContentProviderConstants.CONTENT_PROVIDER_PACKAGE_NAME_SELECTION, selectionArgs, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                String hostPackageName = PACKAGE_NAMES[i];
                                // Only the first row is read; any further rows are ignored.
                                String clickIDValue = cursor.getString(cursor.getColumnIndex(ContentProviderConstants.CONTENT_PROVIDER_COLUMN_CLICK_ID));
                                Log.i(TAG, "获取到的来源包名为: " + hostPackageName + " " + clickIDValue);
                                // A null or empty click id does not count as success, so the loop
                                // moves on to the next host.
                                if (!TextUtils.isEmpty(clickIDValue)) {
                                    //有效上报
                                    processor.onSuccess(hostPackageName, clickIDValue);
                                    cursor.close();
                                    // Returning here stops the loop, so only the first host with a
                                    // click id is reported and onFail is skipped.
                                    return;
                                }
                            }
                            if (cursor != null) {
                                cursor.close();
                            }
                        } catch (SecurityException e) {
                            // A provider that refuses this app is skipped. query threw before
                            // returning, so there is no cursor to close.
                            Log.i(TAG, "访问拒绝");
                        }
                    }
                    Log.i(TAG, "遍历完了，没拿到广告主对应的clickid");
                    // Reached only after every host has been tried without a non-empty click id.
                    processor.onFail();
                }
            });
        }
    }

}

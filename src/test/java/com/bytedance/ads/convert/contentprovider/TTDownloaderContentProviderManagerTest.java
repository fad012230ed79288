/*
 * Robolectric tests for the manager's search of host apps' click-ID providers. A helper installs
 * providers under host authorities with given rows, and another runs checkContentProvider and
 * returns its callback's result through a queue. One test sets up three hosts to show which one
 * the search reports; the other installs none and expects the failure callback.
 */
package com.bytedance.ads.convert.contentprovider;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.bytedance.ads.convert.contentprovider.common.IContentProviderCallback;
import com.bytedance.ads.convert.contentprovider.constants.ContentProviderConstants;
import com.bytedance.ads.convert.contentprovider.constants.ContentProviderConstants.HostPackageName;
import com.example.host.ClickIdProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TTDownloaderContentProviderManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Installs a host's provider holding the given package name and click id pairs.
     */
    private void installHost(String host, String... rows) {
        // The authority must be the host package plus the suffix, the name the manager queries.
        String authority = host + ContentProviderConstants.CONTENT_PROVIDER_AUTHORITY_SUFFIX;
        Robolectric.buildContentProvider(ClickIdProvider.class).create(authority);
        // rows alternates package name and click ID, so four items give two rows, while an odd
        // count throws ArrayIndexOutOfBoundsException on the last item.
        for (int i = 0; i < rows.length; i += 2) {
            ContentValues values = new ContentValues();
            values.put(ContentProviderConstants.CONTENT_PROVIDER_COLUMN_PACKAGE_NAME, rows[i]);
            values.put(ContentProviderConstants.CONTENT_PROVIDER_COLUMN_CLICK_ID, rows[i + 1]);
            context.getContentResolver().insert(Uri.parse("content://" + authority + "/"
                    + ContentProviderConstants.CONTENT_PROVIDER_TABLE), values);
        }
    }

    private String check() throws InterruptedException {
        // The callback may run on another thread, so a blocking queue hands its result to the test
        // thread.
        BlockingQueue<String> result = new LinkedBlockingQueue<>();
        new TTDownloaderContentProviderManager(context).checkContentProvider(new IContentProviderCallback() {
            @Override
            public void onSuccess(String packageName, String clickIdValue) {
                result.add(packageName + " " + clickIdValue);
            }

            @Override
            public void onFail() {
                result.add("fail");
            }
        });
        // poll gives null after five seconds with no callback, which then fails the equality
        // check.
        return result.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void firstHostWithThisAppsNonEmptyClickIdWins() throws Exception {
        String app = context.getPackageName();
        // The first host holds another app's row and an empty click ID for this app, so the search
        // must pass over it.
        installHost(HostPackageName.AWEME_PACKAGE_NAME, "com.other.app", "other-click", app, "");
        installHost(HostPackageName.NEWS_ARTICLE_PACKAGE_NAME, app, "click-2");
        installHost(HostPackageName.FM_PACKAGE_NAME, app, "click-3");

        // The second host is reported, not the third, so the search follows host order and stops
        // at the first match.
        assertEquals(HostPackageName.NEWS_ARTICLE_PACKAGE_NAME + " click-2", check());
    }

    @Test
    public void failsWithNoHost() throws Exception {
        assertEquals("fail", check());
    }
}

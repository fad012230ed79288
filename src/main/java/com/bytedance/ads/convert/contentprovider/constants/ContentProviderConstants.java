/*
 * Holds the names used to build host content-provider URIs, query their click-id table, and list
 * the host packages to try.
 */
package com.bytedance.ads.convert.contentprovider.constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ContentProviderConstants {
    String CONTENT_PROVIDER_TABLE_NAME = "TTDownloader";
    /**
     * Added to each host package name to form the provider authority.
     */
    String CONTENT_PROVIDER_AUTHORITY_SUFFIX = ".downloadlib.addownload.TTDownloaderProvider";
    String CONTENT_PROVIDER_TABLE = "download_click_id";
    String CONTENT_PROVIDER_PACKAGE_NAME_SUFFIX = ".provider";

    String CONTENT_PROVIDER_COLUMN_ID = "id";
    String CONTENT_PROVIDER_COLUMN_PACKAGE_NAME = "packagename";
    String CONTENT_PROVIDER_COLUMN_CLICK_ID = "clickid";
    /**
     * The single placeholder is bound to the querying app's own package name.
     */
    String CONTENT_PROVIDER_PACKAGE_NAME_SELECTION = CONTENT_PROVIDER_COLUMN_PACKAGE_NAME + " = ?";

    /**
     * SOURCE retention drops the annotation when compiled. Its String fields are constants that
     * are copied into the code that uses them.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface HostPackageName {
        String AWEME_PACKAGE_NAME = "com.ss.android.ugc.aweme";
        String AWEME_LITE_PACKAGE_NAME = "com.ss.android.ugc.aweme.lite";
        String AWEME_HOTSOON_PACKAGE_NAME = "com.ss.android.ugc.live";
        String NEWS_ARTICLE_PACKAGE_NAME = "com.ss.android.article.news";
        String NEWS_ARTICLE_LITE_PACKAGE_NAME = "com.ss.android.article.lite";
        String NEWS_VIDEO_PACKAGE_NAME = "com.ss.android.article.video";
        String NOVEL_PACKAGE_NAME = "com.dragon.read";
        String FM_PACKAGE_NAME = "com.xs.fm";
    }

}

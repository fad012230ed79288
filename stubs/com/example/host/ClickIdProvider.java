/*
 * Stand-in for a host app's click-id provider: the table download_click_id (columns of
 * ContentProviderConstants) in in-memory SQLite, with insert and query. Install it under a host
 * authority: host package + ContentProviderConstants.CONTENT_PROVIDER_AUTHORITY_SUFFIX.
 */
package com.example.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.bytedance.ads.convert.contentprovider.constants.ContentProviderConstants;

public class ClickIdProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + ContentProviderConstants.CONTENT_PROVIDER_TABLE + " ("
                + ContentProviderConstants.CONTENT_PROVIDER_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + ContentProviderConstants.CONTENT_PROVIDER_COLUMN_PACKAGE_NAME + " TEXT, "
                + ContentProviderConstants.CONTENT_PROVIDER_COLUMN_CLICK_ID + " TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(ContentProviderConstants.CONTENT_PROVIDER_TABLE, projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(ContentProviderConstants.CONTENT_PROVIDER_TABLE, null, values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

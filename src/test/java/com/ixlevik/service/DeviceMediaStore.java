package com.ixlevik.service;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.List;

/**
 * The device's MediaStore for the tests (authority "media"): a files table in SQLite whose rows point at real files.
 * content://media/external/file lists every row; .../images/media/ID and .../video/media/ID are one row and its type.
 * The files' bytes are handed to Robolectric's ContentResolver per item (ShadowContentResolver.registerInputStreamSupplier):
 * a provider's ParcelFileDescriptor can't be closed on this JVM without --add-opens java.base/java.io.
 */
public class DeviceMediaStore extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                + " media_type INTEGER, mime_type TEXT, _size INTEGER, date_added INTEGER, datetaken INTEGER, duration INTEGER)");
        return true;
    }

    /** The row's id for .../images/media/ID and .../video/media/ID, else null (the whole table). */
    private static String rowId(Uri uri) {
        List<String> path = uri.getPathSegments();
        return path.size() == 4 ? path.get(3) : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String id = rowId(uri);
        if (id != null) return db.query("files", projection, "_id = ?", new String[]{id}, null, null, null);
        return db.query("files", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor c = query(uri, new String[]{"mime_type"}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert("files", null, values);
        boolean video = values.getAsInteger("media_type") == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        return ContentUris.withAppendedId(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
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

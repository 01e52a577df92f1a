package com.bramelix;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * Test stand-in for the device's media store, as the camera and gallery apps use it: its scanner
 * makes a file the row ROW, and a query of ROW gives that file back through the DATA column.
 */
public class MediaRows extends ContentProvider {
    static final Uri ROW = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
    static String path;

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        path = arg;
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, ROW);
        return out;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        if (uri.equals(ROW)) {
            cursor.addRow(new Object[]{path});
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}

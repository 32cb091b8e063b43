package com.belrolio.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class UriFilePathUtil {

    private UriFilePathUtil() {}

    /**
     * A readable file path for a picked uri. A content uri whose file the app may not read (the
     * photo picker, scoped storage) is copied once into the cache, under a name made from the
     * uri, so the same uri always gives the same path. Null when the uri cannot be read.
     */
    public static String getPath(Context context, Uri uri) {
        String scheme = uri.getScheme();
        if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        String dataPath = queryDataColumn(context, uri);
        if (dataPath != null && new File(dataPath).canRead()) {
            return dataPath;
        }
        return copyToCache(context, uri);
    }

    @SuppressWarnings("deprecation")
    private static String queryDataColumn(Context context, Uri uri) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                return index >= 0 ? cursor.getString(index) : null;
            }
        } catch (Exception e) {
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        File dir = new File(context.getCacheDir(), "picked_files");
        String name = uri.getLastPathSegment() != null ? uri.getLastPathSegment().replaceAll("[^A-Za-z0-9._-]", "_") : "file";
        File file = new File(dir, Integer.toHexString(uri.toString().hashCode()) + "_" + name);
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        dir.mkdirs();
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            file.delete();
            return null;
        }
    }
}

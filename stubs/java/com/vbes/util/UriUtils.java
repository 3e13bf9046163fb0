// Stand-in for the vendor util library com.vbes.util (not served): a file path for a picked image uri.
package com.vbes.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class UriUtils {
    /**
     * file: uris give their path; content: uris give the media store's _data path when it names a
     * readable file, else their content is copied into the cache dir and that copy's path is given.
     * Null when the uri cannot be read.
     */
    public static String getFileRealPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        ContentResolver cr = context.getContentResolver();
        try (Cursor c = cr.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                String path = c.getString(0);
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (RuntimeException e) {
            // no _data column: fall back to a copy
        }
        String name = uri.getLastPathSegment();
        File out = new File(context.getCacheDir(), "uri_" + System.currentTimeMillis() + "_"
                + (name == null ? "file" : name.replaceAll("[^A-Za-z0-9._-]", "_")));
        try (InputStream in = cr.openInputStream(uri); OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                return null;
            }
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            Log.w("UriUtils", "cannot read " + uri, e);
            return null;
        }
    }
}

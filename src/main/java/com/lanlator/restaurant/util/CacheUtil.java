package com.lanlator.restaurant.util;

import android.content.Context;

import java.io.File;

/**
 * Clears the app's cache.
 */
public class CacheUtil {

    /**
     * Deletes everything in the internal and the external cache directory; the directories stay.
     */
    public static void clearAllCache(Context context) {
        if (context == null) {
            return;
        }
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }
}

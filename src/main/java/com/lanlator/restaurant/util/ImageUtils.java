package com.lanlator.restaurant.util;

import android.graphics.Bitmap;

/**
 * Bitmap helpers.
 */
public class ImageUtils {

    /**
     * A copy of src scaled to newWidth × newHeight, filtered; src is left as it is. Null or a
     * recycled bitmap gives null.
     */
    public static Bitmap compressByScale(Bitmap src, int newWidth, int newHeight) {
        if (src == null || src.isRecycled() || newWidth <= 0 || newHeight <= 0) {
            return null;
        }
        return Bitmap.createScaledBitmap(src, newWidth, newHeight, true);
    }
}

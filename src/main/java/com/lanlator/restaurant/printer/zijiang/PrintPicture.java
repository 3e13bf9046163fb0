package com.lanlator.restaurant.printer.zijiang;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Bitmaps as ESC/POS raster images.
 */
public class PrintPicture {

    /**
     * The bitmap scaled to width dots (rounded up to a multiple of 8, height kept in proportion),
     * turned to black and white at mid grey (transparent is white) and framed as GS v 0 m. mode:
     * 0 normal, 1 double width, 2 double height, 3 both. null for an empty bitmap or width.
     */
    public static byte[] POS_PrintBMP(Bitmap bitmap, int width, int mode) {
        if (bitmap == null || width <= 0 || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return null;
        }
        width = (width + 7) / 8 * 8;
        int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
        Bitmap scaled = bitmap.getWidth() == width && bitmap.getHeight() == height
                ? bitmap : Bitmap.createScaledBitmap(bitmap, width, height, true);
        int[] pixels = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);

        int bytesPerRow = width / 8;
        byte[] out = new byte[8 + bytesPerRow * height];
        out[0] = 0x1D;
        out[1] = 0x76;
        out[2] = 0x30;
        out[3] = (byte) (mode & 0x03);
        out[4] = (byte) (bytesPerRow & 0xFF);
        out[5] = (byte) ((bytesPerRow >> 8) & 0xFF);
        out[6] = (byte) (height & 0xFF);
        out[7] = (byte) ((height >> 8) & 0xFF);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (isBlack(pixels[y * width + x])) {
                    out[8 + y * bytesPerRow + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return out;
    }

    /**
     * Dark opaque pixels print: luminance below 128 and alpha at least 128.
     */
    static boolean isBlack(int color) {
        if (Color.alpha(color) < 128) {
            return false;
        }
        int gray = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        return gray < 128;
    }
}

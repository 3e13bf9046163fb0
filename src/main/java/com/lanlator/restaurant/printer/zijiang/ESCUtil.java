package com.lanlator.restaurant.printer.zijiang;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * ESC/POS style and image commands, used with the built-in Sunmi printer's raw data channel.
 */
public class ESCUtil {

    /** 加粗 ESC E n */
    public static byte[] boldOn() {
        return new byte[]{0x1B, 0x45, 0x01};
    }

    public static byte[] boldOff() {
        return new byte[]{0x1B, 0x45, 0x00};
    }

    /** 一点宽下划线 ESC - n */
    public static byte[] underlineWithOneDotWidthOn() {
        return new byte[]{0x1B, 0x2D, 0x01};
    }

    public static byte[] underlineOff() {
        return new byte[]{0x1B, 0x2D, 0x00};
    }

    /**
     * The bitmap at its own width as a raster image (GS v 0). mode: 0 normal, 1 double width,
     * 2 double height, 3 both.
     */
    public static byte[] printBitmap(Bitmap bitmap, int mode) {
        return PrintPicture.POS_PrintBMP(bitmap, bitmap.getWidth(), mode);
    }

    /**
     * The bitmap as column images (ESC * m), one stripe per line: modes 0 and 1 are 8 dots high
     * (single / double density), 32 and 33 are 24 dots high. Line spacing is set to 24 dots for
     * the stripes and reset afterwards.
     */
    public static byte[] selectBitmap(Bitmap bitmap, int mode) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int stripe = mode >= 32 ? 24 : 8;
        int bytesPerColumn = stripe / 8;

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0x1B, 0x33, 24}, 0, 3);
        for (int top = 0; top < height; top += stripe) {
            out.write(new byte[]{0x1B, 0x2A, (byte) mode, (byte) (width & 0xFF), (byte) ((width >> 8) & 0xFF)}, 0, 5);
            for (int x = 0; x < width; x++) {
                for (int k = 0; k < bytesPerColumn; k++) {
                    int b = 0;
                    for (int bit = 0; bit < 8; bit++) {
                        int y = top + k * 8 + bit;
                        if (y < height && PrintPicture.isBlack(pixels[y * width + x])) {
                            b |= 0x80 >> bit;
                        }
                    }
                    out.write(b);
                }
            }
            out.write(0x0A);
        }
        out.write(new byte[]{0x1B, 0x32}, 0, 2);
        return out.toByteArray();
    }
}

/*
 * Two blocking image helpers that swallow every exception and return null instead. One opens a URL
 * connection, decodes the response into a Bitmap and then closes the stream. The other encodes
 * text as a ZXing QR matrix, copies it pixel by pixel into an ARGB bitmap and, when a logo is
 * given, scales that logo into a centred square.
 */
package com.lanlator.restaurant.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * QR code helpers. Both methods block, so call them off the main thread.
 */
public class ToCodeUtil {
    /**
     * The requested width and height of the matrix in pixels. createCode reads the real size back
     * from the matrix rather than assuming this value.
     */
    private static final int QR_SIZE = 600;

    /**
     * Downloads the picture at url. Null when it cannot be fetched or decoded.
     */
    public static Bitmap netPicToBmp(String url) {
        InputStream in = null;
        try {
            URLConnection connection = new URL(url).openConnection();
            // The connect and read timeouts are each 10 s. A timeout throws, which the catch turns
            // into a null result.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoInput(true);
            connection.connect();
            in = connection.getInputStream();
            // decodeStream gives null for data that isn't an image, and that null is returned as
            // is.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // Only HTTP(S) connections have disconnect; other URL schemes skip this step.
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on both success and failure, so the stream is always released. Close errors are
            // ignored so they cannot replace the result already chosen.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * A QR code of text with logo (may be null) in its middle, at a fifth of the code's width.
     * The high error correction level keeps the code readable under the logo. Null on failure.
     */
    public static Bitmap createCode(String text, Bitmap logo) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Level H can recover about 30 % of the code words. The logo's square is 1/5 × 1/5 = 4
            // % of the area, which stays well inside that.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // The quiet zone around the code is one module wide instead of ZXing's default.
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major layout: index y*width+x matches the stride of width passed to
                    // setPixels below.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            if (logo != null && logo.getWidth() > 0 && logo.getHeight() > 0) {
                // With a 600 px code, logoSize = 120 and left = top = (600-120)/2 = 240, so the
                // logo covers 240..360 on both axes. The whole logo is stretched into that square
                // whatever its aspect ratio.
                int logoSize = width / 5;
                int left = (width - logoSize) / 2;
                int top = (height - logoSize) / 2;
                Canvas canvas = new Canvas(bitmap);
                canvas.drawBitmap(logo, null, new Rect(left, top, left + logoSize, top + logoSize), null);
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

/*
 * Turns a string into a black-on-white QR code bitmap. QRCodeWriter encodes the string into a bit
 * matrix of QR_SIZE_PX by QR_SIZE_PX. Each set cell becomes a black pixel and each clear cell a
 * white one, and the finished pixel array is copied into an ARGB bitmap.
 */
package com.belrolio.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class QRCodeUtil {

    public static final int QR_SIZE_PX = 512;

    private QRCodeUtil() {}

    /**
     * Black on white, QR_SIZE_PX square. Null for empty content or when encoding fails.
     */
    public static Bitmap generateQRCode(String content) {
        if (content == null || content.isEmpty()) {
            return null;
        }
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE_PX, QR_SIZE_PX);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            // The pixels are stored row by row, so pixel (x, y) sits at y * width + x; with a
            // width of 512, (3, 2) is index 1027.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // A stride of width makes setPixels read the rows back to back from offset 0, matching
            // the layout the loop filled.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }
}

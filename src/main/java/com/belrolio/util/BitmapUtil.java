/*
 * Measures how much of a bitmap is fully transparent, as a fraction of all its pixels.
 */
package com.belrolio.util;

import android.graphics.Bitmap;
import android.graphics.Color;

public class BitmapUtil {

    private BitmapUtil() {}

    /**
     * Share of fully transparent pixels, 0 to 1: how much of a scratch mask is erased.
     */
    public static Float getTransparentPixelPortion(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // A zero-size bitmap returns 0 rather than dividing by zero.
        if (width == 0 || height == 0) {
            return 0f;
        }
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int transparent = 0;
        for (int pixel : pixels) {
            // Only alpha exactly 0 counts. Partly transparent pixels do not.
            if (Color.alpha(pixel) == 0) {
                transparent++;
            }
        }
        // For example, 2500 clear pixels in a 100×100 bitmap give 0.25.
        return transparent / (float) pixels.length;
    }
}

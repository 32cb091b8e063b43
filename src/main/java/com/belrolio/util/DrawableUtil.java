package com.belrolio.util;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;

/**
 * Each method mutates the drawable first, so a background shared through the resource cache is
 * not recoloured for every other view that uses it. The colours are colour values, not ids.
 */
public class DrawableUtil {
    private DrawableUtil() { }

    /**
     * Shapes keep their corners and stroke and only change the fill. Any other kind of drawable is
     * tinted as a whole.
     */
    public static void setDrawableColor(int color, Drawable drawable) {
        if (drawable == null) {
            return;
        }

        Drawable mutable = drawable.mutate();
        if (mutable instanceof GradientDrawable) {
            ((GradientDrawable) mutable).setColor(color);
        } else if (mutable instanceof ShapeDrawable) {
            ((ShapeDrawable) mutable).getPaint().setColor(color);
        } else if (mutable instanceof ColorDrawable) {
            ((ColorDrawable) mutable).setColor(color);
        } else {
            mutable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        }
    }

    /**
     * Only shapes have a stroke. Other drawables are left as they are.
     */
    public static void setDrawableStrokeColor(int strokeWidth, int strokeColor, Drawable drawable) {
        if (drawable == null) {
            return;
        }

        Drawable mutable = drawable.mutate();
        if (mutable instanceof GradientDrawable) {
            ((GradientDrawable) mutable).setStroke(strokeWidth, strokeColor);
        }
    }

    /**
     * Saturation 0 keeps the brightness of each pixel and drops its colour.
     */
    public static void setGreyScale(Drawable drawable) {
        if (drawable == null) {
            return;
        }

        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0f);
        drawable.mutate().setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    /**
     * Every opaque pixel takes the colour and keeps its alpha, as for a single-colour icon.
     */
    public static void tintDrawableColor(int color, Drawable drawable) {
        if (drawable == null) {
            return;
        }

        drawable.mutate().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
    }
}

/*
 * Looks up the app's resources by name and wraps common resource and view calls. Each FromString
 * helper asks Resources.getIdentifier for a name within one resource type of the app's own
 * package. The getter or inflater next to it then turns that id into a value, a drawable or a
 * view.
 */
package com.belrolio.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

public class ResourceUtil {
    private ResourceUtil() { }

    /**
     * getIdentifier returns 0 when no resource of that name and type exists. Passing that 0 on, as
     * getResourceString does, makes getString throw Resources.NotFoundException.
     */
    public static int getStringResId(String resName, Context context) {
        Resources res = context.getResources();
        return res.getIdentifier(resName, "string", context.getPackageName());
    }

    /**
     * The color is resolved for the context's theme. An unknown id throws
     * Resources.NotFoundException, and that includes the 0 that getColor2 passes for a missing
     * name.
     */
    public static int getColor1(int colorId, Context context) {
        return ContextCompat.getColor(context, colorId);
    }

    public static int getColor2(String colorName, Context context) {
        int colorId = getColorIdFromString(colorName, context);
        return getColor1(colorId, context);
    }

    public static int getColorIdFromString(String colorName, Context context) {
        return context.getResources().getIdentifier(colorName, "color", context.getPackageName());
    }

    /**
     * getDimension returns pixels already scaled by the display metrics, and the int cast
     * truncates: 11dp at density 2.625 is 28.875 and becomes 28.
     */
    public static int getDimenFromId(int dimenId,Context context) {
        return (int) context.getResources().getDimension(dimenId);
    }

    public static int getDimenIdFromString(String dimenName, Context context) {
        return context.getResources().getIdentifier(dimenName, "dimen", context.getPackageName());
    }

    public static Drawable getDrawable1(int drawableId, Context context) {
        return AppCompatResources.getDrawable(context, drawableId);
    }

    public static Drawable getDrawable2(String drawableName, Context context) {
        int drawableId = getDrawableIdFromString(drawableName, context);
        return getDrawable1(drawableId, context);
    }

    public static int getDrawableIdFromString(String drawableName, Context context) {
        return context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
    }

    /**
     * The dimen resource must be stored in float format, because getFloat reads the raw value as a
     * float; the true argument resolves references first.
     */
    public static float getFloatValueDimen(String dimenName, Context context) {
        int id = getDimenIdFromString(dimenName, context);
        TypedValue outValue = new TypedValue();
        Resources resources = context.getResources();
        resources.getValue(id, outValue, true);
        return outValue.getFloat();
    }

    public static int getLayoutIdFromString(String layoutName, Context context) {
        return context.getResources().getIdentifier(layoutName, "layout", context.getPackageName());
    }

    public static int getMenuIdFromString(String menuName, Context context) {
        return context.getResources().getIdentifier(menuName, "menu", context.getPackageName());
    }

    public static int getRawIdFromString(String rawName, Context context) {
        return context.getResources().getIdentifier(rawName, "raw", context.getPackageName());
    }

    public static String getResourceString(String id, Context context) {
        return context.getString(getStringResId(id, context));
    }

    /**
     * This is the same lookup as getStringResId.
     */
    public static int getStringIdFromString(String stringName, Context context) {
        return context.getResources().getIdentifier(stringName, "string", context.getPackageName());
    }

    public static int getStyleIdFromString(String styleName, Context context) {
        return context.getResources().getIdentifier(styleName, "style", context.getPackageName());
    }

    public static View getViewByInt(int viewId, View rootView, Context context) {
        return rootView.findViewById(viewId);
    }

    /**
     * The return type is taken from the caller's variable, so a mismatch shows up as a
     * ClassCastException at the call site.
     */
    public static <T extends View> T getViewByString(String viewString,  View rootView, Context context) {
        int viewId = getViewIdFromString(viewString, context);
        return rootView.findViewById(viewId);
    }

    public static int getViewIdFromString(String viewName, Context context) {
        return context.getResources().getIdentifier(viewName, "id", context.getPackageName());
    }

    /**
     * Inflating with a null parent drops the layout parameters of the root element.
     * inflateLayoutByString2 keeps them by using viewGroup for the parameters without attaching
     * the view to it.
     */
    public static View inflateLayoutByString(String layoutName, Context context) {
        int layoutId = getLayoutIdFromString(layoutName, context);
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(layoutId, null);
    }

    public static View inflateLayoutByString2(String layoutName, ViewGroup viewGroup, Context context) {
        int layoutId = getLayoutIdFromString(layoutName, context);
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(layoutId, viewGroup, false);
    }
}

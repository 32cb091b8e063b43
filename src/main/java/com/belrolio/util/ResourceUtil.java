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
     * Names are looked up in the app's own package, so a resource must be present in the app under
     * that name. getIdentifier returns 0 when no resource matches.
     */
    public static int getStringResId(String resName, Context context) {
        Resources res = context.getResources();
        int resId = res.getIdentifier(resName, "string", context.getPackageName());
        return resId;
    }

    public static int getColor1(int colorId, Context context) {
        // ContextCompat applies the context's theme where the platform supports it.
        int color = ContextCompat.getColor(context, colorId);
        return color;
    }

    public static int getColor2(String colorName, Context context) {
        int colorId = getColorIdFromString(colorName, context);
        int ret = getColor1(colorId, context);
        return ret;
    }

    public static int getColorIdFromString(String colorName, Context context) {
        int colorId = context.getResources().getIdentifier(colorName, "color", context.getPackageName());
        return colorId;
    }

    public static int getDimenFromId(int dimenId,Context context) {
        float ret = context.getResources().getDimension(dimenId);
        return (int) ret;
    }

    public static int getDimenIdFromString(String dimenName, Context context) {
        int dimenId = context.getResources().getIdentifier(dimenName, "dimen", context.getPackageName());
        return dimenId;
    }

    public static Drawable getDrawable1(int drawableId, Context context) {
        // AppCompatResources also loads vector drawables on older API levels.
        Drawable drawable = AppCompatResources.getDrawable(context, drawableId);
        return drawable;
    }

    public static Drawable getDrawable2(String drawableName, Context context) {
        int drawableId = getDrawableIdFromString(drawableName, context);
        Drawable ret = getDrawable1(drawableId, context);
        return ret;
    }

    public static int getDrawableIdFromString(String drawableName, Context context) {
        int drawableId = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
        return drawableId;
    }

    /**
     * getFloat reads the raw value as a float. The dimen must therefore be declared with float
     * format, not with a unit such as 16dp.
     */
    public static float getFloatValueDimen(String dimenName, Context context) {
        int id = getDimenIdFromString(dimenName, context);
        TypedValue outValue = new TypedValue();
        Resources resources = context.getResources();
        // Passing true resolves references, so the final value is read rather than the reference
        // itself.
        resources.getValue(id, outValue, true);
        float retVal = outValue.getFloat();
        return retVal;
    }

    public static int getLayoutIdFromString(String layoutName, Context context) {
        int layoutId = context.getResources().getIdentifier(layoutName, "layout", context.getPackageName());
        return layoutId;
    }

    public static int getMenuIdFromString(String menuName, Context context) {
        int menuId = context.getResources().getIdentifier(menuName, "menu", context.getPackageName());
        return menuId;
    }

    public static int getRawIdFromString(String rawName, Context context) {
        int id = context.getResources().getIdentifier(rawName, "raw", context.getPackageName());
        return id;
    }

    /**
     * An unknown name gives id 0, and getString then throws Resources.NotFoundException.
     */
    public static String getResourceString(String id, Context context) {
        return context.getString(getStringResId(id, context));
    }

    public static int getStringIdFromString(String stringName, Context context) {
        int stringId = context.getResources().getIdentifier(stringName, "string", context.getPackageName());
        return stringId;
    }

    public static int getStyleIdFromString(String styleName, Context context) {
        int styleId = context.getResources().getIdentifier(styleName, "style", context.getPackageName());
        return styleId;
    }

    public static View getViewByInt(int viewId, View rootView, Context context) {
        View view = rootView.findViewById(viewId);
        return view;
    }

    public static <T extends View> T getViewByString(String viewString,  View rootView, Context context) {
        int viewId = getViewIdFromString(viewString, context);
        T view = rootView.findViewById(viewId);
        return view;
    }

    public static int getViewIdFromString(String viewName, Context context) {
        int viewId = context.getResources().getIdentifier(viewName, "id", context.getPackageName());
        return viewId;
    }

    public static View inflateLayoutByString(String layoutName, Context context) {
        int layoutId = getLayoutIdFromString(layoutName, context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // With no parent, the layout parameters set on the layout's root element are dropped.
        View inflatedView = inflater.inflate(layoutId, null);
        return inflatedView;
    }

    public static View inflateLayoutByString2(String layoutName, ViewGroup viewGroup, Context context) {
        int layoutId = getLayoutIdFromString(layoutName, context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The parent only supplies layout parameters. The view is not attached, so the caller must
        // add it.
        View mainView = inflater.inflate(layoutId, viewGroup, false);
        return mainView;
    }
}

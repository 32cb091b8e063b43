/*
 * Reads named string resources through ResourceUtil.getResourceString, with the Context supplied
 * by the caller. Four methods use fixed names, while getScratcherDispName passes on whatever name
 * it is given.
 */
package com.belrolio.core;

import android.content.Context;

import com.belrolio.util.ResourceUtil;

import org.jetbrains.annotations.NotNull;

public class LibResource {

    public static boolean getIsDarkBackground (@NotNull Context context) {
        // Boolean.parseBoolean gives true only for "true" in any letter case, so any other text,
        // or null, gives false.
        return Boolean.parseBoolean(ResourceUtil.getResourceString("is_dark_background", context));
    }

    @NotNull
    public static String getAppDisplayName (@NotNull Context context) {
        return ResourceUtil.getResourceString("app_display_name", context);
    }

    @NotNull
    public static String getAppName (@NotNull Context context) {
        return ResourceUtil.getResourceString("app_name", context);
    }

    @NotNull
    public static String getSupportEmail (@NotNull Context context) {
        return ResourceUtil.getResourceString("app_support_email", context);
    }


    @NotNull
    public static String getScratcherDispName (@NotNull String inResourceStr, @NotNull Context context) {
        return ResourceUtil.getResourceString(inResourceStr, context);
    }

}

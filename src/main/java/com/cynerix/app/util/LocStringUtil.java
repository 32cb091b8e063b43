/*
 * Formats localized error strings, filling each string resource's placeholder with the support
 * contact address.
 */
package com.cynerix.app.util;

import android.content.Context;

import com.cynerix.app.R;

public class LocStringUtil {

    private LocStringUtil() {} // No instances

    public static String getErrorGeneralConnection(Context context) {

        String support = "support@exampleapp.example";

        return context.getString(R.string.ERROR_general_connection, support);
    }

    /**
     * Same pattern as the connection error, applied to the authentication failure text.
     */
    public static String getErrorAuthFailed(Context context) {

        String support = "support@exampleapp.example";

        return context.getString(R.string.ERROR_authentication_failed, support);
    }

}

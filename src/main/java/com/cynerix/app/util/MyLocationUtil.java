/*
 * Reports whether the app can use location. The device-wide location setting must be on and, when
 * MyUtil.isMarshmallowOrNewer is true, fine location permission must be granted.
 * isLocationEnabledAll combines the two checks, and each can also be called alone.
 */
package com.cynerix.app.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;

public class MyLocationUtil {

    private MyLocationUtil() {} // No instances


    public static boolean isLocationEnabledAll(Context context) {

        boolean isGlobalEnabled = isLocationEnabledGlobal(context );
        boolean isAllowedToUseLocation = isLocationEnabledAppSpecific(context);

        return isGlobalEnabled == true && isAllowedToUseLocation == true;
    }

    public static boolean isLocationEnabledGlobal(Context context) {

        // This is a new method provided in API 19
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            try {

                // Any mode other than off counts as enabled, whatever the accuracy; a missing
                // setting counts as disabled.
                return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE) != Settings.Secure.LOCATION_MODE_OFF;

            } catch (Settings.SettingNotFoundException e) {

                return false;
            }
        }

        // In earlier devices, this is the method we have to use

        String nameOfOption = Settings.Secure.LOCATION_PROVIDERS_ALLOWED;

        String allowedOptionsStr = Settings.Secure.getString(context.getContentResolver(), nameOfOption);

        // On older releases a non-empty provider list means at least one provider is allowed; a
        // null or empty list means off.
        if (!TextUtils.isEmpty(allowedOptionsStr)) {

            return true;

        } else {

            return false;
        }
    }

    public static boolean isLocationEnabledAppSpecific(Context context) {

        if (MyUtil.isMarshmallowOrNewer() == false) {

            return true; // Since there are no app-level permissions in previous versions, assume true
        }

        // Only fine location is checked, so a grant of coarse location alone yields false.
        int status = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);

        return status == PackageManager.PERMISSION_GRANTED;
    }
}

/*
 * Reports location availability from two sources: the device-wide location mode in Settings.Secure
 * and this app's permission grants. isLocationEnabledAll requires both.
 * getLocationPermissionStatusType maps the grants to three levels, with a background grant ranked
 * highest. gotoLocationPage either opens the app details page or requests background location,
 * depending on the Android version check.
 */
package com.belrolio.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.nortafen.m2mss.utils.Permissions;

public class MyLocationUtil {



    public enum StatusType{

        ALWAYS,
        WHEN_IN_USE,
        DENIED;

        /**
         * Returns a new array on each call, in declaration order.
         */
        public static StatusType[] getAll() {
            return new StatusType[] {ALWAYS, WHEN_IN_USE, DENIED};
        }
    }


    private MyLocationUtil() {
    }

    public static void handleResult(int requestCode, String[] permissions,
                                    int[] grantResults, Activity activity) {


    }

    public static boolean isLocationEnabledAll(Context context) {

        return isLocationEnabledGlobal(context) && isLocationEnabledAppSpecific(context);
    }

    public static boolean isLocationEnabledAppSpecific(Context context) {

        StatusType status = getLocationPermissionStatusType(context);

        return (status == StatusType.ALWAYS || status == StatusType.WHEN_IN_USE);

    }




    /**
     * Only the background and coarse permissions are checked. A background grant yields ALWAYS
     * whatever the coarse result is, and a coarse-only grant yields WHEN_IN_USE.
     */
    public static StatusType getLocationPermissionStatusType(Context context) {

        boolean backgroundLocationGranted = android.content.pm.PackageManager.PERMISSION_GRANTED ==
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION);

        boolean coarseLocationGranted = android.content.pm.PackageManager.PERMISSION_GRANTED ==
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

        if (backgroundLocationGranted) {

            return StatusType.ALWAYS;
        } else if (coarseLocationGranted) {
            return StatusType.WHEN_IN_USE;
        } else {
            return StatusType.DENIED;
        }
    }

    public static boolean isLocationEnabledGlobal(Context context) {

        // If the setting is not found, the OFF default stays in place, so location counts as
        // disabled.
        int locationMode = Settings.Secure.LOCATION_MODE_OFF;
        try {
            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

        } catch (Settings.SettingNotFoundException e) {
        }

        return  (locationMode != Settings.Secure.LOCATION_MODE_OFF);
    }

    /**
     * When the Android 10 check is true, the app details page opens through LibUtil. Otherwise the
     * system permission prompt is shown for background location alone.
     */
    public static void gotoLocationPage(Activity activity) {

        // ANDROID 10

        if (DeviceUtil.checkIsAndroid10()) {

            LibUtil.gotoDetailSettings(activity);
        } else{

            // The InMarket SDK's request code (130) identifies this request in the permission result
            // callback. On Android 10 the app details page opens instead of a prompt.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                    Permissions.REQUEST_CODE);
        }


    }
}

/*
 * Static helper that checks and requests single Android runtime permissions. requestPermission
 * stores the listener under the permission name, records the request time, and asks the system
 * with one shared request code. The hosting activity must forward its permission result to
 * onActivityPermissionsResult. That method finds each permission's listener, reports whether
 * access was granted and whether the answer came within 200 ms, then drops the listener. The
 * listener map and the timestamp are static, so every caller in the process shares them.
 */
package com.nortafen.m2mss.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

public class Permissions {

    /**
     * Results carrying any other request code are ignored by onActivityPermissionsResult.
     */
    public static final int REQUEST_CODE = 130;
    /**
     * Keyed by permission string, holding one listener per permission. A second request for the
     * same permission before its result replaces the first listener, and only the second one is
     * called.
     */
    public static Map pendingListeners = new HashMap();
    /**
     * Holds only the latest request time. Overlapping requests overwrite it, so fastResponse is
     * measured from the most recent request.
     */
    public static long requestTime = 0;
    public interface Listener {

        /**
         * @param granted       true if permission granted, false otherwise
         * @param fastResponse  true if the response came less than 200ms after the request
         */
        void onResult(boolean granted, boolean fastResponse);
    }

    /**
     * An already granted permission is reported at once as (true, false) and no system dialog is
     * requested.
     */
    public static void requestPermission(Activity activity, String key, Listener responseListener) {
        if (hasPermission(activity, key)) {
            if (responseListener != null) {
                responseListener.onResult(true, false);
            }
            return;
        }

        // A null listener skips registration, but the permission is still requested.
        if (responseListener != null) {
            pendingListeners.put(key, responseListener);
        }
        requestTime = System.currentTimeMillis();
        ActivityCompat.requestPermissions(activity, new String[]{key}, REQUEST_CODE);
    }

    public static void askForCallLogsPermission(Activity activity, Listener responseListener) {
        requestPermission(activity, android.Manifest.permission.READ_CALL_LOG, responseListener);
    }


    public static void askForCameraPermission(Activity activity,Listener responseListener){
        requestPermission(activity,Manifest.permission.CAMERA,responseListener);
    }

    public static void askForLocationPermission(Activity activity,Listener responseListener){
        requestPermission(activity,Manifest.permission.ACCESS_FINE_LOCATION,responseListener);

    }

    public static void askForPhoneCallPermisison(Activity activity,Listener responseListener){
        requestPermission(activity,Manifest.permission.CALL_PHONE,responseListener);

    }

    public static void askForSms(Activity activity,Listener responseListener){
        requestPermission(activity,Manifest.permission.READ_SMS,responseListener);

    }


    public static boolean hasPermission(Activity activity, String permission) {
        // A null activity counts as not granted, without asking ContextCompat.
        return activity != null && ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasCallLogsPermission(Activity activity) {
        return hasPermission(activity, android.Manifest.permission.READ_CALL_LOG);
    }

    public static boolean hasCameraPermission(Activity activity){
        return hasPermission(activity,Manifest.permission.CAMERA);
    }

    public static boolean hasLocationPermission(Activity activity){
        return hasPermission(activity,Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean hasPhoneCallPermission(Activity activity){
        return hasPermission(activity,Manifest.permission.CALL_PHONE);
    }

    public static boolean hasSmsPermission(Activity activity){
        return hasPermission(activity,Manifest.permission.READ_SMS);
    }


    public static void onActivityPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            // permissions and grantResults are read as parallel arrays, index for index.
            for (int i = 0; i < permissions.length; i++) {
                String key = permissions[i];

                Listener listener = (Listener) pendingListeners.get(key);
                boolean granted = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                // For example, a request at t=1000 and a result at t=1150 give 150 ms, which is
                // under 200, so fastResponse is true.
                boolean fastResponse = ((System.currentTimeMillis() - requestTime) < 200);

                if(listener!=null) {
                    listener.onResult(granted, fastResponse);
                }
                // The entry is removed whether or not a listener was found, so a later result for
                // the same key cannot reach a stale listener.
                pendingListeners.remove(key);
            }
        }
    }

}

// Stand-in for the in-store scan SDK's entry point: keeps the app's settings and listeners and
// starts the SDK for ScanSense. Beacon ranging and engagements are not rebuilt: no engagement is
// ever ready.
package com.nortafen.m2m;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.nortafen.m2m.internal.M2MServiceUtil;
import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2mss.utils.Permissions;

public class M2MBeaconMonitor {
    public static String notificationChannelId;

    public static void initApplication(Context context, String appUuid, M2MListenerInterface listener) {
        State.singleton().setContext(context.getApplicationContext());
        M2MSvcConfig.instance(context).setAppUuid(appUuid);
        registerListener(listener);
    }

    public static boolean isServiceInitialized() {
        return State.singleton().getContext() != null && M2MSvcConfig.instance().getAppUuid() != null;
    }

    public static void startM2MService(M2MListenerInterface listener) {
        registerListener(listener);
        M2MServiceUtil.initialiseForScanSense(State.singleton().getContext(), false);
    }

    public static void stopService(Context context) {
        State.singleton().getListenerManager().onM2MServiceStopped();
    }

    public static void registerListener(M2MListenerInterface listener) {
        State.singleton().getListenerManager().register(listener);
    }

    public static void unregisterListener(M2MListenerInterface listener) {
        State.singleton().getListenerManager().unregister(listener);
    }

    public static boolean checkLocationPermission() {
        return checkLocationPermission(State.singleton().getContext());
    }

    public static boolean checkLocationPermission(Context context) {
        return context != null && ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks with Permissions.REQUEST_CODE; background also asks for background location (API 29+).
     */
    public static void requestLocationPermission(Activity activity, boolean background) {
        String[] permissions = background && Build.VERSION.SDK_INT >= 29
                ? new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}
                : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        ActivityCompat.requestPermissions(activity, permissions, Permissions.REQUEST_CODE);
    }

    public static void setWaitForReady(boolean waitForReady) {
        State.singleton().setWaitForReady(waitForReady);
    }

    public static void readyForEngagement() {
        State.singleton().setReadyForEngagement(true);
    }

    public static boolean isEngagementReady() {
        return false;
    }

    public static void setNotificationChannelId(String channelId) {
        notificationChannelId = channelId;
    }

    public static void setPublisherUserId(String publisherUserId) {
        M2MSvcConfig.instance().setPublisherUserId(publisherUserId);
    }
}

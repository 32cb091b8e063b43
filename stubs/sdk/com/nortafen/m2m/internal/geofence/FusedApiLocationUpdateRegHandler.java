// Stand-in for the in-store scan SDK's fused-API location registration (see
// LocationUpdateRegistrationHandler); its receiver gets no updates.
package com.nortafen.m2m.internal.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nortafen.m2m.internal.analytics.AnalyticsManager;

import javax.inject.Inject;

public class FusedApiLocationUpdateRegHandler extends LocationUpdateRegistrationHandler {
    public FusedApiLocationUpdateRegHandler(Context context, LocationManager locationManager) {
        super(context, locationManager);
    }

    public static class LocationBroadcastReceiver extends BroadcastReceiver {
        @Inject
        AnalyticsManager analyticsManager;

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
}

// Stand-in for the in-store scan SDK's location-change handler: records the user's location for
// ScanSense's store-radius check. Geofence refreshes are not rebuilt.
package com.nortafen.m2m.internal.geofence;

import android.content.Context;

import com.nortafen.m2m.internal.analytics.AnalyticsManager;
import com.nortafen.m2m.internal.data.UserLocation;

import javax.inject.Inject;

public class LocationUpdatedHandler {
    @Inject
    AnalyticsManager analyticsManager;

    public final Context context;
    public final LocationManager locationManager;

    public LocationUpdatedHandler(Context context, LocationManager locationManager) {
        this.context = context;
        this.locationManager = locationManager;
    }

    public void onLocationChange(UserLocation userLocation) {
        LocationManagerState.singleton(context).setLastUserLocation(userLocation).commit();
    }
}

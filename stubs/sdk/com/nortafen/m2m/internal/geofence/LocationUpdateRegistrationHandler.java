// Stand-in for the in-store scan SDK's background location registration. Background location
// updates (for geofencing) are not rebuilt: nothing is ever registered.
package com.nortafen.m2m.internal.geofence;

import android.content.Context;

import com.nortafen.m2m.internal.log.Log;

public abstract class LocationUpdateRegistrationHandler {
    public final Context context;
    public final LocationManager locationManager;

    public LocationUpdateRegistrationHandler(Context context, LocationManager locationManager) {
        this.context = context;
        this.locationManager = locationManager;
    }

    public boolean isRegisteredForLocationUpdates() {
        return false;
    }

    public void registerForLocationUpdates() {
        Log.GEO.w(LocationManager.LOG_TAG, getClass().getSimpleName()
                + ": background location updates are not available");
    }

    public void unregisterForLocationUpdates() {
    }

    public void unregisterForLocationUpdates(Runnable onUnregistered) {
        unregisterForLocationUpdates();
        onUnregistered.run();
    }
}

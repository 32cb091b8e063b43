// Stand-in for the in-store scan SDK's geofence config. Geofencing is not rebuilt (the service
// config never opts in); these are fixed values for the fields LocationManager reads.
package com.nortafen.m2m.internal.data;

import android.content.Context;

public class GeofenceConfig {
    public static final GeofenceConfig instance = new GeofenceConfig();

    public boolean alarmsOverLocationUpdate = false;
    public int minDistanceForLocationUpdate = 500;
    public int geofenceExpiryInterval = 3600;
    public boolean locationExitsEnabled = false;
    public int minDwellTimeForValidEntry = 0;
    public int topOppRange = 300;
    public int boundaryRegionRadius = 0;
    public int speedBoundsFlags = 0;
    public double speedBoundsUpper = 0;
    public double speedBoundsLower = 0;
    public int desiredAccuracyTimeout = 10;
    public boolean locationRefreshAccuracyCheckEnabled = false;
    public int desiredAccuracy = 50;

    public static GeofenceConfig load(Context context) {
        return instance;
    }
}

// Stand-in for the in-store scan SDK's geofencing callbacks to the publisher. Geofencing is not
// rebuilt; the events are only logged.
package com.nortafen.m2m.internal.geofence;

import com.nortafen.m2m.internal.data.StoreLocation;
import com.nortafen.m2m.internal.data.UserLocation;
import com.nortafen.m2m.internal.log.Log;

import java.util.List;

public class LocationManagerCallbacks {

    public static void geofencingStateChange(boolean enabled, UserLocation userLocation,
            List<StoreLocation> locations) {
        Log.GEO.v(LocationManager.LOG_TAG, "geofencing " + (enabled ? "on" : "off"));
    }

    public static void storeLocationsRefreshed(UserLocation userLocation, List<StoreLocation> locations) {
        Log.GEO.v(LocationManager.LOG_TAG, locations.size() + " store locations near " + userLocation);
    }
}

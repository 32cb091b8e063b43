// Stand-in for the in-store scan SDK's location math and checks.
package com.nortafen.m2m.internal.util;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.GeofenceStatusCodes;
import com.nortafen.m2m.internal.data.StoreLocation;
import com.nortafen.m2m.internal.data.UserLocation;

import java.util.Collections;
import java.util.List;

public class LocationUtil {

    public static double convertFeetToMeters(double feet) {
        return feet * 0.3048;
    }

    public static double metersPerSecondToMilesPerHour(double metersPerSecond) {
        return metersPerSecond * 3600 / 1609.344;
    }

    /**
     * Meters between two points on the earth.
     */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        float[] results = new float[1];
        Location.distanceBetween(lat1, lon1, lat2, lon2, results);
        return results[0];
    }

    public static double userDistance(UserLocation a, UserLocation b) {
        return distance(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude());
    }

    public static double distanceToUserLocation(UserLocation user, StoreLocation store) {
        return distance(user.getLatitude(), user.getLongitude(), store.getLatitude(), store.getLongitude());
    }

    /**
     * Nearest first.
     */
    public static void sortRelativeTo(List<StoreLocation> locations, UserLocation user) {
        Collections.sort(locations,
                (a, b) -> Double.compare(distanceToUserLocation(user, a), distanceToUserLocation(user, b)));
    }

    public static boolean isLocationEnabled(Context context) {
        android.location.LocationManager lm =
                (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isLocationEnabled();
    }

    public static String getErrorString(Context context, int statusCode) {
        return GeofenceStatusCodes.getStatusCodeString(statusCode);
    }
}

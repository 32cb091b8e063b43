// Stand-in for the in-store scan SDK's user location: a copy of an android Location.
package com.nortafen.m2m.internal.data;

import android.location.Location;

public class UserLocation {
    public final Location location;

    public UserLocation(Location location) {
        this.location = new Location(location);
    }

    public UserLocation(UserLocation userLocation) {
        this(userLocation.location);
    }

    public Location getLocation() { return location; }
    public double getLatitude() { return location.getLatitude(); }
    public double getLongitude() { return location.getLongitude(); }
    public float getAccuracy() { return location.getAccuracy(); }

    @Override
    public String toString() {
        return getLatitude() + "," + getLongitude() + " ±" + getAccuracy();
    }
}

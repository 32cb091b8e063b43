// Stand-in for the in-store scan SDK's location history logger: the locations go to the log.
package com.nortafen.m2m.internal.util;

import android.content.Context;

import com.nortafen.m2m.internal.data.UserLocation;
import com.nortafen.m2m.internal.log.Log;

public class LocationLogger {
    public static final LocationLogger instance = new LocationLogger("location");

    public final String kind;

    public LocationLogger(String kind) {
        this.kind = kind;
    }

    public static LocationLogger logger(Context context) {
        return instance;
    }

    public void addLocation(UserLocation location) {
        Log.GEO.v("inmarket.LocationLogger", kind + " " + location);
    }
}

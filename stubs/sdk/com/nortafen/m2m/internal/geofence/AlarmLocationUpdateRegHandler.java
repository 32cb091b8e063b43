// Stand-in for the in-store scan SDK's alarm-driven location registration (see
// LocationUpdateRegistrationHandler).
package com.nortafen.m2m.internal.geofence;

import android.content.Context;

public class AlarmLocationUpdateRegHandler extends LocationUpdateRegistrationHandler {
    public AlarmLocationUpdateRegHandler(Context context, LocationManager locationManager) {
        super(context, locationManager);
    }
}

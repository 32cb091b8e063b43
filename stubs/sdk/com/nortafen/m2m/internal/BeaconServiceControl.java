// Stand-in for the in-store scan SDK's beacon service control: beacon ranging is not rebuilt, so
// special ranging is only logged.
package com.nortafen.m2m.internal;

import android.content.Context;

import com.nortafen.m2m.internal.log.Log;

public class BeaconServiceControl {

    public static void doSpecialRanging(Context context, int sleepSeconds, int rangeSeconds) {
        Log.PUB_INFO.i("inmarket.M2M", "Beacon ranging is not available (sleep " + sleepSeconds
                + ", range " + rangeSeconds + ")");
    }
}

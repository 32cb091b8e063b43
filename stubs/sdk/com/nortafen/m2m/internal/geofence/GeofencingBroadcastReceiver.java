// Stand-in for the in-store scan SDK's geofence event receiver. Geofencing is not rebuilt: no
// geofence is ever added, so it has nothing to handle.
package com.nortafen.m2m.internal.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nortafen.m2m.internal.analytics.AnalyticsManager;
import com.nortafen.m2m.internal.network.LocationNotifyNetTask;

import javax.inject.Inject;
import javax.inject.Provider;

public class GeofencingBroadcastReceiver extends BroadcastReceiver {
    @Inject
    AnalyticsManager analyticsManager;

    @Inject
    Provider<LocationNotifyNetTask> abTestLocationNotifyNetTaskProvider;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}

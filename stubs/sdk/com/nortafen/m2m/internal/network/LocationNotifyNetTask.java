// Stand-in for the in-store scan SDK's geofence-entry notification. Geofencing is not rebuilt: it
// sends nothing.
package com.nortafen.m2m.internal.network;

public class LocationNotifyNetTask extends GetNetworkTask {

    @Override
    public String urlPath() {
        return "/location/notify";
    }

    @Override
    public void run() {
        active = false;
    }
}

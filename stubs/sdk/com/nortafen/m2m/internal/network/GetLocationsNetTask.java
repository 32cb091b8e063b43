// Stand-in for the in-store scan SDK's geofence store-locations fetch. Geofencing is not rebuilt:
// the task reports success with an empty batch, without a call.
package com.nortafen.m2m.internal.network;

import com.nortafen.m2m.internal.data.StoreLocation;
import com.nortafen.m2m.internal.data.UserLocation;

import java.util.ArrayList;
import java.util.List;

public class GetLocationsNetTask extends GetNetworkTask {
    public final UserLocation userLocation;
    public List<StoreLocation> locations = new ArrayList<>();

    public GetLocationsNetTask(UserLocation userLocation) {
        this.userLocation = userLocation;
    }

    @Override
    public String urlPath() {
        return "/locations";
    }

    @Override
    public void run() {
        active = false;
        onSuccess();
    }
}

// Stand-in for the in-store scan SDK's ScanSense config: the store radius a scan must be made in,
// which a ScanSense response may set with data.scan_radius_feet.
package com.nortafen.m2mss.data.models;

import com.nortafen.m2mss.data.M2MScanState;

import org.json.JSONObject;

public class M2MSSConfig {
    public int scanRadiusFeet = 500;

    public int getScanRadiusFeet() {
        return scanRadiusFeet;
    }

    public static void updateFromResponse(JSONObject data) {
        M2MSSConfig config = M2MScanState.singleton().getConfig();
        config.scanRadiusFeet = data.optInt("scan_radius_feet", config.scanRadiusFeet);
    }
}

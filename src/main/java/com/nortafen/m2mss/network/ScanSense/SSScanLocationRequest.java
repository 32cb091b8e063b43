/*
 * Looks up scan locations by sending only the device's location fix and a new location request id,
 * on top of the shared fields, to the "/location" path.
 */
package com.nortafen.m2mss.network.ScanSense;

import android.location.Location;

import com.nortafen.m2m.internal.network.Json;
import com.nortafen.m2m.internal.network.RequestID;

import org.json.JSONException;
import org.json.JSONObject;

public class SSScanLocationRequest extends SSGetRequest {

    public static final String logTag2 = "inmarket." + SSScanLocationRequest.class.getSimpleName();

    /**
     * Assigned by the caller before the request is built. postBody passes it straight to
     * Json.androidLocationJson.
     */
    public Location location;

    @Override
    public JSONObject postBody(JSONObject json) throws JSONException {

        Json.androidLocationJson(json, location);
        json.put("location_request_id", RequestID.getNextLocationRequestId());

        return json;
    }

    @Override
    public String urlPath() {
        return "/location";
    }
}

/*
 * Fetches the products offered at one store location. The locationId goes both into the URL path
 * and into the query fields, next to the device's location fix and a fresh location request id.
 */
package com.nortafen.m2mss.network.ScanSense;

import android.location.Location;

import com.nortafen.m2m.internal.network.Json;
import com.nortafen.m2m.internal.network.RequestID;

import org.json.JSONException;
import org.json.JSONObject;

public class SSProductRequest extends SSGetRequest {

    /**
     * Not set by the constructor. A caller assigns it before the request is built, because
     * postBody reads it.
     */
    public Location location;
    public String locationId;

    public SSProductRequest(String locationId) {
        super();
        this.locationId = locationId;
    }

    @Override
    public JSONObject postBody(JSONObject json) throws JSONException {

        Json.androidLocationJson(json, location);
        json.put("location_request_id", RequestID.getNextLocationRequestId());
        json.put("location_id", locationId);
        return json;
    }

    @Override
    public String urlPath() {
        // For example, locationId "42" gives "/location/42/product".
        return "/location/" + locationId + "/product";
    }
}

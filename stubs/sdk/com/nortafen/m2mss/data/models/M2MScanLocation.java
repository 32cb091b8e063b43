// Stand-in for the in-store scan SDK's scan location: the id and position of a store from the
// location list ({"id": long, "lat": double, "lon": double, ...}).
package com.nortafen.m2mss.data.models;

import org.json.JSONObject;

public class M2MScanLocation {
    public String idNum;
    public double lat;
    public double lng;

    public static M2MScanLocation fromJSON(JSONObject json) {
        M2MScanLocation location = new M2MScanLocation();
        location.idNum = String.valueOf(json.optLong("id"));
        location.lat = json.optDouble("lat");
        location.lng = json.optDouble("lon");
        return location;
    }

    public String getIdNum() { return idNum; }
    public double getLat() { return lat; }
    public double getLng() { return lng; }
}

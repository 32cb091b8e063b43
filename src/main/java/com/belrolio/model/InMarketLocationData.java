/*
 * Parses store-location records from org.json objects through ParseJsonUtil2, keeping the raw
 * JSONObject alongside the extracted fields. parseLocation passes these fallbacks: 0L for id
 * (stored as "0"), null for the text fields and -1.0 for lat and lon. parseDataList wraps each
 * item in its own try, so one bad item is skipped and the loop goes on.
 */
package com.belrolio.model;

import com.belrolio.util.ParseJsonUtil2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InMarketLocationData {

    public final String locationIdStr;
    public final String placeName;
    public final String phone;
    public final String address;
    public final String zip;
    public final String city;
    public final String iconUrl;
    public final double latitude;
    public final double longitude;
    // raw JSON of the location
    public final JSONObject jsonLocation;

    public InMarketLocationData(String locationIdStr,
                                String placeName,
                                String phone,
                                String address,
                                String zip,
                                String city,
                                String iconUrl,
                                double latitude,
                                double longitude,
                                JSONObject jsonLocation) {
        this.locationIdStr = locationIdStr;
        this.placeName = placeName;
        this.phone = phone;
        this.address = address;
        this.zip = zip;
        this.city = city;
        this.iconUrl = iconUrl;
        this.latitude = latitude;
        this.longitude = longitude;
        this.jsonLocation = jsonLocation;
    }

    public static InMarketLocationData parseLocation(JSONObject json) {
        // id is read as a long and then turned into text, so a missing id becomes "0".
        String idStr = String.valueOf(ParseJsonUtil2.extractLong("id", 0L, json));
        String placeName = ParseJsonUtil2.extractString("name", null, json);
        String phone = ParseJsonUtil2.extractString("phone", null, json);
        String address = ParseJsonUtil2.extractString("address", null, json);
        String zip = ParseJsonUtil2.extractString("zip", null, json);
        String city = ParseJsonUtil2.extractString("city", null, json);
        String iconUrl = ParseJsonUtil2.extractString("logo", null, json);
        // With -1.0 as the fallback, a missing coordinate cannot be told apart from a real value
        // of -1.0.
        double lat = ParseJsonUtil2.extractDouble("lat", -1.0, json);
        double longitude = ParseJsonUtil2.extractDouble("lon", -1.0, json);
        return new InMarketLocationData(idStr, placeName, phone, address, zip, city, iconUrl, lat, longitude, json);
    }

    /**
     * jsonArr must be non-null, since length() is called outside the per-item try. Any item that
     * fails the cast or parsing is skipped, unlike the gift card list parser, which stops at the
     * first failure.
     */
    public static ArrayList<InMarketLocationData> parseDataList(JSONArray jsonArr) {
        ArrayList<InMarketLocationData> list = new ArrayList<InMarketLocationData>();
        for (int i = 0; i < jsonArr.length(); i++) {
            try {
                JSONObject item = (JSONObject)jsonArr.get(i);
                InMarketLocationData data = parseLocation(item);
                if (data != null) list.add(data);
            }
            catch (Exception ignore) {
            }
        }

        return list;
    }


}

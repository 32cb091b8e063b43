// Stand-in for the in-store scan SDK's JSON helpers for requests.
package com.nortafen.m2m.internal.network;

import android.location.Location;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Json {

    /**
     * Each top-level field as name=value, URL-encoded and joined with "&".
     */
    public static String jsonToForm(JSONObject json) {
        StringBuilder form = new StringBuilder();
        try {
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(json.opt(key)), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return form.toString();
    }

    /**
     * Adds lat, lon and (when known) accuracy in meters; a null location adds nothing.
     */
    public static void androidLocationJson(JSONObject json, Location location) throws JSONException {
        if (location == null) return;
        json.put("lat", location.getLatitude());
        json.put("lon", location.getLongitude());
        if (location.hasAccuracy()) {
            json.put("accuracy", location.getAccuracy());
        }
    }
}

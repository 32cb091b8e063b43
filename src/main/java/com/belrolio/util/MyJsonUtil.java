package com.belrolio.util;

import org.json.JSONObject;

public class MyJsonUtil {

    private MyJsonUtil() {}

    /**
     * Puts the value under the key. A null value removes the key, as JSONObject.put does; a
     * failure leaves the object unchanged.
     */
    public static void addJsonObject(String key, String value, JSONObject jsonObject) {
        try {
            jsonObject.put(key, value);
        } catch (Exception e) {
        }
    }
}

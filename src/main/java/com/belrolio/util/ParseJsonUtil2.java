/*
 * Reads typed values out of an org.json JSONObject, returning a default or null instead of
 * throwing. Each method calls get and casts, so a missing key, a JSONObject.NULL value or a value
 * of another type all end in the catch branch.
 */
package com.belrolio.util;

import org.json.JSONObject;

public class ParseJsonUtil2 {
    public static final String TAG = ParseJsonUtil.class.getSimpleName();

    private ParseJsonUtil2() {}

    public static boolean extractBoolean(String the_key, boolean defaultVal, JSONObject the_json){
        // if missing or not a boolean, return the default
        try {
            // Only a stored Boolean passes the cast; a string such as "true" yields the default.
            return (boolean)the_json.get(the_key);
        } catch (Exception e) {
            return defaultVal;
        }
    }

    public static boolean extractBoolean(String the_key, JSONObject the_json){
        //assumes that if missing return false and assume it is false
        try {
            return (boolean)the_json.get(the_key);
        } catch (Exception e) {
            return false;
        }
    }

    public static double extractDouble(String the_key, double defaultVal, JSONObject the_json){
        try{
            return ((Number)the_json.get(the_key)).doubleValue();
        }
        catch (Exception e)
        {
            return defaultVal;
        }
    }

    public static int extractInt(String the_key, int defaultVal, JSONObject the_json){
        try{
            // Any JSON number is accepted and narrowed, so 3.9 becomes 3.
            return ((Number)the_json.get(the_key)).intValue();
        }
        catch (Exception e)
        {
            return defaultVal;
        }
    }

    public static JSONObject extractJSONObject(String the_key, JSONObject the_json){
        try{
            return (JSONObject)the_json.get(the_key);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public static long extractLong(String the_key, long defaultVal, JSONObject the_json){
        try{
            return ((Number) the_json.get(the_key)).longValue();
        }
        catch (Exception e)
        {
            return defaultVal;
        }
    }

    public static String extractString0(String the_key, JSONObject the_json){
        // if missing or not a string, return null
        try {
            return (String) the_json.get(the_key);
        } catch (Exception e) {
            return null;
        }
    }

    public static String extractString(String the_key, JSONObject the_json){
        // if missing or not a string, return null
        try {
            return (String)the_json.get(the_key);
        } catch (Exception e) {
            return null;
        }
    }

    public static String extractString(String the_key, String defaultVal, JSONObject the_json){
        // if missing or not a string, return the default
        try {
            return (String)the_json.get(the_key);
        } catch (Exception e) {
            return defaultVal;
        }
    }

    /**
     * Returns null when the text is not a valid JSON object or construction otherwise fails.
     */
    public static JSONObject parseStringToJSON(String str){
        JSONObject ret = null;
        try{
            ret = new JSONObject(str);
        }
        catch(Exception e){
        }

        return ret;
    }
}

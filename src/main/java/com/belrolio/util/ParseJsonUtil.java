package com.belrolio.util;

import com.belrolio.model.MyJson;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * The json-simple side of ParseJsonUtil2 (which reads org.json), with the same rules: a missing
 * key, a value of another type or a null object gives the default. Numbers are read through
 * Number, so json-simple's Long and Double both fit; a numeric string such as "5" does not.
 */
public class ParseJsonUtil {

    private ParseJsonUtil() {}

    private static Object getValue(String the_key, JSONObject the_json) {
        return the_json != null ? the_json.get(the_key) : null;
    }

    private static Object getValue(String the_key, MyJson.MyJsonObject the_json) {
        return the_json != null ? getValue(the_key, the_json.simpleJsonObject) : null;
    }

    /**
     * Always returns a wrapper; it holds null when the key is absent or not an object, like
     * RequestUtil.extractMyJsonObject.
     */
    public static MyJson.MyJsonObject getMyJsonObject(String the_key, JSONObject the_json) {
        Object value = getValue(the_key, the_json);
        return new MyJson.MyJsonObject(value instanceof JSONObject ? (JSONObject) value : null);
    }

    public static JSONArray getJsonArray(String the_key, JSONObject the_json) {
        Object value = getValue(the_key, the_json);
        return value instanceof JSONArray ? (JSONArray) value : null;
    }

    /**
     * Always returns a wrapper; a missing array gives a wrapper of null, whose length is 0.
     */
    public static MyJson.MyJsonArray getJsonArray(String the_key, MyJson.MyJsonObject the_json) {
        Object value = getValue(the_key, the_json);
        return new MyJson.MyJsonArray(value instanceof JSONArray ? (JSONArray) value : null);
    }

    public static boolean extractBoolean(String the_key, boolean defaultVal, JSONObject the_json) {
        Object value = getValue(the_key, the_json);
        return value instanceof Boolean ? (Boolean) value : defaultVal;
    }

    public static boolean extractBoolean(String the_key, boolean defaultVal, MyJson.MyJsonObject the_json) {
        Object value = getValue(the_key, the_json);
        return value instanceof Boolean ? (Boolean) value : defaultVal;
    }

    public static boolean extractBoolean(String the_key, JSONObject the_json) {
        //assumes that if missing return false and assume it is false
        return extractBoolean(the_key, false, the_json);
    }

    /**
     * Null when missing or not a boolean, so callers can tell "absent" from false.
     */
    public static Boolean extractObjectBoolean(String the_key, JSONObject the_json) {
        Object value = getValue(the_key, the_json);
        return value instanceof Boolean ? (Boolean) value : null;
    }

    public static Boolean extractRawBoolean(String the_key, MyJson.MyJsonObject the_json) {
        Object value = getValue(the_key, the_json);
        return value instanceof Boolean ? (Boolean) value : null;
    }

    public static int extractInt(String the_key, int defaultVal, JSONObject the_json) {
        Object value = getValue(the_key, the_json);
        return value instanceof Number ? ((Number) value).intValue() : defaultVal;
    }

    public static int extractInt(String the_key, int defaultVal, MyJson.MyJsonObject the_json) {
        Object value = getValue(the_key, the_json);
        return value instanceof Number ? ((Number) value).intValue() : defaultVal;
    }

    public static long extractLong(String the_key, long defaultVal, JSONObject the_json) {
        Object value = getValue(the_key, the_json);
        return value instanceof Number ? ((Number) value).longValue() : defaultVal;
    }

    public static double extractDouble(String the_key, double defaultVal, JSONObject the_json) {
        Object value = getValue(the_key, the_json);
        return value instanceof Number ? ((Number) value).doubleValue() : defaultVal;
    }

    public static String extractString(String the_key, JSONObject the_json) {
        // if missing or not a string, return null
        return extractString(the_key, null, the_json);
    }

    public static String extractString(String the_key, String defaultVal, JSONObject the_json) {
        Object value = getValue(the_key, the_json);
        return value instanceof String ? (String) value : defaultVal;
    }

    public static String extractString(String the_key, MyJson.MyJsonObject the_json) {
        Object value = getValue(the_key, the_json);
        return value instanceof String ? (String) value : null;
    }

    /**
     * The string items of the array, in order; items of other types are skipped. Missing or not
     * an array gives an empty list.
     */
    public static ArrayList<String> extractStringArray(String the_key, JSONObject the_json) {
        ArrayList<String> ret = new ArrayList<String>();
        JSONArray array = getJsonArray(the_key, the_json);
        if (array != null) {
            for (Object item : array) {
                if (item instanceof String) {
                    ret.add((String) item);
                }
            }
        }
        return ret;
    }

    public static ArrayList<String> extractStringArray(String the_key, MyJson.MyJsonObject the_json) {
        return extractStringArray(the_key, the_json != null ? the_json.simpleJsonObject : null);
    }

    /**
     * Returns null for null, empty or malformed input, or input that is not a JSON object.
     */
    public static JSONObject parseStringToJSON(String str) {
        try {
            Object parsed = new JSONParser().parse(str);
            return parsed instanceof JSONObject ? (JSONObject) parsed : null;
        } catch (Exception e) {
            return null;
        }
    }
}

/*
 * Thin wrappers over json-simple's JSONObject and JSONArray that add typed getters. Nested values
 * are cast and wrapped in new wrapper instances that share the same underlying map or list, so a
 * change made through one wrapper shows through every other. Missing keys give null from the key
 * getters, while a value of the wrong type throws ClassCastException.
 */
package com.belrolio.model;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Make JSON easy
 */
public class MyJson {
    public static class MyJsonObject {
        public final JSONObject simpleJsonObject;

        public MyJsonObject() {
            simpleJsonObject = new JSONObject();
        }

        public MyJsonObject(JSONObject inJsonObject) {
            this.simpleJsonObject = inJsonObject;
        }

        public Object getValueByKey(String key) {
            return simpleJsonObject.get(key);
        }

        public MyJsonArray getJsonArrayByKey(String key) {
            // A missing key returns null, but a value of another type throws ClassCastException
            // from this cast.
            JSONArray jsonArray = (JSONArray)simpleJsonObject.get(key);
            if (jsonArray != null) {
                return new MyJsonArray(jsonArray);
            }
            else {
                return null;
            }
        }

        public MyJsonObject getJsonObjectByKey(String key) {
            MyJsonObject result = null;
            // The one-argument constructor can store null, and this is the only getter that checks
            // for that.
            if (simpleJsonObject != null) {
                JSONObject jsonObject = (JSONObject)simpleJsonObject.get(key);
                if (jsonObject != null) {
                    result = new MyJsonObject(jsonObject);
                }
            }
            return result;
        }

        public void putValue(String key, Object value) {
            simpleJsonObject.put(key, value);
        }
    } //MyJsonObject

    public static class MyJsonArray {
        public final JSONArray array;

        public MyJsonArray() {
            array = new JSONArray();
        }

        public MyJsonArray(JSONArray array) {
            this.array = array;
        }

        public JSONArray getSimpleJsonArray() {
            return array;
        }

        public int getLength() {
            // A null wrapped array reports length 0 instead of throwing, which lets the loops in
            // the parsers run zero times.
            int result = 0;
            if (array != null) {
                result = array.size();
            }
            return result;
        }

        public void addObject(MyJsonObject obj) {
            array.add(obj.simpleJsonObject);
        }

        public MyJsonObject getByIndex(int index) {
            // Each call builds a new wrapper around the same element map, so putValue on the
            // result changes the element inside this array.
            JSONObject inObj = (JSONObject)array.get(index);
            return new MyJsonObject(inObj);
        }

        public MyJsonArray getJsonArrayByIndex(int index) {
            JSONArray arr = (JSONArray)array.get(index);
            return new MyJsonArray(arr);
        }

        public String getStringByIndex(int index) {
            return (String)array.get(index);
        }

        public String stringifyArray() {
            return array.toJSONString();
        }
    } //MyJsonArray
}

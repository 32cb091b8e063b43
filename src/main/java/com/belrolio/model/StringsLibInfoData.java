/*
 * Looks up a nested JSON object by key, wraps it in MyJson, and builds a serializable
 * StringsLibInfoData from it; the instance carries a single string field.
 */
package com.belrolio.model;

import java.io.Serializable;

import org.json.simple.JSONObject;

public class StringsLibInfoData implements Serializable {
    public final String unused;

    public StringsLibInfoData(String unused) {
        this.unused = unused;
    }

    public static StringsLibInfoData extractStringsData(String stringsKey, MyJson.MyJsonObject capabilityInfoData) {
        // The value is cast to JSONObject outside any try, so a value of another type throws to
        // the caller.
        JSONObject jsonObject = (JSONObject) capabilityInfoData.getValueByKey(stringsKey);
        MyJson.MyJsonObject myJsonObject = new MyJson.MyJsonObject(jsonObject);
        return StringsLibInfoData.parseMyJsonObject(myJsonObject);
    }

    /**
     * Only a null MyJsonObjectStrings can fail. A failure gives null, and otherwise the result is an
     * instance whose field is null.
     */
    public static StringsLibInfoData parseMyJsonObject(MyJson.MyJsonObject MyJsonObjectStrings) {
        try {

            JSONObject jsonObjectStrings = MyJsonObjectStrings.simpleJsonObject;

            MyJson.MyJsonObject MyJsonObjectStrings3 = new MyJson.MyJsonObject(jsonObjectStrings);

            return new StringsLibInfoData(null);
        } catch (Exception e) {
            return null;
        }
    }


}

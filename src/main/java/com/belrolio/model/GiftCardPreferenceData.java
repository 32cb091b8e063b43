/*
 * Parses gift card preference choices from JSON: id, title, display location, icon and brand type.
 * parsePreference maps one object. parseDataList applies it to each element of a named array,
 * skipping elements that throw and returning an empty or partial list if the array is missing or
 * fails. parseSingleData applies it to a single named object. Instances are immutable once built.
 */
package com.belrolio.model;

import com.belrolio.util.ParseJsonUtil;

import java.util.ArrayList;

public class GiftCardPreferenceData {
    public final String giftCardPreferenceId;
    public final String title;
    public final String country;
    public final String iconUrl;
    public final String brandType;

    public GiftCardPreferenceData(
            String giftCardPreferenceId_,
            String title_,
            String country_,
            String iconUrl_,
            String brandType_
    ) {
        giftCardPreferenceId = giftCardPreferenceId_;
        title = title_;
        country = country_;
        iconUrl = iconUrl_;
        brandType = brandType_;
    }

    /**
     * The country field is filled from location_disp, not from a key named country.
     */
    public static GiftCardPreferenceData parsePreference(MyJson.MyJsonObject preferenceObj) {

        String giftCardPreferenceId = ParseJsonUtil.extractString("giftcard_preference_choice_id", preferenceObj);
        String title = ParseJsonUtil.extractString("title", preferenceObj);
        String country = ParseJsonUtil.extractString("location_disp", preferenceObj);
        String iconUrl = ParseJsonUtil.extractString("icon_url", preferenceObj);
        String brandType = ParseJsonUtil.extractString("brand_type", preferenceObj);

        return new GiftCardPreferenceData(
                giftCardPreferenceId,
                title,
                country,
                iconUrl,
                brandType
        );
    }

    /**
     * The list exists before the try, so this never returns null; a failed element is skipped
     * while later ones are still parsed.
     */
    public static ArrayList<GiftCardPreferenceData> parseDataList(String entryArrayStr, MyJson.MyJsonObject jsonObj) {
        ArrayList<GiftCardPreferenceData> preferenceList = new ArrayList<GiftCardPreferenceData>();
        try {
            MyJson.MyJsonArray entryArray = jsonObj.getJsonArrayByKey(entryArrayStr);
            // A null entryArray makes getLength throw, which the outer catch absorbs, leaving the
            // list empty.
            for (int indx = 0; indx < entryArray.getLength(); ++indx) {
                try {
                    MyJson.MyJsonObject giftCardEntry = entryArray.getByIndex(indx);
                    GiftCardPreferenceData preference = parsePreference(giftCardEntry);
                    if (preference != null) {
                        preferenceList.add(preference);
                    }
                } catch (Exception err) {
                }
            }
        } catch (Exception err) {
        };

        return preferenceList;
    }

    /**
     * key names a single object, read with getJsonObjectByKey. Unlike parseDataList, no
     * exception is caught here.
     */
    public static GiftCardPreferenceData parseSingleData(String key, MyJson.MyJsonObject jsonObj) {
        MyJson.MyJsonObject entryObj = jsonObj.getJsonObjectByKey(key);
        return parsePreference(entryObj);
    }
}

package com.belrolio.model;

import com.belrolio.util.ParseJsonUtil;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * One choice of the gift card country selector. Gift cards whose country is in countriesArray
 * are shown while this choice is selected.
 */
public class GiftCardCountrySelectData {
    public final String selectorCountryId;
    public final String selectorTextDisp;
    public final ArrayList<String> countriesArray;

    public GiftCardCountrySelectData(String selectorCountryId, String selectorTextDisp, ArrayList<String> countriesArray) {
        this.selectorCountryId = selectorCountryId;
        this.selectorTextDisp = selectorTextDisp;
        this.countriesArray = countriesArray;
    }

    /**
     * Never returns null: a missing array gives an empty list. Entries that fail to parse are
     * skipped.
     */
    public static ArrayList<GiftCardCountrySelectData> parseCountrySelectorList(String key, JSONObject json) {
        ArrayList<GiftCardCountrySelectData> dataList = new ArrayList<GiftCardCountrySelectData>();
        try {
            JSONArray jsonArray = (JSONArray) json.get(key);
            for (int i = 0; i < jsonArray.size(); i++) {
                try {
                    JSONObject item = (JSONObject) jsonArray.get(i);
                    String selectorCountryId = ParseJsonUtil.extractString("selector_country_id", item);
                    String selectorTextDisp = ParseJsonUtil.extractString("selector_text_disp", item);
                    ArrayList<String> countriesArray = ParseJsonUtil.extractStringArray("countries_array", item);
                    dataList.add(new GiftCardCountrySelectData(selectorCountryId, selectorTextDisp, countriesArray));
                } catch (Exception e) {
                    // skip this entry
                }
            }
        } catch (Exception e) {
            // leave dataList as is
        }
        return dataList;
    }
}

/*
 * Turns a JSON array of earning-history feed items into EarningHistoryEntryData objects. It reads
 * the value, title, subtitle, icon URL and date strings from each item, plus an integer text
 * colour.
 */
package com.cynerix.app.util;

import com.cynerix.app.model.EarningHistoryEntryData;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class EarningHistoryUtil {

    private EarningHistoryUtil() {
    }

    public static ArrayList<EarningHistoryEntryData> parseFeedEntries(JSONArray feedArr) {
        ArrayList<EarningHistoryEntryData> returnData = new ArrayList<>();

        // A null array produces an empty list rather than null.
        if (feedArr != null) {
            for (int i = 0; i < feedArr.size(); i++) {
                // An item that is not a JSON object, or that holds a non-string where a string is
                // read, throws a ClassCastException; that item is skipped and the rest are kept.
                try {
                    JSONObject obj = (JSONObject) feedArr.get(i);

                    String valueTxt = (String) obj.get("valueTxt");
                    int valueTxtColor = ServiceUtil.extractInt("valueTextColor", 0, obj);

                    String titleTxt = (String) obj.get("titleTxt");
                    String subtitleTxt = (String) obj.get("subtitleTxt");
                    String thumb = (String) obj.get("feedIconURL");

                    String dateStr = (String) obj.get("dateTxt");

                    EarningHistoryEntryData historyObj = new EarningHistoryEntryData(valueTxt, valueTxtColor, titleTxt, subtitleTxt, thumb, dateStr);

                    returnData.add(historyObj);
                } catch (Exception e) {
                }
            }
        }

        return returnData;
    }

}

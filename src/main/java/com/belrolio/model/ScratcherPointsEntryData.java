/*
 * Wraps one points string from JSON and builds lists of them from an array under a given key. Both
 * list methods run the same loop: fetch the array, parse each element with parseSingleData, and
 * keep the non-null results. A missing array, or a failure part way through, ends the loop and
 * returns what was collected so far. ScratcherTableData calls parsePointsDistList once per table
 * element.
 */
package com.belrolio.model;

import com.belrolio.util.ParseJsonUtil;

import java.util.ArrayList;

public class ScratcherPointsEntryData {
    public final String pointsStr;


    public ScratcherPointsEntryData(String pointsStr) {
        this.pointsStr = pointsStr;
    }

    public static ScratcherPointsEntryData parseSingleData(MyJson.MyJsonObject jsonObj) {
        try {

            String pointsStr = ParseJsonUtil.extractString("points_str", jsonObj);

            return new ScratcherPointsEntryData(pointsStr);
        } catch (Exception e) {
            // Any error reading points_str yields null, which both list methods skip.
            return null;
        }

    }

    public static ArrayList<ScratcherPointsEntryData> parsePointsDistList(String key, MyJson.MyJsonObject parentJson) {
        ArrayList<ScratcherPointsEntryData> returnList = new ArrayList<>();
        try {
            MyJson.MyJsonArray jsonArray = parentJson.getJsonArrayByKey(key);
            for (int qIdx = 0; qIdx < jsonArray.getLength(); qIdx++) {
                MyJson.MyJsonObject myJsonObject = jsonArray.getByIndex(qIdx);

                ScratcherPointsEntryData scratcherData = ScratcherPointsEntryData.parseSingleData(myJsonObject);
                if (scratcherData != null) {
                    returnList.add(scratcherData);
                }
            }
        } catch (Exception e) {

            // leave returnList as is, just return it
        }
        return returnList;
    }

    public static ArrayList<ScratcherPointsEntryData> parseScratcherTextList(String key, MyJson.MyJsonObject parentJson) {
        ArrayList<ScratcherPointsEntryData> returnList = new ArrayList<>();
        try {
            MyJson.MyJsonArray jsonArray = parentJson.getJsonArrayByKey(key);
            for (int qIdx = 0; qIdx < jsonArray.getLength(); qIdx++) {
                MyJson.MyJsonObject myJsonObject = jsonArray.getByIndex(qIdx);
                ScratcherPointsEntryData scratcherData = ScratcherPointsEntryData.parseSingleData(myJsonObject);

                if (scratcherData != null) {
                    returnList.add(scratcherData);
                }
            }
        } catch (Exception e) {

            // leave returnList as is, just return it
        }
        return returnList;
    }
}

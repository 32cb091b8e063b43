/*
 * Builds one table per element of the array under the given key, each holding the points strings
 * found under that element's points_distr_info_array.
 */
package com.belrolio.model;

import java.util.ArrayList;

public class ScratcherTableData {

    public final ArrayList<ScratcherPointsEntryData> pointsDistributionTextList;

    public ScratcherTableData(ArrayList pointsDistributionTextList) {
        this.pointsDistributionTextList = pointsDistributionTextList;
    }

    public static ArrayList<ScratcherTableData> parseScratcherTextList(String key, MyJson.MyJsonObject parentJson) {
        ArrayList<ScratcherTableData> returnList = new ArrayList<>();
        try {
            MyJson.MyJsonArray jsonArray = parentJson.getJsonArrayByKey(key);
            for (int qIdx = 0; qIdx < jsonArray.getLength(); qIdx++) {
                MyJson.MyJsonObject myJsonObject = jsonArray.getByIndex(qIdx);

                // parsePointsDistList catches its own failures, so an element without the inner
                // array still yields a table, with an empty list.
                ArrayList<ScratcherPointsEntryData> pointsDistributionTextList = ScratcherPointsEntryData.parsePointsDistList("points_distr_info_array", myJsonObject);

                ScratcherTableData scratcherTableData = new ScratcherTableData(pointsDistributionTextList);

                // Added without a null check, since a constructor call never yields null.
                returnList.add(scratcherTableData);
            }
        } catch (Exception e) {

            // leave returnList as is, just return it
        }
        return returnList;
    }
}

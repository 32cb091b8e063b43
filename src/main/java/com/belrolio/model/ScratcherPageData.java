/*
 * Parses entries for a scratcher page, each either a multiplier message or a scratcher board at a
 * given level, both with an active flag. parseScratcherTextList loops over an array by key and
 * keeps each non-null result of parseSingleData. parseSingleData chooses the shape from
 * entry_type. Unknown types, a missing type and unknown levels come back as null and are dropped.
 */
package com.belrolio.model;

import com.belrolio.util.ParseJsonUtil;

import java.util.ArrayList;

public class ScratcherPageData {
    public final String txtMsg;
    public final boolean bActive;
    public final ScratcherData.LavelTypeEnum scratcherAnimalTypeEnum;


    public ScratcherPageData(String entryType, String txtMsg, boolean bActive, ScratcherData.LavelTypeEnum scratcherAnimalTypeEnum) {
        this.txtMsg = txtMsg;
        this.bActive = bActive;
        this.scratcherAnimalTypeEnum = scratcherAnimalTypeEnum;
    }


    public static ScratcherPageData parseSingleData(org.json.simple.JSONObject jsonObject) {
        try {

            String entryType = ParseJsonUtil.extractString("entry_type", jsonObject);

            // A null entry_type makes equals throw, which the catch below turns into null.
            if (entryType.equals("multiplier")) {

                String scratcherMsg = ParseJsonUtil.extractString("scratcher_msg", jsonObject);
                boolean bActive = ParseJsonUtil.extractBoolean("active", false, jsonObject);

                // A multiplier entry carries a message and no level.
                return new ScratcherPageData(entryType, scratcherMsg, bActive, null);

            } else if (entryType.equals("scratcher_board")) {

                // An unknown level string throws here and ends in the catch; a null level string
                // gives a null level.
                ScratcherData.LavelTypeEnum levelTypeEnum = ScratcherData.findLevelTypeEnum(ParseJsonUtil.extractString("scratcher_level_str", jsonObject));
                boolean bActive = ParseJsonUtil.extractBoolean("active", false, jsonObject);

                // A board entry carries a level and no message.
                return new ScratcherPageData(entryType, null, bActive, levelTypeEnum);
            } else {
                return null;
            }

        } catch (Exception e) {
            return null;
        }

    }

    public static ArrayList<ScratcherPageData> parseScratcherTextList(String key, MyJson.MyJsonObject parentJson) {
        ArrayList<ScratcherPageData> returnList = new ArrayList<>();
        try {
            MyJson.MyJsonArray jsonArray = parentJson.getJsonArrayByKey(key);
            for (int qIdx = 0; qIdx < jsonArray.getLength(); qIdx++) {
                MyJson.MyJsonObject myJsonObject = jsonArray.getByIndex(qIdx);
                ScratcherPageData scratcherData = ScratcherPageData.parseSingleData(myJsonObject.simpleJsonObject);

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

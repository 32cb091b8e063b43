/*
 * Describes a scratcher card: a level from a fixed set of five, an id, a description and an
 * expiration string, parsed from JSON. parseScratcherList walks an array by key and calls
 * parseSingleData for each element. parseSingleData maps the level string through
 * findLevelTypeEnum, which throws on an unrecognised string. A missing or unreadable array leaves
 * the returned list empty.
 */
package com.belrolio.model;

import com.belrolio.util.ParseJsonUtil;

import java.util.ArrayList;

import org.json.simple.JSONObject;

public class ScratcherData {
    public final ScratcherData.LavelTypeEnum levelTypeEnum;
    public final String scratcherId;
    public final String desc;
    public final String expirationStr;


    public ScratcherData(ScratcherData.LavelTypeEnum levelTypeEnum, String scratcherId, String desc, String expirationStr) {
        this.levelTypeEnum = levelTypeEnum;
        this.scratcherId = scratcherId;
        this.desc = desc;
        this.expirationStr = expirationStr;
    }


    /**
     * Linear search over the enum values; a null input returns null instead of throwing, while a
     * non-null string that matches no levelTypeStr throws a RuntimeException.
     */
    public static ScratcherData.LavelTypeEnum findLevelTypeEnum(String levelTypeStr) {

        if (levelTypeStr == null) {
            return null;
        }

        LavelTypeEnum levelTypeEnum = null;
        for (LavelTypeEnum anE : LavelTypeEnum.values()) {
            if (anE.levelTypeStr.equals(levelTypeStr)) {
                levelTypeEnum = anE;
                break;
            }
        }

        if (levelTypeEnum == null) {
            throw new RuntimeException("Unknown state " + levelTypeStr);
        }

        return levelTypeEnum;
    }

    /**
     * Each constant carries the exact string used in JSON; getLevelNum derives 1 to 5 from
     * declaration order, so reordering the constants changes those numbers.
     */
    public enum LavelTypeEnum {
        LVL_1("scratcher_lvl_1"),
        LVL_2("scratcher_lvl_2"),
        LVL_3("scratcher_lvl_3"),
        LVL_4("scratcher_lvl_4"),
        LVL_5("scratcher_lvl_5");

        public final String levelTypeStr;

        LavelTypeEnum(String s) {
            levelTypeStr = s;
        }

        public static LavelTypeEnum[] getAllLevels() {
            // The five constants in declaration order, as a new array on each call.
            return new LavelTypeEnum[]{LVL_1, LVL_2, LVL_3, LVL_4, LVL_5};
        }

        public int getLevelNum() {
            // ordinal is zero-based, so LVL_1 gives 1 and LVL_5 gives 5.
            return this.ordinal() + 1;
        }
    }


    public static ArrayList<ScratcherData> parseScratcherList(String key, MyJson.MyJsonObject parentJson) {
        ArrayList<ScratcherData> returnList = new ArrayList<>();
        try {
            // parseSingleData has no catch, so an entry with an unknown level string throws; it
            // is skipped and the later entries are still parsed.
            MyJson.MyJsonArray jsonArray = parentJson.getJsonArrayByKey(key);
            for (int qIdx = 0; qIdx < jsonArray.getLength(); qIdx++) {
                try {
                    MyJson.MyJsonObject myJsonObject = jsonArray.getByIndex(qIdx);
                    ScratcherData scratcherData = ScratcherData.parseSingleData(myJsonObject);

                    if (scratcherData != null) {
                        returnList.add(scratcherData);
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            // leave returnList as is, just return it
        }
        return returnList;
    }

    public static ScratcherData parseSingleData(MyJson.MyJsonObject MyJsonObjectScratcher) {
        org.json.simple.JSONObject jsonObject = MyJsonObjectScratcher.simpleJsonObject;

        // If extractString returns null for scratcher_level_str, findLevelTypeEnum returns null
        // and the card is built with a null level rather than failing.
        LavelTypeEnum levelTypeEnum = ScratcherData.findLevelTypeEnum(ParseJsonUtil.extractString("scratcher_level_str", jsonObject));
        String scratcherId = ParseJsonUtil.extractString("scratcher_id", jsonObject);
        String desc = ParseJsonUtil.extractString("desc", jsonObject);
        String expirationStr = ParseJsonUtil.extractString("expiration_str", jsonObject);

        return new ScratcherData(levelTypeEnum, scratcherId, desc, expirationStr);
    }


}

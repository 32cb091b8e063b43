/*
 * Describes one row of a settings screen: an entry type from a fixed set, a title and a link URL.
 * parseDataList reads an array by key and passes each element to parseSingleData, which maps
 * entry_type through findEntryTypeEnum. An unknown or missing entry type throws inside
 * parseSingleData and becomes null, so that row is left out. A missing array returns an empty
 * list.
 */
package com.belrolio.model;

import com.belrolio.util.ParseJsonUtil;

import java.util.ArrayList;

public class SettingEntryData {
    public final EntryTypeEnum entryTypeEnum;
    public final String title;
    public final String linkUrl;


    public SettingEntryData(EntryTypeEnum entryTypeEnum, String title, String linkUrl) {
        this.entryTypeEnum = entryTypeEnum;
        this.title = title;
        this.linkUrl = linkUrl;
    }


    /**
     * Compares each constant's string against the input with the constant on the left, so a null
     * input matches nothing and throws "Unknown state null" instead of a NullPointerException.
     */
    public static EntryTypeEnum findEntryTypeEnum(String entryTypeStr) {
        EntryTypeEnum entryTypeEnum = null;
        for (EntryTypeEnum anE : EntryTypeEnum.values()) {
            if (anE.entryTypeStr.equals(entryTypeStr)) {
                entryTypeEnum = anE;
                break;
            }
        }

        if (entryTypeEnum == null) {
            throw new RuntimeException("Unknown state " + entryTypeStr);
        }

        return entryTypeEnum;
    }

    /**
     * Each constant carries the entry_type string that identifies it in JSON; findEntryTypeEnum
     * needs an exact, case-sensitive match.
     */
    public enum EntryTypeEnum {
        CATEGORY("entry_category"),
        EMAIL("entry_email"),
        PASSWORD("entry_password"),
        NOTIFCATION("entry_notif"),
        PREFERENCE("entry_preference"),
        FAQ("entry_faq"),
        RATE_US("entry_rate_us"),
        TERMS("entry_terms"),
        PRIVACY("entry_privacy"),
        DELETE("entry_delete"),
        DEBUG("entry_debug");

        public final String entryTypeStr;

        EntryTypeEnum(String s) {
            entryTypeStr = s;
        }

        public static EntryTypeEnum[] getAllEntryTypes() {
            // Lists all eleven constants in declaration order, the same order as values(), as a
            // new array on each call.
            return new EntryTypeEnum[]{CATEGORY,
                    EMAIL,
                    PASSWORD,
                    NOTIFCATION,
                    PREFERENCE,
                    FAQ,
                    RATE_US,
                    TERMS,
                    PRIVACY,
                    DELETE,
                    DEBUG
            };
        }
    }

    public static SettingEntryData parseSingleData(MyJson.MyJsonObject jsonObj) {
        try {

            EntryTypeEnum entryTypeEnum = SettingEntryData.findEntryTypeEnum(ParseJsonUtil.extractString("entry_type", jsonObj));
            String title = ParseJsonUtil.extractString("title", jsonObj);
            String linkUrl = ParseJsonUtil.extractString("link_url", jsonObj);

            return new SettingEntryData(entryTypeEnum, title, linkUrl);
        } catch (Exception e) {
            // Any failure, including an unknown type, yields null so parseDataList can skip the
            // row.
            return null;
        }

    }

    public static ArrayList<SettingEntryData> parseDataList(String key, MyJson.MyJsonObject parentJson) {
        ArrayList<SettingEntryData> returnList = new ArrayList<>();
        try {
            MyJson.MyJsonArray jsonArray = parentJson.getJsonArrayByKey(key);
            for (int qIdx = 0; qIdx < jsonArray.getLength(); qIdx++) {
                MyJson.MyJsonObject myJsonObject = jsonArray.getByIndex(qIdx);

                SettingEntryData settingEntryData = SettingEntryData.parseSingleData(myJsonObject);
                if (settingEntryData != null) {
                    returnList.add(settingEntryData);
                }

            }
        } catch (Exception e) {

            // leave returnList as is, just return it
        }
        return returnList;
    }

}

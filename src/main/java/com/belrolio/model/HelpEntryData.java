/*
 * Describes help and settings menu entries parsed from MyJson objects. Each entry carries an
 * EntryTypeEnum matched from its "entry_type" string, plus button text, page title and link.
 * parseDataList walks the array under a key and calls parseSingleData for each item. An unknown
 * type string makes findEntryType throw, parseSingleData turns that into null, and the list leaves
 * the entry out.
 */
package com.belrolio.model;

import com.belrolio.util.ParseJsonUtil;

import java.util.ArrayList;

public class HelpEntryData {

    /**
     * Each constant holds the exact string that must appear under "entry_type".
     */
    public enum EntryTypeEnum {
        EMAIL("entry_email"),
        PASSWORD("entry_password"),
        NOTIFCATION("entry_notif"),
        PREFERENCE("entry_preference"),
        FAQ("type_faq"),
        RATE_US("type_rate_us"),
        TERMS("type_terms"),
        PRIVACY("type_privacy"),
        DELETE("type_delete"),
        DEBUG("type_debug");

        public final String entryTypeStr;
        EntryTypeEnum(String entryTypeStr) {
            this.entryTypeStr = entryTypeStr;
        }
        /**
         * Returns a fresh array with all ten constants in declaration order. A constant added to
         * the enum must also be added here, or this list will silently leave it out.
         */
        public static EntryTypeEnum[] getAllEntryTypes() {
            return new EntryTypeEnum[] { EMAIL, PASSWORD, NOTIFCATION, PREFERENCE, FAQ, RATE_US, TERMS, PRIVACY, DELETE, DEBUG };
        }
    }

    public final EntryTypeEnum entryTypeEnum;
    public final String btnStr;
    public final String pageTitle;
    public final String linkUrl;

    public HelpEntryData(EntryTypeEnum entryTypeEnum,
                         String btnStr,
                         String pageTitle,
                         String linkUrl) {

        this.entryTypeEnum = entryTypeEnum;
        this.btnStr = btnStr;
        this.pageTitle = pageTitle;
        this.linkUrl = linkUrl;
    }

    /**
     * Linear scan with case-sensitive equals: "type_faq" gives FAQ, while "TYPE_FAQ" or a null
     * input matches nothing and throws.
     */
    public static EntryTypeEnum findEntryType(String entryTypeStr) {
        EntryTypeEnum ete = null;
        for (EntryTypeEnum each : EntryTypeEnum.values()) {
            if (each.entryTypeStr.equals(entryTypeStr)) {
                ete = each;
                break;
            }
        }
        if (ete == null) throw new RuntimeException("Unknown state " + entryTypeStr);
        return ete;
    }

    public static HelpEntryData parseSingleData(MyJson.MyJsonObject json) {
        try {
            String entry_type_str = ParseJsonUtil.extractString("entry_type", json);
            // The type is resolved before the other fields, so an unknown type ends parsing before
            // any other field is read.
            EntryTypeEnum entryTypeEnum = findEntryType(entry_type_str);
            String btn_str = ParseJsonUtil.extractString("btn_str", json);
            String page_title = ParseJsonUtil.extractString("page_title", json);
            String link_url = ParseJsonUtil.extractString("link_url", json);

            return new HelpEntryData(entryTypeEnum, btn_str, page_title, link_url);
        }
        catch (Exception ignore) {
            return null;
        }
    }

    /**
     * Any exception, including a missing key, ends the loop and keeps the entries already added.
     * The result may be partial or empty but is never null.
     */
    public static ArrayList<HelpEntryData> parseDataList(String key, MyJson.MyJsonObject json) {
        ArrayList<HelpEntryData> list = new ArrayList<HelpEntryData>();
        try {
            // iterate through ARRAY
            MyJson.MyJsonArray myJsonArray = json.getJsonArrayByKey(key);
            for (int i = 0; i < myJsonArray.getLength(); i++) {
                MyJson.MyJsonObject item = myJsonArray.getByIndex(i);
                HelpEntryData data = parseSingleData(item);
                if (data != null) list.add(data);
            }
        }
        catch (Exception ignore) {
        }
        return list;
    }
}

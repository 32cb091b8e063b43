/*
 * Reads the general_id, title and desc_1 strings of a card into an immutable holder.
 * parseSingleData returns null instead of throwing when any extraction fails, so callers must
 * check for null.
 */
package com.belrolio.model;

import com.belrolio.model.MyJson.MyJsonObject;
import com.belrolio.util.ParseJsonUtil;

/**
 * The MyChips card of the play-with-app category (general_id "entry_type_mychips").
 */
public class MyChipsData {
    public final String generalId;
    public final String title;
    public final String desc1;

    public MyChipsData(String generalId, String title, String desc1) {
        this.generalId = generalId;
        this.title = title;
        this.desc1 = desc1;
    }

    public static MyChipsData parseSingleData(MyJsonObject jsonObj) {
        try {
            String generalId = ParseJsonUtil.extractString("general_id", jsonObj);
            String title = ParseJsonUtil.extractString("title", jsonObj);
            String desc1 = ParseJsonUtil.extractString("desc_1", jsonObj);
            return new MyChipsData(generalId, title, desc1);
        } catch (Exception e) {
            // Any failed field discards the whole card rather than keeping a partly filled one.
            return null;
        }
    }
}

/*
 * Parses one playtime card from JSON: an entry state, a general id, a title, a first description
 * and a nested intro dialog. The keyed parseSingleData looks up the child object and passes it to
 * the object parser. The object parser resolves entry_state through findEntryStateeEnum and hands
 * the dialog to PlaytimeDialogData. It turns any exception into null, and PlayWithAppSdkData
 * treats that null as no card.
 */
package com.belrolio.model;

import com.belrolio.model.MyJson.MyJsonObject;
import com.belrolio.util.ParseJsonUtil;

public class PlaytimeCardData {

    /**
     * Null when entry_state is absent or matches none of the EntryStateEnum strings.
     */
    public final EntryStateEnum entryStateEnum;
    public final String generalId;
    public final String title;
    public final String desc1;

    public final PlaytimeDialogData ptIntroDialogData;


    /**
     * getJsonObjectByKey runs outside the try, so anything it throws reaches the caller instead of yielding
     * null.
     */
    public static PlaytimeCardData parseSingleData(String topLevelField, MyJsonObject topMyJson) {
        MyJsonObject jsonObj = topMyJson.getJsonObjectByKey(topLevelField);
        return parseSingleData(jsonObj);
    }

    public static PlaytimeCardData parseSingleData(MyJsonObject jsonObj) {

        try {
            String entryStateStr = ParseJsonUtil.extractString("entry_state", jsonObj);
            // An unknown state does not reject the card; only a thrown exception does.
            EntryStateEnum entryStateEnum = findEntryStateeEnum(entryStateStr);

            String generalId = ParseJsonUtil.extractString("general_id", jsonObj);

            String title = ParseJsonUtil.extractString("title", jsonObj);
            String desc1 = ParseJsonUtil.extractString("desc_1", jsonObj);


            // Read from the nested playtime_dialog_data_intro object. If that parser throws, the
            // whole card becomes null.
            PlaytimeDialogData ptIntroDialogData = PlaytimeDialogData.parseSingleData("playtime_dialog_data_intro", jsonObj);

            return new PlaytimeCardData(entryStateEnum, generalId, title, desc1, ptIntroDialogData);
        } catch (Exception e) {
            return null;
        }
    }


    public PlaytimeCardData(EntryStateEnum entryStateEnum, String generalId, String title, String desc1,
                             PlaytimeDialogData ptIntroDialogData) {
        this.entryStateEnum = entryStateEnum;
        this.generalId = generalId;
        this.title = title;
        this.desc1 = desc1;

        this.ptIntroDialogData = ptIntroDialogData;
    }


    /**
     * A null input and an unmatched string both return null. For example, "default_play_now"
     * returns DEFAULT_PLAY_NOW.
     */
    public static EntryStateEnum findEntryStateeEnum(String entryStateStr) {
        EntryStateEnum returnEntry = null;
        if (entryStateStr != null) {
            for (EntryStateEnum eT : EntryStateEnum.values()) {
                if (eT.entryStateStr.equals(entryStateStr)) {
                    returnEntry = eT;
                    break;
                }
            }
        }
        return returnEntry;
    }


    // "entry_state"
    public enum EntryStateEnum {
        READY_TO_GET_SCRATCHER("ready_to_get_scratcher_checkin"),
        COUNTDOWN_INPROGRESS("countdown_checkin_inprogress"),
        NOT_READY_NEED_TO_COMPLETE_OFFER("not_ready_no_offer_completed"),
        DEFAULT_PLAY_NOW("default_play_now");

        public final String entryStateStr;

        private EntryStateEnum(String entryStateStr) {
            this.entryStateStr = entryStateStr;
        }

        /**
         * Builds a new array on each call, in declaration order.
         */
        public static EntryStateEnum[] getAllStates() {
            return new EntryStateEnum[]{READY_TO_GET_SCRATCHER, COUNTDOWN_INPROGRESS,
                    NOT_READY_NEED_TO_COMPLETE_OFFER, DEFAULT_PLAY_NOW};
        }

    }


}

/*
 * Holds one of two SDK card payloads, a PlaytimeCardData or the second payload type, behind a
 * single class. parseSingleData picks the payload parser from the general_id string. The getters
 * read generalId, title and desc1 from whichever payload is set, so a list of these can be shown
 * without checking the kind. Each constructor clears both fields before storing its argument.
 */
package com.belrolio.model;

import com.belrolio.model.MyJson.MyJsonObject;
import com.belrolio.util.ParseJsonUtil;

/**
 * Mixed container for objects where it means playing with an app SDK,
 * such as Adjoe or MyChips.
 */
public class PlayWithAppSdkData {
    public PlaytimeCardData mAdjoePlaytimeData;
    public MyChipsData mMyChipsData;


    public PlayWithAppSdkData(PlaytimeCardData ptData) {
        clearFields();
        mAdjoePlaytimeData = ptData;
    }


    public PlayWithAppSdkData(MyChipsData myChipsData) {
        clearFields();
        mMyChipsData = myChipsData;
    }


    public static PlayWithAppSdkData parseSingleData(MyJsonObject jsonObj) {
        try {
            String generalId = ParseJsonUtil.extractString("general_id", jsonObj);


            // A missing general_id makes this equals call throw, and the catch turns that into
            // null. An id matching neither branch, or a payload parser that returns null, also
            // yields null.
            if (generalId.equals("entry_type_adjoe")) {
                PlaytimeCardData ptData = PlaytimeCardData.parseSingleData(jsonObj);
                if (ptData != null) {
                    return new PlayWithAppSdkData(ptData);
                }
            } else if (generalId.equals("entry_type_mychips")) {
                MyChipsData myChipsData = MyChipsData.parseSingleData(jsonObj);
                if (myChipsData != null) {
                    return new PlayWithAppSdkData(myChipsData);
                }
            }

        } catch (Exception e) {
        }
        return null;
    }


    /**
     * Declared final so the constructors can call it without reaching an override. It leaves both
     * payload fields null until one is assigned.
     */
    public final void clearFields() {
        mAdjoePlaytimeData = null;
        mMyChipsData = null;
    }


    /**
     * Prefers the playtime payload when it is set, then the second payload. Returns null when
     * neither is set, and the other getters follow the same order.
     */
    public String getGeneralId() {
        if (mAdjoePlaytimeData != null) {
            return mAdjoePlaytimeData.generalId;
        }
        if (mMyChipsData != null) {
            return mMyChipsData.generalId;
        }
        return null;
    }

    public String getTitle() {
        if (mAdjoePlaytimeData != null) {
            return mAdjoePlaytimeData.title;
        }
        if (mMyChipsData != null) {
            return mMyChipsData.title;
        }
        return null;
    }

    public String getDesc1() {
        if (mAdjoePlaytimeData != null) {
            return mAdjoePlaytimeData.desc1;
        }
        if (mMyChipsData != null) {
            return mMyChipsData.desc1;
        }
        return null;
    }


}

package com.belrolio.model;

import com.belrolio.util.ParseJsonUtil;

/**
 * Bonus page entry for a general SDK (videos, in-market, fyber, ...), picked by generalId.
 * entryState is "video_ready_yes" when a video may be watched. inMarketDialogData and
 * fyberDialogData are only sent for their own entry types and are null otherwise.
 */
public class GeneralTypeCoreData {
    public final String generalId;
    public final String title;
    public final String desc1;
    public final String generalJsonDataStr;
    public final String entryState;
    public final InMarketDialogData inMarketDialogData;
    public final PlaytimeDialogData fyberDialogData;

    public GeneralTypeCoreData(String generalId, String title, String desc1, String generalJsonDataStr,
                               String entryState, InMarketDialogData inMarketDialogData,
                               PlaytimeDialogData fyberDialogData) {
        this.generalId = generalId;
        this.title = title;
        this.desc1 = desc1;
        this.generalJsonDataStr = generalJsonDataStr;
        this.entryState = entryState;
        this.inMarketDialogData = inMarketDialogData;
        this.fyberDialogData = fyberDialogData;
    }

    /**
     * Returns null if any field extraction throws, and BonusPageData then skips the entry.
     */
    public static GeneralTypeCoreData parseSingleData(MyJson.MyJsonObject jsonObj) {
        try {
            String generalId = ParseJsonUtil.extractString("general_id", jsonObj);
            String title = ParseJsonUtil.extractString("title", jsonObj);
            String desc1 = ParseJsonUtil.extractString("desc_1", jsonObj);
            String generalJsonDataStr = ParseJsonUtil.extractString("general_json_data_str", jsonObj);
            String entryState = ParseJsonUtil.extractString("entry_state", jsonObj);
            InMarketDialogData inMarketDialogData = InMarketDialogData.parseSingleData("in_market_dialog_data", jsonObj);
            PlaytimeDialogData fyberDialogData = PlaytimeDialogData.parseSingleData("fyber_dialog_data", jsonObj);
            return new GeneralTypeCoreData(generalId, title, desc1, generalJsonDataStr, entryState,
                    inMarketDialogData, fyberDialogData);
        } catch (Exception e) {
            return null;
        }
    }
}

package com.belrolio.model;

/**
 * The user's reward level stats shown on the home list: progress toward the preferred gift card.
 */
public class ProfileRewardLevelStatData {
    public final GiftCardProgressData giftCardProgressData;

    public ProfileRewardLevelStatData(GiftCardProgressData giftCardProgressData) {
        this.giftCardProgressData = giftCardProgressData;
    }

    /**
     * Returns null for null input (the key was absent) or when gift_card_progress_data is missing
     * or fails to parse, so a non-null result always has giftCardProgressData.
     */
    public static ProfileRewardLevelStatData parseSingleData(MyJson.MyJsonObject jsonObj) {
        if (jsonObj == null) {
            return null;
        }
        GiftCardProgressData giftCardProgressData = GiftCardProgressData.parseSingleData("gift_card_progress_data", jsonObj);
        if (giftCardProgressData == null) {
            return null;
        }
        return new ProfileRewardLevelStatData(giftCardProgressData);
    }
}

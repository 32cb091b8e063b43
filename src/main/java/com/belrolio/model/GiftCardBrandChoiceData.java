/*
 * Groups the gift card choices of one brand. The brand type, icon and popular flag are read from
 * the first card, so those getters need at least one card added. The name and points range are
 * computed over the whole list by GiftCardUtil.
 */
package com.belrolio.model;

import android.content.Context;

import com.belrolio.util.GiftCardUtil;

import java.util.ArrayList;

public class GiftCardBrandChoiceData {
    /**
     * Declared as a raw ArrayList, so the getters cast each element back to GiftCardChoiceData.
     */
    public ArrayList giftCards = new ArrayList<GiftCardChoiceData>();

    public void addGiftCard(GiftCardChoiceData aGiftCard) {
        giftCards.add(aGiftCard);
    }

    public String getBrandTrypeStr() {
        return ((GiftCardChoiceData)giftCards.get(0)).brandType;
    }

    public GiftCardChoiceData getGiftCard(int index) {
        return (GiftCardChoiceData)giftCards.get(index);
    }

    public ArrayList<com.belrolio.model.GiftCardChoiceData> getGiftCardList() {
        return giftCards;
    }

    public String getIconUrl() {
        return ((GiftCardChoiceData)giftCards.get(0)).iconUrl;
    }

    public boolean getIsPopular() {
        return ((GiftCardChoiceData)giftCards.get(0)).isPopular;
    }

    public String getName() {
        return GiftCardUtil.getName(giftCards);
    }

    public String getPointsRange(Context ctx) {
        return GiftCardUtil.getPointsRange(ctx, giftCards);
    }
}

package com.belrolio.util;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.belrolio.model.GiftCardChoiceData;

import java.util.ArrayList;

/**
 * Texts and denomination buttons for one brand's cards. The cards come in ascending point order.
 */
public class GiftCardUtil {

    private GiftCardUtil() {}

    public static String getName(ArrayList giftCards) {
        return ((GiftCardChoiceData) giftCards.get(0)).name;
    }

    /**
     * Lowest to highest cost, e.g. "500 pts - 2500 pts"; one card gives "500 pts", none "-".
     */
    public static String getPointsRange(Context context, ArrayList giftCards) {
        if (giftCards.size() > 1) {
            int low = ((GiftCardChoiceData) giftCards.get(0)).pointVal;
            int high = ((GiftCardChoiceData) giftCards.get(giftCards.size() - 1)).pointVal;
            return low + " pts - " + high + " pts";
        } else if (giftCards.size() == 1) {
            return ((GiftCardChoiceData) giftCards.get(0)).pointVal + " pts";
        }
        return "-";
    }

    /**
     * Makes the container hold one entry per card: missing entries are inflated from layoutId,
     * spare ones the layout already holds are hidden (INVISIBLE, so they keep their space).
     */
    public static void addDenomButtons(int layoutId, ArrayList cardList, LinearLayout container,
                                       LayoutInflater inflater, Resources resources) {
        int containerSize = container.getChildCount();
        int listSize = cardList.size();
        for (int i = 0; i < Math.min(listSize, containerSize); ++i) {
            container.getChildAt(i).setVisibility(View.VISIBLE);
        }
        if (listSize < containerSize) {
            for (int i = containerSize - 1; i >= listSize; --i) {
                container.getChildAt(i).setVisibility(View.INVISIBLE);
            }
        } else {
            int spacingId = resources.getIdentifier("spacing_xsmall", "dimen", container.getContext().getPackageName());
            int leftMargin = spacingId != 0 ? (int) resources.getDimension(spacingId) : 0;
            for (int i = containerSize; i < listSize; ++i) {
                View denomView = inflater.inflate(layoutId, container, false);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(leftMargin, 0, 0, 0);
                container.addView(denomView, params);
            }
        }
    }
}

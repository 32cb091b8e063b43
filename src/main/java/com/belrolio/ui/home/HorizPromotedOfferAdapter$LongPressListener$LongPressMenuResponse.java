package com.belrolio.ui.home;

import com.belrolio.utils_dialog.LongPressMenuDialogUtil;
import com.belrolio.utils_dialog.OfferConfirmDialogUtil;

/**
 * Dispatches the chosen menu entry by its id. Ids other than the two handled here are ignored.
 */
public class HorizPromotedOfferAdapter$LongPressListener$LongPressMenuResponse implements LongPressMenuDialogUtil.IResponse {
    public final HorizPromotedOfferAdapter$LongPressListener longPressListener;

    public HorizPromotedOfferAdapter$LongPressListener$LongPressMenuResponse(HorizPromotedOfferAdapter$LongPressListener longPressListener) {
        this.longPressListener = longPressListener;
    }
    @Override
    public void onClick(LongPressMenuDialogUtil.MenuChoiceData data) {
        // equals is called on entryId, so a null entryId throws NullPointerException.
        if (data.entryId.equals("shared_id")) {
            OfferConfirmDialogUtil.handleShare(longPressListener.offer, null, longPressListener.context);
        } else if (data.entryId.equals("remove_offer_id")) {
            // The removal callback is passed along so that a successful removal reaches the
            // adapter's IClickResponse.
            OfferConfirmDialogUtil.handleOfferRemove(longPressListener.offer, null, longPressListener.context,
                    new HorizPromotedOfferAdapter$LongPressListener$LongPressMenuResponse$RemoveOfferResponse(this));
        }
    }
}

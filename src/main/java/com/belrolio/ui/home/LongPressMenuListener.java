/*
 * Acts on the entry chosen from the long-press menu that OfferLongPressListener opens: sharing
 * hands the offer to the share handler, and removal asks for confirmation, after which
 * RemoveOfferResponse removes the row.
 */
package com.belrolio.ui.home;

import com.belrolio.utils_dialog.LongPressMenuDialogUtil;
import com.belrolio.utils_dialog.OfferConfirmDialogUtil;

public class LongPressMenuListener implements LongPressMenuDialogUtil.IResponse {
    public final OfferLongPressListener outer;

    public LongPressMenuListener(OfferLongPressListener outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(LongPressMenuDialogUtil.MenuChoiceData menuChoiceData) {

        // Entry ids other than these two leave the menu choice without effect.
        if (menuChoiceData.entryId.equals("shared_id")) {
            // Share to other social media platforms.
            OfferConfirmDialogUtil.handleShare(outer.offer, null, outer.activity);
        } else if (menuChoiceData.entryId.equals("remove_offer_id")) {
            // Remove offer from being display
            OfferConfirmDialogUtil.handleOfferRemove(outer.offer, null, outer.activity, new RemoveOfferResponse(this));
        }
    }
}

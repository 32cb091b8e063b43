/*
 * Completes a removal confirmed from the long-press menu by calling HomeAdapter.removeOffer with
 * REGULAR layout, reaching the adapter, offer and context through two outer links.
 */
package com.belrolio.ui.home;

import com.belrolio.utils_dialog.OfferConfirmDialogUtil;

public class RemoveOfferResponse implements OfferConfirmDialogUtil.IRemoveResponse {
    public final LongPressMenuListener outer;

    public RemoveOfferResponse(LongPressMenuListener outer) {
        this.outer = outer;
    }

    @Override
    public void onSuccessRemove() {
        HomeAdapter.OfferLayout offerLayout = HomeAdapter.OfferLayout.REGULAR;
        outer.outer.homeAdapter.removeOffer(outer.outer.offer, offerLayout, outer.outer.context);
    }
}

package com.belrolio.ui.home;

import com.belrolio.utils_dialog.OfferConfirmDialogUtil;

/**
 * Forwards a confirmed removal to the adapter's click response. The adapter's own list is not
 * changed here.
 */
public class HorizPromotedOfferAdapter$LongPressListener$LongPressMenuResponse$RemoveOfferResponse implements OfferConfirmDialogUtil.IRemoveResponse {
    public final HorizPromotedOfferAdapter$LongPressListener$LongPressMenuResponse longPressMenuResponse;

    public HorizPromotedOfferAdapter$LongPressListener$LongPressMenuResponse$RemoveOfferResponse(HorizPromotedOfferAdapter$LongPressListener$LongPressMenuResponse longPressMenuResponse) {
        this.longPressMenuResponse = longPressMenuResponse;
    }
    @Override
    public void onSuccessRemove() {
        HorizPromotedOfferAdapter.getClickResponse(longPressMenuResponse.longPressListener.adapter)
                .onSuccessRemove(longPressMenuResponse.longPressListener.offer);
    }
}

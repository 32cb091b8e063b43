package com.belrolio.ui.home;

import com.belrolio.core.LibDefines;
import com.belrolio.http_request.PrecheckOfferClickRequest;
import com.belrolio.model.OfferData;
import com.belrolio.utils_dialog.OfferConfirmDialogUtil;

/**
 * Runs once the user confirms the suggested offer in the popup.
 */
public class HorizSuggestedOfferAdapter$SuggestedClickListener$SuggestedClickResponse implements OfferConfirmDialogUtil.IOfferResponse {
    public final HorizSuggestedOfferAdapter$SuggestedClickListener listener;

    public HorizSuggestedOfferAdapter$SuggestedClickListener$SuggestedClickResponse(HorizSuggestedOfferAdapter$SuggestedClickListener listener) {
        this.listener = listener;
    }
    @Override
    public void onClick() {
        OfferData offer = listener.offer;
        // The response callback gets the adapter's context for navigation, dialogs and the loader.
        // The request gets the context captured by the listener.
        PrecheckOfferClickRequest.IRequestResponse requestResponse = HorizSuggestedOfferAdapter.createRequestResponse(offer,
                HorizSuggestedOfferAdapter.getContext(listener.adapter));
        // The click is tagged with source SUGGESTED_OFFER.
        PrecheckOfferClickRequest.startPrecheckOffer(offer, null, LibDefines.ClickSource.SUGGESTED_OFFER,
                listener.context, requestResponse);
    }
}

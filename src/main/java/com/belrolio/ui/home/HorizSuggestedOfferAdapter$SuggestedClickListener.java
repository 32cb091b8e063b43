package com.belrolio.ui.home;

import android.content.Context;
import android.view.View;

import com.belrolio.model.OfferData;
import com.belrolio.utils_dialog.OfferConfirmDialogUtil;

/**
 * Click handler that shows the confirm popup for the captured offer. Confirmation continues in
 * SuggestedClickResponse.
 */
public class HorizSuggestedOfferAdapter$SuggestedClickListener implements View.OnClickListener {

    public final HorizSuggestedOfferAdapter adapter;
    public final OfferData offer;
    public final Context context;

    public HorizSuggestedOfferAdapter$SuggestedClickListener(HorizSuggestedOfferAdapter adapter, OfferData offerData, Context context) {
        this.adapter = adapter;
        this.offer = offerData;
        this.context = context;
    }
    @Override
    public void onClick(View view) {
        OfferConfirmDialogUtil.IOfferResponse offerClickResponse = new HorizSuggestedOfferAdapter$SuggestedClickListener$SuggestedClickResponse(this);
        // The response object keeps this listener, so the offer and context captured at bind time
        // are available after confirmation.
        OfferConfirmDialogUtil.showOfferSelectPopup(offer, context, false, offerClickResponse, null);
    }
}

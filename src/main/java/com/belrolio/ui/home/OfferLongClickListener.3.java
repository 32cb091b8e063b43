package com.belrolio.ui.home;

import android.content.Context;
import android.view.View;

import com.belrolio.model.OfferData;
import com.belrolio.utils_dialog.LongPressMenuDialogUtil;

/**
 * Handles long-press actions on offers
 */
public class OfferLongClickListener implements View.OnLongClickListener {
    /**
     * Kept so the menu and remove listeners further down the chain can reach the offer, context
     * and adapter.
     */
    public final OfferData offerData;
    public final Context context;
    public final HorizTaggedOfferSectionAdapter adapter;

    public OfferLongClickListener(HorizTaggedOfferSectionAdapter adapter, Context context, OfferData offer) {
        this.adapter = adapter;
        this.context = context;
        this.offerData = offer;
    }

    @Override
    public boolean onLongClick(View view) {
        LongPressMenuDialogUtil.showMenuOffer(context, new MenuChoiceListener(this));
        // Returning true consumes the long press, so no normal click follows.
        return true;
    }

}

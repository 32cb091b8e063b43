package com.belrolio.ui.home;

import android.content.Context;
import android.view.View;

import com.belrolio.model.KarmaTimeData;
import com.belrolio.model.OfferData;
import com.belrolio.utils_dialog.LongPressMenuDialogUtil;

/**
 * Opens the long-press menu for one card and keeps that position's data for the menu actions.
 * Either item may be null.
 */
public class OfferLongClickListener implements View.OnLongClickListener {
    public final Context context;
    public final OfferData offerData;
    public final KarmaTimeData karmaTimeData;
    public final HorizKarmaTimeOfferAdapter adapter;

    public OfferLongClickListener(final HorizKarmaTimeOfferAdapter adapter, Context context, OfferData offerData, KarmaTimeData karmaTimeData) {
        this.adapter = adapter;
        this.context = context;
        this.offerData = offerData;
        this.karmaTimeData = karmaTimeData;
    }

    @Override
    public boolean onLongClick(final View v) {
        LongPressMenuDialogUtil.showMenuOffer(context, new LongPressMenuResponse(this));
        // Returning true consumes the long press, so the card's click listener does not also fire.
        return true;
    }
}

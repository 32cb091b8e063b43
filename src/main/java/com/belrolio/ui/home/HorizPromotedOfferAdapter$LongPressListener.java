package com.belrolio.ui.home;

import android.content.Context;
import android.view.View;

import com.belrolio.model.OfferData;
import com.belrolio.utils_dialog.LongPressMenuDialogUtil;

/**
 * Long-press handler that keeps the adapter, context and offer captured at bind time, and shows
 * the offer menu.
 */
public class HorizPromotedOfferAdapter$LongPressListener implements View.OnLongClickListener {

    public final HorizPromotedOfferAdapter adapter;
    public final Context context;
    public final OfferData offer;

    public HorizPromotedOfferAdapter$LongPressListener(HorizPromotedOfferAdapter adapter, Context context, OfferData offer) {
        this.adapter = adapter;
        this.context = context;
        this.offer = offer;
    }

    @Override
    public boolean onLongClick(View view) {
        HorizPromotedOfferAdapter$LongPressListener$LongPressMenuResponse menuResponse = new HorizPromotedOfferAdapter$LongPressListener$LongPressMenuResponse(this);
        LongPressMenuDialogUtil.showMenuOffer(context, menuResponse );

        // Returning true consumes the long press, so the regular click listener does not also
        // fire.
        return true; // prevent further processing
    }
}

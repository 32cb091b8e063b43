/*
 * Opens an options menu when a regular offer row is long-pressed; the adapter, activity, offer and
 * context kept here are read by LongPressMenuListener and RemoveOfferResponse through their outer
 * fields.
 */
package com.belrolio.ui.home;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.belrolio.model.OfferData;
import com.belrolio.utils_dialog.LongPressMenuDialogUtil;

public class OfferLongPressListener implements View.OnLongClickListener {
    public final HomeAdapter homeAdapter;
    public final Activity activity;
    public final OfferData offer;
    public final Context context;

    public OfferLongPressListener(HomeAdapter homeAdapter, Activity activity, OfferData offer, Context context) {
        this.homeAdapter = homeAdapter;
        this.activity = activity;
        this.offer = offer;
        this.context = context;
    }

    @Override
    public boolean onLongClick(View view) {
        // A new menu listener per long press carries this listener, and with it the offer, into
        // the menu callback.
        LongPressMenuDialogUtil.showMenuOffer(activity, new LongPressMenuListener(this));

        // Return true so the main click listener is not triggered.
        return true;
    }
}

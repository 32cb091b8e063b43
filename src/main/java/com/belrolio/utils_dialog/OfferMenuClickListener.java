/*
 * Handles taps on the offer-detail menu button. It holds the offer, context, sheet dialog and
 * removal callback, and on each tap shows the offer menu with an OfferMenuItemListener.
 */
package com.belrolio.utils_dialog;

import android.content.Context;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.belrolio.model.OfferData;
import com.belrolio.util.OfferMenuUtil;

public class OfferMenuClickListener implements View.OnClickListener{
    public final OfferData data;
    public final Context context;
    public final BottomSheetDialog dialog;
    public final KarmaTimeConfirmDialogUtil.IRemoveResponse response;

    public OfferMenuClickListener(OfferData data,
                                  Context context,
                                  BottomSheetDialog dialog,
                                  KarmaTimeConfirmDialogUtil.IRemoveResponse response){
        this.data = data;
        this.context = context;
        this.dialog = dialog;
        this.response = response;
    }

    @Override
    public void onClick(View v) {
        // A new item listener is made for each tap and given this object, so it can reach the
        // dialog, offer and callback.
        OfferMenuItemListener listener = new OfferMenuItemListener(this);
        OfferMenuUtil.showMenuChoices(data, context, v, listener);
    }
}

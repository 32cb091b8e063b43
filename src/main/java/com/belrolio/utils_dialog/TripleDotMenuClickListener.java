/*
 * Opens the offer overflow menu when its icon is tapped. It keeps the offer, context, open sheet
 * dialog and remove callback in public final fields; MenuItemSelectListener reads them back,
 * closing that dialog and passing the rest on when a share or remove choice is made.
 */
package com.belrolio.utils_dialog;

import android.content.Context;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.belrolio.model.OfferData;
import com.belrolio.util.OfferMenuUtil;

public class TripleDotMenuClickListener implements View.OnClickListener{

    public final OfferData offerData;
    public final Context context;
    public final BottomSheetDialog dialog;

    public final OfferConfirmDialogUtil.IRemoveResponse removeResponse;

    public TripleDotMenuClickListener(
            final OfferData offerData,
            final Context context,
            final BottomSheetDialog dialog,
            final OfferConfirmDialogUtil.IRemoveResponse removeResponse
    ){
        this.offerData = offerData;
        this.context = context;
        this.dialog = dialog;
        this.removeResponse = removeResponse;
    }

    @Override
    public void onClick(View view) {
        // The tapped view is passed as the menu's anchor, and a new selection listener is made for
        // each tap, pointing back at this object's fields.
        OfferMenuUtil.showMenuChoices(this.offerData, this.context, view, new MenuItemSelectListener(this));
    }
}

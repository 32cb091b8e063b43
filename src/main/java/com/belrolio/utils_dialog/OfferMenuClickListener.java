package com.belrolio.utils_dialog;

import android.content.Context;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.belrolio.model.OfferData;
import com.belrolio.util.OfferMenuUtil;

/**
 * Keeps the offer, context, sheet and removal callback needed when a menu item is picked. A new
 * item listener is built for each tap.
 */
public class OfferMenuClickListener implements View.OnClickListener{
    public final OfferData data;
    public final Context context;
    public final BottomSheetDialog dialog;
    public final KarmaTimeConfirmDialogUtil.IRemoveResponse response;

    public OfferMenuClickListener(OfferData data1,
                                  Context context1,
                                  BottomSheetDialog dialog1,
                                  KarmaTimeConfirmDialogUtil.IRemoveResponse response1){
        this.data = data1;
        this.context = context1;
        this.dialog = dialog1;
        this.response = response1;
    }

    @Override
    public void onClick(View v) {
        OfferMenuItemListener listener = new OfferMenuItemListener(this);
        OfferMenuUtil.showMenuChoices(data, context, v, listener);
    }
}

/*
 * Shows the generic two-button dialog with the localized remove title and message. On the positive
 * choice it calls onClickConfirm with the offer object captured by the lambda.
 */
package com.belrolio.utils_dialog;

import android.content.Context;

import com.belrolio.R;
import com.belrolio.model.InProgressOfferData;
import com.belrolio.util.LocStringUtil;

/**
 * Confirms removing an in-progress offer. Only OK reaches the response, with the same offer.
 */
public class OfferRemoveDialogUtil {

    public interface IRemoveDialogResponse {
        void onClickConfirm(InProgressOfferData inProgressOfferData);
    }

    private OfferRemoveDialogUtil() {
    }

    public static void showConfirmRemoveOfferDialog(final InProgressOfferData inProgressOfferData, Context context,
                                                    final IRemoveDialogResponse response) {
        DialogUtil.showGenericAlertDialog2(
                LocStringUtil.getLocString(R.string.offer_confirm_remove_offer_title, context),
                LocStringUtil.getLocString(R.string.offer_confirm_remove_offer_msg, context), context,
                (alertDialog, responseType) -> {
                    // Only POSITIVE passes this check, and the listener then gets the same
                    // InProgressOfferData reference it was given, not a fresh object.
                    if (responseType == DialogUtil.ResponseType.POSITIVE) {
                        response.onClickConfirm(inProgressOfferData);
                    }
                });
    }
}

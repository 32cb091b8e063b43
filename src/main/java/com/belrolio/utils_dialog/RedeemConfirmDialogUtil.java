/*
 * Builds the confirm message from the card title, adding the points detail on a second line when
 * present. It maps the generic two-button callback to a boolean.
 */
package com.belrolio.utils_dialog;

import androidx.fragment.app.FragmentActivity;

import com.belrolio.R;
import com.belrolio.model.GiftCardChoiceData;
import com.belrolio.util.LocStringUtil;

/**
 * Asks the user to confirm redeeming the chosen card. OK reports true, Cancel false; Back reports
 * nothing.
 */
public class RedeemConfirmDialogUtil {

    public interface IConfirmResponseStandard {
        void onClickConfirm(boolean isConfirmed);
    }

    private RedeemConfirmDialogUtil() {
    }

    public static void showConfirmRedeemStandard(GiftCardChoiceData cardData, final IConfirmResponseStandard response,
                                                 FragmentActivity activity) {
        // For example, "Card A" with detail "500 pts" gives "Card A\n500 pts". Without a detail,
        // only the title shows.
        String msg = cardData.detailPointsStr != null ? cardData.cardTitle + "\n" + cardData.detailPointsStr : cardData.cardTitle;
        // Any callback other than POSITIVE maps to false, so every non-positive response type is
        // reported as a decline.
        DialogUtil.showGenericAlertDialog2(LocStringUtil.getLocString(R.string.rewards_redeem_confirm_title, activity), msg, activity,
                (alertDialog, responseType) -> response.onClickConfirm(responseType == DialogUtil.ResponseType.POSITIVE));
    }
}

/*
 * Turns a choice from the offer's overflow menu into an action. SHARE and OFFER_REMOVE both close
 * the detail sheet and then hand off to OfferConfirmDialogUtil, using the offer, context and
 * remove callback that the TripleDotMenuClickListener holds; any other item is ignored.
 */
package com.belrolio.utils_dialog;

import com.belrolio.util.OfferMenuUtil;

public class MenuItemSelectListener implements OfferMenuUtil.IResponse {


    public final TripleDotMenuClickListener clickListener;

    public MenuItemSelectListener(TripleDotMenuClickListener clickListener){
        this.clickListener = clickListener;
    }

    @Override
    public void onSelectItem(OfferMenuUtil.ItemEnum selectedItem) {
        if (selectedItem == OfferMenuUtil.ItemEnum.SHARE) {
            this.clickListener.dialog.dismiss();

            OfferConfirmDialogUtil.handleShare(
                    this.clickListener.offerData,
                    null,
                    this.clickListener.context
            );
        }
        else if (selectedItem == OfferMenuUtil.ItemEnum.OFFER_REMOVE) {
            this.clickListener.dialog.dismiss();

            OfferConfirmDialogUtil.handleOfferRemove(
                    this.clickListener.offerData,
                    null,
                    this.clickListener.context,
                    this.clickListener.removeResponse
            );
        }
    }
}

/*
 * Acts on a chosen offer menu item: for share or remove it dismisses the detail sheet first, then
 * runs the matching flow with the fields of the click listener it was built from. Any other item
 * is ignored.
 */
package com.belrolio.utils_dialog;

import com.belrolio.util.OfferMenuUtil;

public class OfferMenuItemListener implements OfferMenuUtil.IResponse{
    public final OfferMenuClickListener clickListener;

    public OfferMenuItemListener(OfferMenuClickListener clickListener){
        this.clickListener = clickListener;
    }

    @Override
    public void onSelectItem(OfferMenuUtil.ItemEnum item) {
        if(item == OfferMenuUtil.ItemEnum.SHARE){
            clickListener.dialog.dismiss();
            KarmaTimeConfirmDialogUtil.handleShare(clickListener.data, clickListener.context);
        } else if(item == OfferMenuUtil.ItemEnum.OFFER_REMOVE){
            clickListener.dialog.dismiss();
            KarmaTimeConfirmDialogUtil.handleOfferRemove(clickListener.data, clickListener.context, clickListener.response);
        }
    }
}

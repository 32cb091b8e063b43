/*
 * Carries out the choice made in an offer's long-press menu: "shared_id" starts sharing and
 * "remove_offer_id" opens the remove confirmation with a RemoveConfirmListener built on this
 * object; any other id does nothing. The offer and context come from the OfferLongClickListener
 * given to the constructor.
 */
package com.belrolio.ui.home;

import com.belrolio.ui.home.HorizTaggedOfferSectionAdapter.OfferLongClickListener;
import com.belrolio.utils_dialog.LongPressMenuDialogUtil;
import com.belrolio.utils_dialog.OfferConfirmDialogUtil;

public class MenuChoiceListener implements LongPressMenuDialogUtil.IResponse {
    public final OfferLongClickListener offerListener;
    public MenuChoiceListener(OfferLongClickListener longClickListener){
        this.offerListener = longClickListener;
    }

    @Override
    public void onClick(LongPressMenuDialogUtil.MenuChoiceData menuChoice) {
        if(menuChoice.entryId.equals("shared_id")){
            OfferConfirmDialogUtil.handleShare(offerListener.offerData, null, offerListener.context);
        }else if(menuChoice.entryId.equals("remove_offer_id")){
            OfferConfirmDialogUtil.handleOfferRemove(offerListener.offerData, null, offerListener.context, new RemoveConfirmListener(this));
        }
    }
}

/*
 * Routes a long-press menu choice to InProgMenuUtil by the choice's entryId, for missing rewards,
 * share or removal, using the offer and context held by the originating listener.
 */
package com.belrolio.ui.entry_view_util;

import com.belrolio.util.InProgMenuUtil;
import com.belrolio.utils_dialog.LongPressMenuDialogUtil;

public class LongPressMenuResponse implements LongPressMenuDialogUtil.IResponse {
    public final InProgLongClickListener listener;

    public LongPressMenuResponse(InProgLongClickListener listener){
        this.listener = listener;
    }


    @Override
    public void onClick(LongPressMenuDialogUtil.MenuChoiceData menuChoiceData) {
        // Ids other than these three are ignored. Removal gets a RemoveOfferResponse, so that
        // success can travel back through this object to the row's responder.
        if(menuChoiceData.entryId.equals("missing_rewards_id")){
            InProgMenuUtil.handleMissingRewards(listener.offer, listener.context, null);
        } else if (menuChoiceData.entryId.equals("shared_id")) {
            InProgMenuUtil.handleShare(listener.offer, listener.context);
        } else if (menuChoiceData.entryId.equals("remove_inprog_offer_id")) {
            InProgMenuUtil.handleInProgOfferRemove(listener.offer, listener.context,
                    new RemoveOfferResponse(this));
        }
    }

}

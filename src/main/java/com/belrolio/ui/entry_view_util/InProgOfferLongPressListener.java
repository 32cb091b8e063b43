/*
 * Shows a long-press menu for an in-progress offer entry and sends the chosen item to the matching
 * InProgMenuUtil action. The listener keeps the offer, context and removal callback. The nested
 * LongPressMenuResponse holds the listener so it can reach those values when a choice arrives.
 */
package com.belrolio.ui.entry_view_util;

import android.content.Context;
import android.view.View;

import com.belrolio.model.InProgressOfferData;
import com.belrolio.util.InProgMenuUtil;
import com.belrolio.utils_dialog.LongPressMenuDialogUtil;

public class InProgOfferLongPressListener implements View.OnLongClickListener{
    public final Context context;
    public final InProgressOfferData data;
    public final InProgMenuUtil.IRemoveResponse response;

    public InProgOfferLongPressListener(Context context, InProgressOfferData data, InProgMenuUtil.IRemoveResponse response) {
        this.context  = context;
        this.data     = data;
        this.response = response;
    }

    @Override
    public boolean onLongClick(View v) {
        LongPressMenuDialogUtil.showMenuInProgOffer(context, new LongPressMenuResponse(this));
        // Returning true marks the long press as consumed, so the view's ordinary click listener
        // does not also fire and open the confirmation dialog.
        return true;
    }

    public static class LongPressMenuResponse implements LongPressMenuDialogUtil.IResponse{
        public final InProgOfferLongPressListener listener;

        public LongPressMenuResponse(InProgOfferLongPressListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(LongPressMenuDialogUtil.MenuChoiceData dataObj) {
            // Entry IDs are matched exactly, and an ID not listed here does nothing. Only the
            // remove action receives the removal callback; missing rewards gets null in its place.
            if (dataObj.entryId.equals("missing_rewards_id")) {
                InProgMenuUtil.handleMissingRewards(listener.data, listener.context, null);
            } else if (dataObj.entryId.equals("shared_id")) {
                InProgMenuUtil.handleShare(listener.data, listener.context);
            } else if (dataObj.entryId.equals("remove_inprog_offer_id")) {
                InProgMenuUtil.handleInProgOfferRemove(listener.data, listener.context, listener.response);
            }

        }
    }
}

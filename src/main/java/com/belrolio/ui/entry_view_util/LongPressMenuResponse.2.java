package com.belrolio.ui.entry_view_util;

import com.belrolio.util.InProgMenuUtil;
import com.belrolio.utils_dialog.LongPressMenuDialogUtil;

/**
 * Dispatches a long-press menu choice by its entry id. Unrecognised ids do nothing.
 */
public class LongPressMenuResponse implements LongPressMenuDialogUtil.IResponse{
    public final InProgOfferLongPressListener listener;

    public LongPressMenuResponse(InProgOfferLongPressListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(LongPressMenuDialogUtil.MenuChoiceData dataObj) {
        if (dataObj.entryId.equals("missing_rewards_id")) {
            // Missing-rewards gets no remove callback. Only the remove choice passes the
            // listener's response on.
            InProgMenuUtil.handleMissingRewards(listener.data, listener.context, null);
        } else if (dataObj.entryId.equals("shared_id")) {
            InProgMenuUtil.handleShare(listener.data, listener.context);
        } else if (dataObj.entryId.equals("remove_inprog_offer_id")) {
            InProgMenuUtil.handleInProgOfferRemove(listener.data, listener.context, listener.response);
        }

    }
}

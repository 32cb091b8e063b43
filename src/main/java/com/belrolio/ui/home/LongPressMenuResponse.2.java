package com.belrolio.ui.home;

import com.belrolio.utils_dialog.LongPressMenuDialogUtil;
import com.belrolio.utils_dialog.OfferConfirmDialogUtil;

public class LongPressMenuResponse implements LongPressMenuDialogUtil.IResponse {

    public final OfferLongClickListener offerLongClickListener;

    public LongPressMenuResponse(final OfferLongClickListener offerLongClickListener) {
        this.offerLongClickListener = offerLongClickListener;
    }

    @Override
    public void onClick(final LongPressMenuDialogUtil.MenuChoiceData data) {
        // Menu entries are matched by these id strings, and any other id is ignored. Both items
        // are passed on as they are, so one of them may be null.
        if (data.entryId.equals("shared_id")) {
            OfferConfirmDialogUtil.handleShare(offerLongClickListener.offerData, offerLongClickListener.karmaTimeData, offerLongClickListener.context);

        } else if (data.entryId.equals("remove_offer_id")) {
            OfferConfirmDialogUtil.handleOfferRemove(offerLongClickListener.offerData, offerLongClickListener.karmaTimeData, offerLongClickListener.context, new OfferRemoveResponse(this));
        }
    }
}

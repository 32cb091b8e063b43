/*
 * Handles a long press on an in-progress offer row. It keeps the context, offer and responder the
 * row was bound with, and opens the offer menu, passing itself inside a LongPressMenuResponse so
 * that menu choices can reach them.
 */
package com.belrolio.ui.entry_view_util;

import android.content.Context;
import android.view.View;

import com.belrolio.model.InProgressOfferData;
import com.belrolio.utils_dialog.LongPressMenuDialogUtil;

public class InProgLongClickListener implements View.OnLongClickListener{
    public final Context context;
    public final InProgressOfferData offer;
    public final InProgEntryViewUtil.IProgClickResopnse responder;

    public InProgLongClickListener(Context context, InProgressOfferData offer,
                                   InProgEntryViewUtil.IProgClickResopnse responder){
        this.context = context;
        this.offer = offer;
        this.responder = responder;
    }


    @Override
    public boolean onLongClick(View v)
    {
        LongPressMenuDialogUtil.showMenuInProgOffer(context, new LongPressMenuResponse(this));
        // Returning true marks the long press as consumed, so the row's ordinary click does not
        // fire as well.
        return true;
    }

}

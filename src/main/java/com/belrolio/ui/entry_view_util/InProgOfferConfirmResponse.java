/*
 * Reacts to the confirmation dialog for one in-progress offer and holds the offer, context and
 * removal callback passed in from the entry view. Confirming starts a precheck request, and its
 * outcome goes to PrecheckClickResponse, which reads these fields back through this object. The
 * triple-dot button opens the offer's menu instead.
 */
package com.belrolio.ui.entry_view_util;

import android.content.Context;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.belrolio.http_request.PrecheckInProgressClickRequest;
import com.belrolio.model.InProgressOfferData;
import com.belrolio.util.InProgMenuUtil;
import com.belrolio.utils_dialog.InProgOfferConfirmDialogUtilV2;

public class InProgOfferConfirmResponse implements InProgOfferConfirmDialogUtilV2.IResponse {
    public final InProgressOfferData data;
    public final Context context;
    public final InProgMenuUtil.IRemoveResponse response;

    public InProgOfferConfirmResponse(InProgressOfferData data, Context context, InProgMenuUtil.IRemoveResponse response) {
        this.data     = data;
        this.context  = context;
        this.response = response;
    }

    @Override
    public void onClick() {
        PrecheckInProgressClickRequest req = new PrecheckInProgressClickRequest();
        // Each confirmation builds a new request. Passing this object lets PrecheckClickResponse
        // reach the offer data and the context when the request reports back.
        req.startPrecheckInProgress(data, context, new PrecheckClickResponse(this));
    }

    @Override
    public void onTripleDotClick(BottomSheetDialog dialog, View view) {
        // The removal callback is handed on so the menu can report a removal back to whoever built
        // the entry.
        InProgMenuUtil.showMenuChoices(data, context, view, dialog, response);
    }
}

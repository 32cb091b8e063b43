/*
 * Receives the precheck request's callbacks for an offer the user has confirmed. It uses the data
 * and context held by the InProgOfferConfirmResponse it wraps. A loader is shown when the request
 * starts and hidden in onFinally. Errors open an error dialog, and success opens either a link or
 * an app depending on the offer type.
 */
package com.belrolio.ui.entry_view_util;

import com.belrolio.http_request.PrecheckInProgressClickRequest;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.InProgOfferUtil;
import com.belrolio.util.LibUtil;
import com.belrolio.utils_dialog.ErrorDialogUtil;
import com.belrolio.utils_dialog.LoaderDialogUtil;

public class PrecheckClickResponse implements PrecheckInProgressClickRequest.IRequestResponse{
    public final InProgOfferConfirmResponse confirmResponse;

    public PrecheckClickResponse(InProgOfferConfirmResponse confirmResponse) {
        this.confirmResponse = confirmResponse;
    }

    @Override
    public void onError(ErrorParseUtil.ErrorObject errorObj) {
        ErrorDialogUtil.showErrorDialog2(errorObj, confirmResponse.context);
    }

    @Override
    public void onFinally() {
        LoaderDialogUtil.hideLoader();
    }

    @Override
    public void onStartService() {
        LoaderDialogUtil.showLoader(confirmResponse.context);
    }

    @Override
    public void onSuccess(PrecheckInProgressClickRequest.ResponseInfo precheckResponse) {
        // The type is worked out again at success time from the offer's package name.
        InProgOfferUtil.InprogOfferType inprogType = InProgOfferUtil.determineType(confirmResponse.data.packageName, confirmResponse.context);

        // NON_APP and OFFER_ON_DEVICE_NO follow the tracking link from the response, and nothing
        // happens if it is null. OFFER_ON_DEVICE_YES opens the app named in the response rather
        // than the offer's own package, and any other type does nothing.
        if (inprogType == InProgOfferUtil.InprogOfferType.NON_APP || inprogType == InProgOfferUtil.InprogOfferType.OFFER_ON_DEVICE_NO) {
            String redirectLink = precheckResponse.trackingLink;
            if (redirectLink != null) {
                LibUtil.gotoLinkUrl(redirectLink, confirmResponse.context);
            }
        } else if (inprogType == InProgOfferUtil.InprogOfferType.OFFER_ON_DEVICE_YES) {
            LibUtil.gotoApplication(precheckResponse.packageName, confirmResponse.context);
        }
    }
}

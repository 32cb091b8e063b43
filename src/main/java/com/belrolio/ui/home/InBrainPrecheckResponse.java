/*
 * Handles the precheck result for an InBrainClickListener tap: a loader on start, hidden again in
 * onFinally, an error dialog on failure, and on success the survey opens through
 * HomeAdapter.showNativeSurvey.
 */
package com.belrolio.ui.home;

import com.belrolio.http_request.PrecheckNativeSdkClickRequest;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.utils_dialog.ErrorDialogUtil;
import com.belrolio.utils_dialog.LoaderDialogUtil;

public class InBrainPrecheckResponse implements PrecheckNativeSdkClickRequest.IRequestResponse {
    public final InBrainClickListener outer;

    public InBrainPrecheckResponse(InBrainClickListener outer) {
        this.outer = outer;
    }

    @Override
    public void onError(ErrorParseUtil.ErrorObject errorObject) {
        ErrorDialogUtil.showErrorDialog2(errorObject, outer.context);
    }

    @Override
    public void onFinally() {
        LoaderDialogUtil.hideLoader();
    }

    @Override
    public void onStartService() {
        LoaderDialogUtil.showLoader(outer.context);
    }

    @Override
    public void onSuccess(PrecheckNativeSdkClickRequest.ResponseInfo responseInfo) {
        // The data goes in the first slot, so showNativeSurvey takes its inBrainNativeData branch.
        HomeAdapter.showNativeSurvey(outer.data, null, null, outer.activity);
    }
}

/*
 * Handles the precheck result for a TapResearchClickListener tap: a loader while the request runs,
 * hidden in onFinally, an error dialog with the listener's context on failure, and the survey
 * opened on success.
 */
package com.belrolio.ui.home;

import com.belrolio.http_request.PrecheckNativeSdkClickRequest;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.utils_dialog.ErrorDialogUtil;
import com.belrolio.utils_dialog.LoaderDialogUtil;

public class TapResearchPrecheckResponse implements PrecheckNativeSdkClickRequest.IRequestResponse {
    public final TapResearchClickListener outer;

    public TapResearchPrecheckResponse(TapResearchClickListener outer) {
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
        // Only the last argument is non-null, so showNativeSurvey takes its tapResearchNativeData
        // branch.
        HomeAdapter.showNativeSurvey(null, null, outer.data, outer.activity);
    }
}

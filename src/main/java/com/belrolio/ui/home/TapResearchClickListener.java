/*
 * Starts a server precheck when a native survey entry held as TapResearchNativeData is tapped;
 * TapResearchPrecheckResponse reads the data, context and activity kept here and opens the survey
 * on success.
 */
package com.belrolio.ui.home;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.belrolio.http_request.PrecheckNativeSdkClickRequest;
import com.belrolio.model.TapResearchNativeData;

public class TapResearchClickListener implements View.OnClickListener {
    public final HomeAdapter homeAdapter;
    public final TapResearchNativeData data;
    public final Context context;
    public final Activity activity;

    public TapResearchClickListener(HomeAdapter homeAdapter, TapResearchNativeData data, Context context, Activity activity) {
        this.homeAdapter = homeAdapter;
        this.data = data;
        this.context = context;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Setup onClick binding.

        new PrecheckNativeSdkClickRequest().startPrecheckNative(data.nativeReqData, context, new TapResearchPrecheckResponse(this));
    }
}

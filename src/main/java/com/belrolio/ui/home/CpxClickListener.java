/*
 * Starts a server precheck when a native survey entry on the home list is tapped; the data,
 * context and activity kept here are read back by CpxPrecheckResponse, which opens the survey only
 * if the precheck succeeds.
 */
package com.belrolio.ui.home;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.belrolio.http_request.PrecheckNativeSdkClickRequest;
import com.belrolio.model.CPXNativeData;

public class CpxClickListener implements View.OnClickListener {
    public final HomeAdapter homeAdapter;
    public final CPXNativeData data;
    public final Context context;
    public final Activity activity;

    public CpxClickListener(HomeAdapter homeAdapter, CPXNativeData data, Context context, Activity activity) {
        this.homeAdapter = homeAdapter;
        this.data = data;
        this.context = context;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        new PrecheckNativeSdkClickRequest().startPrecheckNative(data.nativeReqData, context, new CpxPrecheckResponse(this));
    }
}

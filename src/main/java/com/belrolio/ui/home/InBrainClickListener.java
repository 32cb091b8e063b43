/*
 * Starts a server precheck for the tapped native survey entry held as InBrainNativeData;
 * InBrainPrecheckResponse reads this listener's fields back and opens the survey on success.
 */
package com.belrolio.ui.home;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.belrolio.http_request.PrecheckNativeSdkClickRequest;
import com.belrolio.model.InBrainNativeData;

public class InBrainClickListener implements View.OnClickListener {
    public final HomeAdapter homeAdapter;
    public final InBrainNativeData data;
    public final Activity activity;
    public final Context context;

    /**
     * The constructor takes activity before context, the reverse of the sibling listeners;
     * HomeAdapter passes its activity for both.
     */
    public InBrainClickListener(HomeAdapter homeAdapter, InBrainNativeData data, Activity activity, Context context) {
        this.homeAdapter = homeAdapter;
        this.data = data;
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        // Setup onClick binding.

        new PrecheckNativeSdkClickRequest().startPrecheckNative(data.nativeReqData, activity, new InBrainPrecheckResponse(this));
    }
}

// Stand-in for the InBrain SDK (not served by any registry): native survey list callback.
package com.inbrain.sdk.callback;

import com.inbrain.sdk.model.Survey;

import java.util.List;

public interface GetNativeSurveysCallback {
    void nativeSurveysReceived(List<Survey> surveys);
}

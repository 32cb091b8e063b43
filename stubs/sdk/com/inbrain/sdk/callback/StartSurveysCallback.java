// Stand-in for the InBrain SDK (not served by any registry): survey start callback.
package com.inbrain.sdk.callback;

public interface StartSurveysCallback {
    void onSuccess();

    void onFail(String message);
}

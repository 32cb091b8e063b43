// Stand-in for the BitLabs survey SDK (not served by any registry): init keeps the token and user;
// a survey check answers on the main looper that there are none, or fails when BitLabs was not
// started. No wall ever opens.
package ai.bitlabs.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ai.bitlabs.sdk.util.OnExceptionListener;
import ai.bitlabs.sdk.util.OnResponseListener;

public final class BitLabs {
    public static final BitLabs INSTANCE = new BitLabs();

    private String token;
    private String uid;

    private BitLabs() {}

    public void init(Context context, String token, String uid) {
        this.token = token;
        this.uid = uid;
    }

    public void checkSurveys(OnResponseListener<Boolean> onResponseListener, OnExceptionListener onExceptionListener) {
        Handler handler = new Handler(Looper.getMainLooper());
        if (token == null || uid == null) {
            handler.post(() -> onExceptionListener.onException(new IllegalStateException("BitLabs is not initialised")));
        } else {
            handler.post(() -> onResponseListener.onResponse(false));
        }
    }

    public void launchOfferWall(Context context) {}
}

// Stand-in for the Kiip rewards SDK (not served by any registry): a session starts and ends on
// the main looper with no reward moment (poptart) to show.
package me.kiip.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class Kiip {
    public interface Callback {
        void onFinished(Kiip kiip, Poptart poptart);

        void onFailed(Kiip kiip, Exception exception);
    }

    private static Kiip instance;

    private Kiip() {}

    public static Kiip init(Context context, String appKey, String appSecret) {
        return new Kiip();
    }

    public static void setInstance(Kiip kiip) {
        instance = kiip;
    }

    public static Kiip getInstance() {
        return instance;
    }

    public void startSession(Callback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onFinished(this, null));
    }

    public void endSession(Callback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onFinished(this, null));
    }
}

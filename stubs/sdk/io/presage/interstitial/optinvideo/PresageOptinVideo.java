// Stand-in for the Ogury Presage ad SDK (not served by any registry): an opt-in (rewarded) video;
// loading it reports on the main looper that no ad is available.
package io.presage.interstitial.optinvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.presage.common.AdConfig;

public final class PresageOptinVideo {
    private PresageOptinVideoCallback callback;

    public PresageOptinVideo(Context context, AdConfig adConfig) {}

    public void setUserId(String userId) {}

    public void setOptinVideoCallback(PresageOptinVideoCallback callback) {
        this.callback = callback;
    }

    public void load() {
        PresageOptinVideoCallback current = callback;
        if (current != null) {
            new Handler(Looper.getMainLooper()).post(current::onAdNotAvailable);
        }
    }
}

// Stand-in for the AerServ SDK (not served by any registry): no ad ever fills, so a preload and
// a show both report AD_FAILED to the config's listener on the main looper.
package com.aerserv.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public class AerServInterstitial {
    private final AerServConfig config;

    public AerServInterstitial(AerServConfig config) {
        this.config = config;
        if (config.preload) {
            reportNoFill();
        }
    }

    public void show() {
        reportNoFill();
    }

    private void reportNoFill() {
        AerServEventListener listener = config.eventListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() ->
                    listener.onAerServEvent(AerServEvent.AD_FAILED,
                            Collections.<Object>singletonList("No fill")));
        }
    }
}

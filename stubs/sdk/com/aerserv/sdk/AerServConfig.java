// Stand-in for the AerServ SDK (not served by any registry): placement settings and listener.
package com.aerserv.sdk;

import android.content.Context;

public class AerServConfig {
    boolean preload;
    AerServEventListener eventListener;

    public AerServConfig(Context context, String placementId) {}

    public AerServConfig setUserId(String userId) {
        return this;
    }

    public AerServConfig setPreload(boolean preload) {
        this.preload = preload;
        return this;
    }

    public AerServConfig setEventListener(AerServEventListener eventListener) {
        this.eventListener = eventListener;
        return this;
    }
}

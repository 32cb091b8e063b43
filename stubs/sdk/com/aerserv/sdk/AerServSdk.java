// Stand-in for the AerServ SDK (not served by any registry): init does nothing.
package com.aerserv.sdk;

import android.app.Activity;

public final class AerServSdk {
    private AerServSdk() {}

    public static void init(Activity activity, String appId) {}
}

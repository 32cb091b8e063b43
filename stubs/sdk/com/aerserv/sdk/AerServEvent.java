// Stand-in for the AerServ SDK (not served by any registry): interstitial events.
package com.aerserv.sdk;

public enum AerServEvent {
    PRELOAD_READY, AD_FAILED, AD_DISMISSED
}

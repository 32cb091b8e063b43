// Stand-in for the TapResearch SDK (not served by any registry): callback.
package com.tapresearch.tapsdk.callback;

public interface TRSdkReadyCallback {
    void onTapResearchSdkReady();
}

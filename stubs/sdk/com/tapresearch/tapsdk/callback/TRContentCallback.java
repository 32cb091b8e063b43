// Stand-in for the TapResearch SDK (not served by any registry): callback.
package com.tapresearch.tapsdk.callback;

public interface TRContentCallback {
    void onTapResearchContentShown(String placementId);

    void onTapResearchContentDismissed(String placementId);
}

// Stand-in for the TapResearch SDK (not served by any registry): callback.
package com.tapresearch.tapsdk.callback;

import java.util.List;

public interface TRRewardCallback {
    void onTapResearchDidReceiveRewards(List rewards);
}

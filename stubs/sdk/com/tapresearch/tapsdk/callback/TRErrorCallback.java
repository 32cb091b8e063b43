// Stand-in for the TapResearch SDK (not served by any registry): callback.
package com.tapresearch.tapsdk.callback;

import com.tapresearch.tapsdk.models.TRError;

public interface TRErrorCallback {
    void onTapResearchDidError(TRError error);
}

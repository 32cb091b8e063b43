// Stand-in for the TapResearch SDK (not served by any registry): callback.
package com.tapresearch.tapsdk.callback;

import com.tapresearch.tapsdk.models.QQPayload;

public interface TRQQDataCallback {
    void onQuickQuestionDataReceived(QQPayload payload);
}

// Stand-in for the in-store scan SDK's interstitial display: interstitial ads are not rebuilt, so
// it reports engagementNotAvailable.
package com.nortafen.m2m.internal.actions;

import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.analytics.AnalyticsManager;

import javax.inject.Inject;

import org.json.JSONObject;

public class DisplayInterstitialActionHandler extends ActionHandler {
    @Inject
    AnalyticsManager analyticsManager;

    public DisplayInterstitialActionHandler(JSONObject config) {
        super(config);
    }

    @Override
    public void handle(ActionHandlerContext handlerContext) {
        State.singleton().getListenerManager().setCurrentEventType(getParentTaskType());
        State.singleton().getListenerManager().engagementNotAvailable();
    }
}

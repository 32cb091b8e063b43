// Stand-in for the in-store scan SDK's decision action: advertiser decisions are not rebuilt, so it
// is only logged.
package com.nortafen.m2m.internal.actions;

import com.nortafen.m2m.internal.analytics.AnalyticsManager;
import com.nortafen.m2m.internal.log.Log;

import javax.inject.Inject;

import org.json.JSONObject;

public class DecisionActionHandler extends ActionHandler {
    @Inject
    AnalyticsManager analyticsManager;

    public DecisionActionHandler(JSONObject config) {
        super(config);
    }

    @Override
    public void handle(ActionHandlerContext handlerContext) {
        Log.v("inmarket.DecisionActionHandler", "decision not requested: " + config);
    }
}

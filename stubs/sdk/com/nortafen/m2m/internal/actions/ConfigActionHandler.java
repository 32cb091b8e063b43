// Stand-in for the in-store scan SDK's config action: the beacon and geofence settings it carries
// are not rebuilt, so it is only logged.
package com.nortafen.m2m.internal.actions;

import com.nortafen.m2m.internal.analytics.Analytics;
import com.nortafen.m2m.internal.log.Log;

import javax.inject.Inject;

import org.json.JSONObject;

public class ConfigActionHandler extends ActionHandler {
    @Inject
    Analytics analytics;

    public ConfigActionHandler(JSONObject config) {
        super(config);
    }

    @Override
    public void handle(ActionHandlerContext handlerContext) {
        Log.v("inmarket.ConfigActionHandler", "config not applied: " + config);
    }
}

// Stand-in for the in-store scan SDK: an M2MListenerInterface whose callbacks do nothing, for
// listeners that override only some of them.
package com.nortafen.m2m;

import org.json.JSONObject;

public class M2MListener implements M2MListenerInterface {
    @Override public void engagementDismissed() {}
    @Override public void engagementNotAvailable() {}
    @Override public void engagementReceived() {}
    @Override public void engagementShowing() {}
    @Override public void onAvailableOpps(JSONObject availableOpps) {}
    @Override public void onDetection(JSONObject detectedEntity) {}
    @Override public void onError(JSONObject errorJson) {}
    @Override public void onM2MServiceStopped() {}
    @Override public void onM2mDecisionWithData(JSONObject decision) {}
    @Override public void onStartM2MService() {}
}

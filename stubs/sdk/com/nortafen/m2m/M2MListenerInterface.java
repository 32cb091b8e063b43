// Stand-in for the in-store scan SDK: the publisher's listener for service and engagement events.
package com.nortafen.m2m;

import org.json.JSONObject;

public interface M2MListenerInterface {
    void engagementDismissed();
    void engagementNotAvailable();
    void engagementReceived();
    void engagementShowing();
    void onAvailableOpps(JSONObject availableOpps);
    void onDetection(JSONObject detectedEntity);
    void onError(JSONObject errorJson);
    void onM2MServiceStopped();
    void onM2mDecisionWithData(JSONObject decision);
    void onStartM2MService();
}

// Stand-in for the in-store scan SDK's decision data: what the engagement actions of the last
// server response left behind, kept in memory.
package com.nortafen.m2m.internal.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DecisionData {
    public JSONObject actionHandlerReplacementFields;
    public String completeActionPayLoad;
    public JSONObject lastLocalPushHandler;
    public JSONObject interstitialActionHandler;
    public final List<Object> deferredActionHandlers = new ArrayList<>();

    public JSONObject getActionHandlerReplacementFields() {
        return actionHandlerReplacementFields;
    }

    public void setActionHandlerReplacementFields(JSONObject fields) throws JSONException {
        this.actionHandlerReplacementFields = fields;
    }

    public String getCompleteActionPayLoad() {
        return completeActionPayLoad;
    }

    public void setCompleteActionPayLoad(String payLoad) throws JSONException {
        this.completeActionPayLoad = payLoad;
    }

    public void setLastLocalPushHandler(JSONObject config) {
        this.lastLocalPushHandler = config;
    }

    public void setInterstitialActionHandler(JSONObject action) throws JSONException {
        this.interstitialActionHandler = action;
    }

    /**
     * Takes an action's JSON or the handlers built from it; null adds nothing.
     */
    public synchronized void addDeferredActionHandler(Object action) throws JSONException {
        if (action != null) {
            deferredActionHandlers.add(action);
        }
    }
}

// Stand-in for the in-store scan SDK's error: a code and a message, reported to listeners as
// {"error": {"error_code": code, "error_message": message}}.
package com.nortafen.m2m.internal.data;

import org.json.JSONException;
import org.json.JSONObject;

public class M2MError {
    public final int code;
    public final String message;

    public M2MError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("error", new JSONObject().put("error_code", code).put("error_message", message));
        } catch (JSONException e) {
            // keys are fixed and non-null
        }
        return json;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}

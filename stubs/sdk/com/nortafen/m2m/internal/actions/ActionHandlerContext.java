// Stand-in for the in-store scan SDK's action context: the Android context the handlers run in,
// and the "{field}" substitution from the server's replacement fields.
package com.nortafen.m2m.internal.actions;

import android.content.Context;

import com.nortafen.m2m.internal.State;

import java.util.Iterator;

import org.json.JSONObject;

public class ActionHandlerContext {
    public Context androidContext;

    public ActionHandlerContext() {
    }

    public ActionHandlerContext(Context androidContext) {
        this.androidContext = androidContext;
    }

    public Context androidContext() {
        return androidContext;
    }

    public void androidContext(Context androidContext) {
        this.androidContext = androidContext;
    }

    /**
     * Replaces each "{name}" with the replacement field of that name; null stays null.
     */
    public String replaceFields(String text) {
        JSONObject fields = State.singleton().getDecisionData().getActionHandlerReplacementFields();
        if (text == null || fields == null) return text;
        for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
            String key = keys.next();
            text = text.replace("{" + key + "}", fields.optString(key));
        }
        return text;
    }
}

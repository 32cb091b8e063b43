// Stand-in for the in-store scan SDK's action handler base: an action from a server response
// ({"type": ..., ...}) built into its handler by Type.factory, run with its context.
package com.nortafen.m2m.internal.actions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ActionHandler implements Runnable {
    public JSONObject config;
    public String parentTaskType;
    public ActionHandlerContext context;

    public ActionHandler(JSONObject config) {
        this.config = config;
    }

    public abstract void handle(ActionHandlerContext handlerContext);

    @Override
    public void run() {
        handle(context);
    }

    public JSONObject getConfig() { return config; }
    public String getParentTaskType() { return parentTaskType; }
    public void setParentTaskType(String parentTaskType) { this.parentTaskType = parentTaskType; }
    public void setContext(ActionHandlerContext context) { this.context = context; }

    public enum Type {
        LOCAL_PUSH("local_push", LocalPushActionHandler.class),
        PUBLISHER_PUSH("pub_push", PublisherPushActionHandler.class),
        PUBLISHER_LINK("publisher_link", PublisherLinkActionHandler.class),
        QUEUE_INTERSTITIAL("queue_interstitial", QueueInterstitialActionHandler.class),
        DISPLAY_INTERSTITIAL("display_interstitial", DisplayInterstitialActionHandler.class),
        SNIFF_AND_TELL("sniff-and-tell", SATConfigActionHandler.class),
        CONFIG("config", ConfigActionHandler.class),
        DECISION("decision", DecisionActionHandler.class);

        public final String jsonName;
        public final Class<? extends ActionHandler> handlerClass;

        Type(String jsonName, Class<? extends ActionHandler> handlerClass) {
            this.jsonName = jsonName;
            this.handlerClass = handlerClass;
        }

        /**
         * Builds the handlers of one action object or of an array of them.
         */
        public static List<ActionHandler> factory(Object actions) throws ActionHandlerFactoryException {
            List<ActionHandler> handlers = new ArrayList<>();
            if (actions instanceof JSONArray) {
                JSONArray array = (JSONArray) actions;
                for (int i = 0; i < array.length(); i++) {
                    handlers.add(factoryObject(array.optJSONObject(i)));
                }
            } else if (actions instanceof JSONObject) {
                handlers.add(factoryObject((JSONObject) actions));
            } else {
                throw new ActionHandlerFactoryException("Not an action: " + actions);
            }
            return handlers;
        }

        public static ActionHandler factoryObject(JSONObject action) throws ActionHandlerFactoryException {
            String type = action == null ? null : action.optString("type");
            for (Type t : values()) {
                if (t.jsonName.equalsIgnoreCase(type)) {
                    try {
                        return t.handlerClass.getConstructor(JSONObject.class).newInstance(action);
                    } catch (ReflectiveOperationException e) {
                        throw new ActionHandlerFactoryException(e.toString());
                    }
                }
            }
            throw new ActionHandlerFactoryException("Unknown action type " + type);
        }
    }
}

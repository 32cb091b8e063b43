/*
 * Shows a publisher notification when local notifications are enabled. Its title and message come
 * from templates in State with fields replaced from the handler context. Any "tapped" value in the
 * config is turned into a handler by Type.factory and queued as a deferred action. The
 * notification is posted only while the app is in the background and a title exists, and it fires
 * an analytics event. The analytics manager is injected lazily on first use.
 */
package com.nortafen.m2m.internal.actions;

import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.analytics.AnalyticsManager;
import com.nortafen.m2m.internal.di.ComponentManager;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.util.UiUtil;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class PublisherPushActionHandler extends ActionHandler {
    /**
     * Type tag handed to UiUtil.sendNotification for publisher notifications.
     */
    public final static String TYPE_PUBLISHER_PUSH_NOTIFICATION = "pub_push";
    public static String logTag = "inmarket." + PublisherPushActionHandler.class.getCanonicalName();

    @Inject
    AnalyticsManager analyticsManager;

    public PublisherPushActionHandler(JSONObject config) {
        super(config);
    }

    @Override
    public void handle(ActionHandlerContext handlerContext) {
        if (State.singleton().getLocalNotificationEnabled()) {
            if (analyticsManager == null) {
                ComponentManager.instance.getAppComponent(handlerContext.androidContext()).inject(this);
            }
            // Either replaced value may be null. A null title suppresses the notification, while a
            // null message becomes an empty string.
            String title = handlerContext.replaceFields(State.singleton().getPublisherNotifyTitle());
            String message = handlerContext.replaceFields(State.singleton().getPublisherNotify());
            Object action = config.opt("tapped");

            // The deferred action is queued before the foreground check, so it is queued even when
            // no notification appears.
            if (action != null) {
                try {
                    try {
                        // Type.factory can fail with ActionHandlerFactoryException, caught by the
                        // outer try. Adding the built handler can fail with JSONException, caught
                        // by the inner one. Both failures are only logged.
                        State.singleton().getDecisionData().addDeferredActionHandler(Type.factory(action));
                    } catch (JSONException e) {
                        Log.w(logTag, "JSONException", e);
                    }
                } catch (ActionHandlerFactoryException e) {
                    Log.e(logTag, "ClassNotFoundException", e);
                }
            }

            try {
                // In the foreground nothing is shown and nothing is logged.
                if (!State.singleton().isForeground(handlerContext.androidContext())) {
                    if (title != null) {
                        if (message == null) {
                            message = "";
                        }
                        // Fixed id and silent always false, unlike the local push, which can be
                        // silent.
                        UiUtil.sendNotification(handlerContext.androidContext(), 323000001, title, message, false, TYPE_PUBLISHER_PUSH_NOTIFICATION);
                        analyticsManager.fireEvent("publisher_push_notification_sent");
                    }
                }
            } catch (ClassNotFoundException e) {
                Log.e(logTag, "ActionHandlerFactoryException", e);
            }
        }
    }
}

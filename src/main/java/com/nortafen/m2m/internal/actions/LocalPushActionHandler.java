/*
 * Shows a local notification whose title and body are split from the config's "message" by UiUtil.
 * It runs only when local notifications are enabled and the app is not in the foreground. Each run
 * records the config as the last local push handler and, unless silent, queues the config's
 * "tapped" value as a deferred action. The analytics manager is injected lazily on the first
 * handle call, and an analytics event is fired for each notification sent.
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

public class LocalPushActionHandler extends ActionHandler {
    /**
     * Type tag handed to UiUtil.sendNotification alongside the notification, identifying it as a
     * local push.
     */
    public final static String TYPE_LOCAL_PUSH_NOTIFICATION = "local_push";

    /**
     * Fixed id passed with every local push notification.
     */
    public static final int NOTIFICATION_ID = 323000002;
    public static String logTag = "inmarket." + LocalPushActionHandler.class.getCanonicalName();

    @Inject
    AnalyticsManager analyticsManager;

    /**
     * When true, the tapped action is not queued and the notification is sent with its silent flag
     * set.
     */
    public boolean silent = false;

    public LocalPushActionHandler(JSONObject config) {
        super(config);
    }

    @Override
    public void handle(ActionHandlerContext handlerContext) {
        if (State.singleton().getLocalNotificationEnabled()) {
            // Injection needs the Android context, which only arrives with handle, so it happens
            // here and only while the field is still null.
            if(analyticsManager == null) {
                ComponentManager.instance.getAppComponent(handlerContext.androidContext()).inject(this);
            }
            Log.v(logTag, "Executing local push");

            // This is stored before the message and foreground checks, so it is recorded even when
            // no notification is shown.
            State.singleton().getDecisionData().setLastLocalPushHandler(config);
            // optString yields an empty string when the key is absent, which the empty check below
            // treats like a missing message.
            String rawMessage = config.optString("message");
            String title = UiUtil.getTitle(rawMessage);
            String message = UiUtil.getMessage(rawMessage, title);

            if (!silent) {
                // opt returns null when "tapped" is absent, and that null is still passed on. The
                // action is queued even if the notification is skipped later.
                Object action = config.opt("tapped");
                try {
                    State.singleton().getDecisionData().addDeferredActionHandler(action);
                } catch(JSONException e) {
                    Log.e(logTag, "JSONException", e);
                }
            }

            try {
                if (rawMessage != null && !rawMessage.isEmpty()) {
                    // In the foreground nothing is shown and no analytics event fires, only an
                    // error log.
                    if (!State.singleton().isForeground(handlerContext.androidContext())) {
                        UiUtil.sendNotification(handlerContext.androidContext(), NOTIFICATION_ID, title, message, silent, TYPE_LOCAL_PUSH_NOTIFICATION);
                        analyticsManager.fireEvent("local_push_notification_sent");
                    } else {
                        Log.e(logTag, "App is in Foreground, no local push");
                    }
                } else {
                    Log.e(logTag, "Message is null");
                }
            } catch (ClassNotFoundException e) {
                Log.e(logTag, "ClassNotFoundException", e);
            }
        }
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }
}

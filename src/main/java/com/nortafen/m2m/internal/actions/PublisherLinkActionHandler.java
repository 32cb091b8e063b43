/*
 * Opens the publisher link held in State. Its fields are filled from the action context, then a
 * background task posts to the main thread. There the string is parsed as an intent URI, falling
 * back to a plain VIEW intent, and the activity is started in a new task. Parse failures and a
 * missing target activity are logged rather than thrown.
 */
package com.nortafen.m2m.internal.actions;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.data.M2mConstants;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.util.ExecutorUtil;

import java.net.URISyntaxException;

import org.json.JSONObject;

public class PublisherLinkActionHandler extends ActionHandler {
    /**
     * Public and mutable. The nested runnables read it through getLogTag.
     */
    public static String logTag = "inmarket." + PublisherLinkActionHandler.class.getCanonicalName();
    public static String getLogTag() {
        return logTag;
    }

    public PublisherLinkActionHandler(JSONObject config) {
        super(config);
    }

    @SuppressLint("InlinedApi")
    @Override
    public void handle(final ActionHandlerContext actionContext) {
        // If replaceFields yields null, nothing is scheduled and handle returns without any log.
        final String url = actionContext.replaceFields(State.singleton().getPublisherLink());

        if(url != null) {
            // The executor task does no work of its own beyond posting to the main looper, so the
            // activity always starts on the main thread.
            ExecutorUtil.executeTask(new Runnable() {
                @Override
                public void run() {
                    final Context context = actionContext.androidContext();

                    // This needs to be run from the main thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Intent webNav = null;

                                try {
                                    // With flags 0, Intent.parseUri accepts both "intent:" URIs
                                    // and ordinary URLs. On URISyntaxException webNav stays null
                                    // and the fallback below builds an ACTION_VIEW intent from
                                    // Uri.parse.
                                    webNav = Intent.parseUri(url, 0);
                                } catch(URISyntaxException e) {
                                    Log.w(PublisherLinkActionHandler.getLogTag(), "Unable to parse url " + url, e);
                                }

                                if (webNav == null) {
                                    webNav = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                }
                                // FLAG_ACTIVITY_NEW_TASK is required when starting an activity
                                // from a non-Activity context. CLEAR_TASK, which exists only from
                                // API 11, is added only when GTE_HONEYCOMB is true.
                                if (M2mConstants.GTE_HONEYCOMB) {
                                    webNav.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                } else {
                                    webNav.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                }
                                // Only ActivityNotFoundException is caught here. Other exceptions
                                // from startActivity are not handled in this runnable.
                                context.startActivity(webNav);
                            } catch (ActivityNotFoundException e) {
                                Log.w(PublisherLinkActionHandler.getLogTag(), "PublisherLinkActionHandler::handle() - Unable to find activity for publisher link " + url, e);
                            }
                        }
                    });
                }
            });
        }
    }
}

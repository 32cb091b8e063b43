/*
 * Wraps an AerServ interstitial in static state shared by all callers: the current config, the
 * interstitial built from it and a ready flag. initialize must run first. It initializes the SDK
 * and builds a preloading config. The config's event handler sets the flag when an ad is ready and
 * clears it on failure or dismissal. After a dismissal it swaps in a fresh config and
 * interstitial. tryShowInterstitial shows only while the flag is set.
 */
package com.cynerix.app.sdk;

import android.app.Activity;
import android.util.Log;

import com.aerserv.sdk.AerServConfig;
import com.aerserv.sdk.AerServEvent;
import com.aerserv.sdk.AerServEventListener;
import com.aerserv.sdk.AerServInterstitial;
import com.aerserv.sdk.AerServSdk;
import java.util.List;

public class AerServUtil {
    private static boolean isReady = false;
    private static AerServInterstitial interstitial = null;
    private static AerServConfig config = null; //careful with this. if this is null but interstitial non-null might cause problem

    public static AerServConfig getConfig() {
        return config;
    }

    public static AerServConfig setConfig(AerServConfig config) {
        AerServUtil.config = config;
        return config;
    }

    /**
     * Builds a new config without storing it; the caller keeps it through setConfig.
     */
    public static AerServConfig obtainConfig(String userId, AerservResponse callback, Activity activity) {
        return buildConfig(userId, callback, activity);
    }

    public static AerServInterstitial setInterstitial(AerServInterstitial interstitial) {
        AerServUtil.interstitial = interstitial;
        return interstitial;
    }

    public static boolean setReady(boolean isReady) {
        AerServUtil.isReady = isReady;
        return isReady;
    }

    public interface AerservResponse
    {
        void showToastNotAvailable(String msg);
    }

    private AerServUtil() {}

    public static void initialize(AerservResponse callback, String userId, Activity activity)
    {
        // The SDK is initialized before any config or interstitial is created from it.
        AerServSdk.init(activity, "AERSERV_APP_ID");

        config = buildConfig(userId, callback, activity);
        interstitial = new AerServInterstitial(config);

        /*
         * Not ready until the event listener reports a loaded ad.
        */
        isReady = false;
    }

    /**
     * Each config carries the user id, preload turned on, and a new event handler holding this
     * activity, callback and user id, so a rebuilt config keeps reporting to the same callback.
     */
    private static AerServConfig buildConfig(String userId, AerservResponse callback, Activity activity)
    {
        AerServConfig config2 = new AerServConfig(
                activity, "AERSERV_PLACEMENT_ID" /* your placement ID goes here*/
        );

        config2.setUserId(userId);

		 /*
		  * Preload ads.
		  */
        config2.setPreload(true);

		 /*
		  * Here we set the event listener to receive all of the AerServ
		  * events that happen during the lifespan of this ad.
		  */

        config2.setEventListener(new AerServEventHandler(activity, callback, userId));

        return config2;
    }

    public static void tryShowInterstitial(String userId, AerservResponse callback, Activity activity)
    {
        // Does nothing when no ad is ready, and the caller gets no signal in that case.
        if (getIsReady()) {
            //this is a precaution for above
            if (config == null) {
                // If the ready flag meets a null config, both the config and the interstitial are
                // rebuilt before showing.
                config = buildConfig(userId, callback, activity);
                interstitial = new AerServInterstitial(config);
            }

            Log.d("aerservkarma", "Try show interstitial");
            interstitial.show();
        }
    }

    public static boolean getIsReady()
    {
        Log.d("aerservkarma", "interstitial ready? " + isReady);
        return isReady;
    }

    public static void logEvent(AerServEvent aerServEvent, String extra) {

        if (extra != null) {
            Log.d("aerservkarma", aerServEvent.toString() + ": " + extra);
        } else {
            Log.d("aerservkarma", aerServEvent.toString() + ": (No msg)");
        }
    }

    /**
     * A preloaded ad makes the interstitial ready; a failed one reports "not available" to the
     * callback, if there is one; a dismissed one is replaced by a fresh preload.
     */
    private static class AerServEventHandler implements AerServEventListener {
        private final Activity activity;
        private final AerservResponse callback;
        private final String userId;

        AerServEventHandler(Activity activity, AerservResponse callback, String userId) {
            this.activity = activity;
            this.callback = callback;
            this.userId = userId;
        }

        @Override
        public void onAerServEvent(AerServEvent event, List<Object> args) {
            // Only the first event argument is logged and passed on, as text; with no arguments
            // this is null, which the callback then receives on failure.
            String extra = (args != null && !args.isEmpty()) ? String.valueOf(args.get(0)) : null;
            logEvent(event, extra);
            switch (event) {
                case PRELOAD_READY:
                    setReady(true);
                    break;
                case AD_FAILED:
                    // A failed load clears the flag, so the next tryShowInterstitial skips
                    // showing.
                    setReady(false);
                    if (callback != null) {
                        callback.showToastNotAvailable(extra);
                    }
                    break;
                case AD_DISMISSED:
                    // A shown ad is spent: the flag clears and a new config and interstitial
                    // replace the old ones, waiting for the next PRELOAD_READY.
                    setReady(false);
                    setConfig(obtainConfig(userId, callback, activity));
                    setInterstitial(new AerServInterstitial(getConfig()));
                    break;
                default:
                    break;
            }
        }
    }
}

/*
 * Manages one AppLovin incentivized interstitial through static state: the interstitial, a flag
 * telling screens whether a show button may be enabled, and the callback of the current show.
 * initialize creates and preloads the ad, and load results set the flag. A show that finds the ad
 * ready stores the callback and attaches listeners. A fully watched video calls onComplete.
 * Closing the ad clears the flag and preloads the next ad into the same interstitial. Before
 * initialize the interstitial is null, so every show attempt returns false.
 */
package com.cynerix.app.sdk;

import android.app.Activity;
import android.util.Log;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import java.util.Map;

public class AppLovinUtil {
    private static AppLovinIncentivizedInterstitial interstitial = null;
    private static boolean canEnableButton = false;

    /**
     * Set by each successful show and read by the playback listener when the video ends.
     */
    private static IResponseALDailyCheckin callback = null;

    public static AppLovinIncentivizedInterstitial getInterstitial() {
        return interstitial;
    }

    public static AppLovinIncentivizedInterstitial setInterstitial(AppLovinIncentivizedInterstitial interstitial) {
        AppLovinUtil.interstitial = interstitial;
        return interstitial;
    }

    public static boolean setCanEnableButton(boolean canEnableButton) {
        AppLovinUtil.canEnableButton = canEnableButton;
        return canEnableButton;
    }

    public static IResponseALDailyCheckin getCallback() {
        return callback;
    }

    public interface IResponseALDailyCheckin
    {
        void onComplete();
    }

    private AppLovinUtil() {}

    public static void initialize(String userId, Activity activity) {
        Log.d("applovinkarma", "The userid: " + userId);

        // The SDK is initialized before the interstitial is created from the same activity.
        AppLovinSdk.initializeSdk(activity);
        AppLovinIncentivizedInterstitial tempInterstitial = AppLovinIncentivizedInterstitial.create(activity);
        // Preloading starts at once, and its listener later sets canEnableButton as the load
        // succeeds or fails.
        AppLovinAdLoadListener xx = createAdLoadListener();
        tempInterstitial.preload(xx);
        // The user id is set on the SDK right after preload is requested, before the
        // interstitial is published below.
        AppLovinSdk.getInstance(activity).setUserIdentifier(userId);

        interstitial = tempInterstitial;
        Log.d("applovinkarma", "preloadVideo");

        // canEnableButton starts false here, and adReceived or a successful show sets it true.
        canEnableButton = false; //set to off for start
    }

    public static boolean checkIsReady() {
        // True only when an interstitial exists and AppLovin reports a loaded ad; a null
        // interstitial gives false.
        return interstitial != null && interstitial.isAdReadyToDisplay();
    }

    /**
     * Shows without a completion callback and records a click in MixPanel only when the video
     * actually started.
     */
    public static boolean tryShowIncentVideo1(Activity activity) {
        boolean showed = showIncentVideo(null, activity);
        if (showed) {
            MixPanelUtil.trackOfferClickAppLovinVideo(activity);
        }
        return showed;
    }

    /**
     * Shows with a daily check-in callback that runs only after a fully watched video; whether the
     * show started is not returned.
     */
    public static void tryShowIncentVideo2(IResponseALDailyCheckin callback, Activity activity) {
        showIncentVideo(callback, activity);
    }

    private static boolean showIncentVideo(IResponseALDailyCheckin callback1, Activity activity) {
        boolean res;

        if (interstitial != null) {
            if (interstitial.isAdReadyToDisplay()) {
                // The stored callback is replaced on every successful show, so a show from
                // tryShowIncentVideo1 stores null and the end of that video completes nothing.
                callback = callback1;
                canEnableButton = true;
                Log.d("applovinkarma", "tryShowincent: Yes, is ready");

                // New listener objects are made for each show, and only the playback and display
                // ones change state.
                AppLovinAdRewardListener rewardListener = new AppLovinRewardListener();
                AppLovinAdVideoPlaybackListener playbackListener = new AppLovinVideoPlaybackListener();
                AppLovinAdDisplayListener displayListener = new AppLovinDisplayHandler(activity);
                AppLovinAdClickListener clickListener = new AppLovinClickHandler();
                interstitial.show(activity, rewardListener, playbackListener, displayListener, clickListener);
                res = true;
            } else {
                Log.d("applovinkarma", "tryShowincent: Yes, but not ready");
                // A missing or unloaded ad also clears the flag, so the button stays off until
                // adReceived.
                canEnableButton = false;
                res = false;
            }
        } else {
            Log.d("applovinkarma", "tryShowincent: No");
            canEnableButton = false;
            res = false;
        }
        return res;
    }

    public static boolean getCanEnableButton() {
        return canEnableButton;
    }

    public static AppLovinAdLoadListener createAdLoadListener() {
        return new AppLovinAdLoadHandler();
    }

    private static class AppLovinAdLoadHandler implements AppLovinAdLoadListener {
        @Override
        public void adReceived(AppLovinAd ad) {
            Log.d("applovinkarma", "adReceived");
            setCanEnableButton(true);
        }

        @Override
        public void failedToReceiveAd(int errorCode) {
            Log.d("applovinkarma", "failedToReceiveAd " + errorCode);
            setCanEnableButton(false);
        }
    }

    private static class AppLovinRewardListener implements AppLovinAdRewardListener {
        @Override
        public void userRewardVerified(AppLovinAd ad, Map<String, String> response) {
            Log.d("applovinkarma", "userRewardVerified");
        }

        @Override
        public void userOverQuota(AppLovinAd ad, Map<String, String> response) {
            Log.d("applovinkarma", "userOverQuota");
        }

        @Override
        public void userRewardRejected(AppLovinAd ad, Map<String, String> response) {
            Log.d("applovinkarma", "userRewardRejected");
        }

        @Override
        public void validationRequestFailed(AppLovinAd ad, int errorCode) {
            Log.d("applovinkarma", "validationRequestFailed " + errorCode);
        }
    }

    /**
     * Only a fully watched video completes the stored callback.
     */
    private static class AppLovinVideoPlaybackListener implements AppLovinAdVideoPlaybackListener {
        @Override
        public void videoPlaybackBegan(AppLovinAd ad) {
            Log.d("applovinkarma", "videoPlaybackBegan");
        }

        @Override
        public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
            Log.d("applovinkarma", "videoPlaybackEnded " + percentViewed);
            if (fullyWatched && getCallback() != null) {
                getCallback().onComplete();
            }
        }
    }

    /**
     * When the shown ad closes, the next one is preloaded into the same interstitial.
     */
    private static class AppLovinDisplayHandler implements AppLovinAdDisplayListener {
        private final Activity activity;

        AppLovinDisplayHandler(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void adDisplayed(AppLovinAd ad) {
            Log.d("applovinkarma", "adDisplayed " + activity.getLocalClassName());
        }

        @Override
        public void adHidden(AppLovinAd ad) {
            Log.d("applovinkarma", "adHidden");
            // The closed ad is used up, so the flag clears before the same interstitial is asked
            // to preload again; adReceived sets it back.
            setCanEnableButton(false);
            if (getInterstitial() != null) {
                getInterstitial().preload(createAdLoadListener());
            }
        }
    }

    private static class AppLovinClickHandler implements AppLovinAdClickListener {
        @Override
        public void adClicked(AppLovinAd ad) {
            Log.d("applovinkarma", "adClicked");
        }
    }
}

package com.cynerix.app.sdk;

import android.app.Activity;
import android.util.Log;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import unnamed.AppLovinAdLoadHandler;
import unnamed.AppLovinClickHandler;
import unnamed.AppLovinDisplayHandler;
import unnamed.AppLovinRewardListener;
import unnamed.AppLovinVideoPlaybackListener;

/**
 * Static holder for one incentivized interstitial. The stored callback is exposed to listeners
 * through getCallback.
 */
public class AppLovinUtil {
    private static AppLovinIncentivizedInterstitial interstitial = null;
    private static boolean canEnableButton = false;

    /**
     * Set only when a video actually shows, and null for tryShowIncentVideo1.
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

        AppLovinSdk.initializeSdk(activity);
        AppLovinIncentivizedInterstitial tempInterstitial = AppLovinIncentivizedInterstitial.create(activity);
        AppLovinAdLoadListener xx = createAdLoadListener();
        tempInterstitial.preload(xx);
        // The user id is set on the same object right after preload is requested, before it is
        // published below.
        tempInterstitial.setUserIdentifier(userId);

        // Published only after setup, so checkIsReady stays false until then.
        interstitial = tempInterstitial;
        Log.d("applovinkarma", "preloadVideo");

        canEnableButton = false; //set to off for start
    }

    public static boolean checkIsReady() {
        // False before initialize and while the preloaded ad is not ready.
        return interstitial != null && interstitial.isAdReadyToDisplay();
    }

    /**
     * Shows without a completion callback. The click is tracked only when the ad actually showed.
     */
    public static boolean tryShowIncentVideo1(Activity activity) {
        boolean showed = showIncentVideo(null, activity);
        if (showed) {
            MixPanelUtil.trackOfferClickAppLovinVideo(activity);
        }
        return showed;
    }

    /**
     * The result is discarded. If the ad isn't ready, this callback is neither stored nor invoked.
     */
    public static void tryShowIncentVideo2(IResponseALDailyCheckin callback, Activity activity) {
        showIncentVideo(callback, activity);
    }

    private static boolean showIncentVideo(IResponseALDailyCheckin callback1, Activity activity) {
        boolean res;

        if (interstitial != null) {
            if (interstitial.isAdReadyToDisplay()) {
                // The callback is replaced only on a successful show. A failed attempt leaves the
                // previous one in place.
                callback = callback1;
                canEnableButton = true;
                Log.d("applovinkarma", "tryShowincent: Yes, is ready");

                // Fresh listeners are made for each show, and the display handler holds the
                // activity.
                AppLovinAdRewardListener rewardListener = new AppLovinRewardListener();
                AppLovinAdVideoPlaybackListener listener2 = new AppLovinVideoPlaybackListener();
                AppLovinAdDisplayListener listener3 = new AppLovinDisplayHandler(activity);
                AppLovinAdClickListener listener4 = new AppLovinClickHandler();
                interstitial.show(activity, rewardListener, listener2, listener3, listener4);
                res = true;
            } else {
                Log.d("applovinkarma", "tryShowincent: Yes, but not ready");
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
}

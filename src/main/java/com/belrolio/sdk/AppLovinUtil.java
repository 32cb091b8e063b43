/*
 * Wraps the AppLovin SDK so that one rewarded video and one interstitial are held in static fields
 * and shown on request. initialize starts the SDK, and once the SDK reports it is ready, it sets
 * the user identifier and starts loading both ad kinds. tryShowIncentivized and tryShowNonIncent
 * show the held ad when one is available; otherwise they start a load and report that nothing is
 * available. The display listeners clear state and load the next ad whenever a shown ad is hidden,
 * so every completed show leads to a fresh load. All state is static and shared by every caller.
 */
package com.belrolio.sdk;

import android.app.Activity;
import android.util.Log;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.belrolio.R;
import com.belrolio.model.UserLibInfo;
import com.belrolio.model.VideoPriority;
import com.belrolio.util.LocStringUtil;

import java.util.EnumMap;
import java.util.Map;

public class AppLovinUtil {

    private AppLovinUtil() {}

    public static final String TAG = AppLovinUtil.class.getSimpleName();

    /**
     * The current rewarded video object. preloadVideo replaces it, and the incentivized display
     * listener recreates it if it is null when an ad is hidden.
     */
    public static AppLovinIncentivizedInterstitial incentivizedAd;
    /**
     * The last loaded interstitial, where null means none is held. loadInterstitial's listener
     * sets it, and it is cleared when a shown interstitial is hidden.
     */
    public static AppLovinAd nonIncentAd = null;

    /**
     * Overwritten only when tryShowIncentivized finds a ready ad, so tryShowVideo replaces any
     * earlier callback with null at that point.
     */
    public static IResponseALDailyCheckin dailyCheckinCallback;
    /**
     * The target for the not-ready notices sent by showNotReadyToast. It stays null until
     * initialize runs, and while it is null no notice is sent.
     */
    public static SDKUtil.Response callerResponse;

    public static final VideoPriority.VideoType videoType = VideoPriority.VideoType.APPLOVIN_VIDEO;
    public enum AppLovinType { VIDEO, INTERSTITIAL;
        public static AppLovinType[] getAll() { return new AppLovinType[] {VIDEO, INTERSTITIAL}; }
    }
    /**
     * Readiness flags per ad kind. VIDEO turns true when a rewarded video loads or a show starts,
     * and false on a load failure, a hide or a failed show attempt.
     */
    public static EnumMap<AppLovinType, Boolean> adReadyStates = new EnumMap<>(AppLovinType.class);

    public static AppLovinAd setNonIncentAd(AppLovinAd ad) {
        nonIncentAd = ad;
        return nonIncentAd;
    }

    public static EnumMap<AppLovinType, Boolean> getAdReadyStates() {
        return adReadyStates;
    }

    public static AppLovinIncentivizedInterstitial getIncentivizedAd() {
        return incentivizedAd;
    }

    public static AppLovinIncentivizedInterstitial setIncentivizedAd(AppLovinIncentivizedInterstitial ad) {
        incentivizedAd = ad;
        return incentivizedAd;
    }

    public static IResponseALDailyCheckin getDailyCheckinCallback() {
        return dailyCheckinCallback;
    }

    /**
     * Builds a new listener on every call rather than sharing one instance.
     */
    public static AppLovinAdLoadListener getLoadListener() {
        return createLoadListener();
    }

    public interface IResponseALDailyCheckin {
        void onComplete();
    }

    public static String getTag() {
        return TAG;
    }

    public static String getClientUserId(UserLibInfo userInfo) {
        return userInfo.clientUserId;
    }

    /**
     * True only when a rewarded video object exists and the SDK reports that it can be displayed.
     */
    public static boolean checkIsVideoReady() {
        return incentivizedAd != null && incentivizedAd.isAdReadyToDisplay();
    }

    /**
     * Interstitial readiness means only that a loaded ad is held; the SDK is not asked.
     */
    public static boolean checkIsNonIncentReady() {
        return nonIncentAd != null;
    }

    public static AppLovinAdClickListener createClickListener() {
        return new AppLovinAdClickListener() {

            @Override
            public void adClicked(AppLovinAd appLovinAd) {
                Log.d(getTag(), "AdClickListener: click");
            }
        };
    }

    public static AppLovinAdVideoPlaybackListener createVideoPlaybackListener() {
        return new AppLovinAdVideoPlaybackListener() {

            @Override
            public void videoPlaybackBegan(AppLovinAd appLovinAd) {
                Log.d(getTag(), "PlaybackListener: videoPlaybackbegan");
            }

            @Override
            public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean viewedFullVideo) {
                Log.d(getTag(), "PlaybackListener: ended");
            }
        };
    }

    /**
     * When the ad is hidden, this marks the interstitial not ready, drops the shown ad and
     * requests the next one before reporting SUCCESS_FINISHED_VIDEO. The caller's completion
     * therefore runs after the reload has started.
     */
    public static AppLovinAdDisplayListener createInterstitialDisplayListener(final SDKUtil.IResponseInterstitial callback,
                                                                              AppLovinInterstitialAdDialog dialogAd,
                                                                              Activity activity) {
        return new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {
                Log.d(getTag(), "AdDisplayListener: displayed Interstitial");
                callback.onDisplay();
            }
            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                Log.d(getTag(), "AdDisplayListener: adhidden, Interstitial");

                getAdReadyStates().put(AppLovinType.INTERSTITIAL, false);
                // Clearing nonIncentAd stops tryShowNonIncent from showing the same ad again until
                // loadInterstitial's listener stores a new one.
                setNonIncentAd(null);
                preloadInterstitial(activity);

                callback.onComplete(SDKUtil.CompleteType.SUCCESS_FINISHED_VIDEO);
            }
        };
    }

    public static AppLovinAdDisplayListener createIncentDisplayListener(Activity activity) {
        return new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {
                Log.d(getTag(), "AdDisplayListener: displayed");
            }
            @Override
            public void adHidden(AppLovinAd appLovinAd) {

                // A null field is replaced with a new object here, so the preload at the end of
                // this handler always has an object to call.
                if (getIncentivizedAd() == null) {
                    setIncentivizedAd(AppLovinIncentivizedInterstitial.create(activity));
                    Log.d(getTag(), "AdDisplayListener: adhidden, recover: Yes");
                } else {
                    Log.d(getTag(), "AdDisplayListener: adhidden, recover: No");
                }

                // The callback is stored only when tryShowIncentivized shows an ad. tryShowVideo
                // passes null, so nothing runs for that path.
                if (getDailyCheckinCallback() != null) {
                    getDailyCheckinCallback().onComplete();
                }

                Log.d(getTag(), "AdDisplayListener: adhidden, preload");

                // preload next video
                getAdReadyStates().put(AppLovinType.VIDEO, false);
                // The same object is preloaded again with a fresh load listener, and that listener
                // sets VIDEO true when the next ad arrives.
                getIncentivizedAd().preload(getLoadListener());
            }
        };
    }

    /**
     * Handles rewarded video loads only and writes only the VIDEO flag. For example,
     * failedToReceiveAd(204) sets VIDEO false and logs 204.
     */
    public static AppLovinAdLoadListener createLoadListener() {
        return new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                Log.d(getTag(), "LoadListener: onReceived");
                getAdReadyStates().put(AppLovinType.VIDEO, true);
            }

            @Override
            public void failedToReceiveAd(int code) {
                getAdReadyStates().put(AppLovinType.VIDEO, false);
                Log.d(getTag(), "LoadListener: failed to receive: " + code);
            }
        };
    }

    /**
     * Reward outcomes are only logged. The completion is signalled through the incentivized
     * display listener instead.
     */
    public static AppLovinAdRewardListener createRewardListener() {
        return new AppLovinAdRewardListener() {
            @Override
            public void userOverQuota(AppLovinAd appLovinAd, Map map) {
                Log.d(getTag(), "RewardListener: userOverQuota");
            }
            @Override
            public void userRewardRejected(AppLovinAd appLovinAd, Map map) {
                Log.d(getTag(), "RewardListener: rejected");
            }
            @Override
            public void userRewardVerified(AppLovinAd appLovinAd, Map map) {
                Log.d(getTag(), "RewardListener: userRewardVerfied");
            }
            @Override
            public void validationRequestFailed(AppLovinAd appLovinAd, int i) {
                Log.d(getTag(), "RewardListener: validationRequestFailed");
            }
        };
    }

    /**
     * Ad loading starts only inside the SDK initialization callback. callerResponse and both false
     * flags are set right after the initialize call is issued.
     */
    public static void initialize(final UserLibInfo userInfo,
                                  SDKUtil.Response response,
                                  final Activity activity) {

        AppLovinSdkInitializationConfiguration initConfig =
                AppLovinSdkInitializationConfiguration.builder("YOUR_APPLOVIN_SDK_KEY", activity)
                .setMediationProvider("max")
                .build();

        AppLovinSdk.getInstance(activity).initialize(initConfig, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                // The identifier is the client user id from userInfo, and it is set before either
                // preload starts.
                String userId = getUserIdentifier(userInfo);
                AppLovinSdk.getInstance(activity).getSettings().setUserIdentifier(userId);

                startVideoPreload(activity);
                preloadInterstitial(activity);
            }
        });

        callerResponse = response;

        getAdReadyStates().put(AppLovinType.VIDEO, false);
        getAdReadyStates().put(AppLovinType.INTERSTITIAL, false);
    }

    public static String getUserIdentifier(UserLibInfo userInfo) {
        return getClientUserId(userInfo);
    }

    public static void startVideoPreload(Activity activity) {
        preloadVideo(activity);
    }

    public static void preloadInterstitial(Activity activity) {
        loadInterstitial(activity);
    }

    /**
     * Requests an ad of INTERSTITIAL size. On success the ad is stored in nonIncentAd; on failure
     * the failure is only logged, and the field keeps its previous value, which is null after a
     * hide.
     */
    public static void loadInterstitial(Activity activity) {
        AppLovinSdk.getInstance(activity).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                Log.d(getTag(), "Loaded interstitial: Success");
                setNonIncentAd(ad);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                Log.d(getTag(), "Loaded interstitial: Failed " + errorCode);
            }
        });
    }

    /**
     * Each call creates a new object and replaces incentivizedAd. A listener from
     * createLoadListener sets VIDEO true once this ad arrives.
     */
    public static void preloadVideo(Activity activity) {
        AppLovinIncentivizedInterstitial ad =
                AppLovinIncentivizedInterstitial.create(activity);
        ad.preload(createLoadListener());
        incentivizedAd = ad;

        Log.d(TAG, "preloadVideo");
    }

    /**
     * There are three outcomes. If the ad is ready, the callback is stored, VIDEO is marked true
     * and the ad is shown with fresh listeners. If the object exists but is not loaded, VIDEO is
     * marked false and a notice is sent. If there is no object, preloadVideo starts, VIDEO is
     * marked false and a notice is sent. Only the ready case runs the callback later, on hide.
     */
    public static void tryShowIncentivized(IResponseALDailyCheckin callback, final Activity activity) {

        if (incentivizedAd != null) {

            if (incentivizedAd.isAdReadyToDisplay()) {
                // Stored before show so that the display listener finds it when the ad is hidden.
                dailyCheckinCallback = callback;
                adReadyStates.put(AppLovinType.VIDEO, true);
                Log.d(TAG, "tryShowincent: Yes, is ready");

                incentivizedAd.show(activity, createRewardListener(),
                        createVideoPlaybackListener(),
                        createIncentDisplayListener(activity),
                        createClickListener());

            } else {
                Log.d(TAG, "tryShowincent: Yes, but not ready");
                adReadyStates.put(AppLovinType.VIDEO, false);
                showNotReadyToast(activity);
            }
        } else {
            preloadVideo(activity);
            Log.d(TAG, "tryShowincent: No");
            adReadyStates.put(AppLovinType.VIDEO, false);
            showNotReadyToast(activity);
        }

    }

    /**
     * If no interstitial is held, a load starts and the callback receives NOT_AVAILBLE at once.
     * The caller has to try again after loadInterstitial's listener has set nonIncentAd.
     */
    public static void tryShowNonIncent(final SDKUtil.IResponseInterstitial callback,
                                        final Activity activity) {

        if (nonIncentAd != null) {
            // A new dialog is created for every show, and its display listener reloads and
            // completes on hide.
            AppLovinInterstitialAdDialog dialogAd =
                    AppLovinInterstitialAd.create(AppLovinSdk.getInstance(activity), activity);

            dialogAd.setAdDisplayListener(createInterstitialDisplayListener(callback, dialogAd, activity));
            dialogAd.showAndRender(nonIncentAd);
        } else {
            loadInterstitial(activity);
            callback.onComplete(SDKUtil.CompleteType.NOT_AVAILBLE);
        }

    }

    /**
     * Behaves like tryShowIncentivized with no completion callback.
     */
    public static void tryShowVideo(final Activity activity) {
        tryShowIncentivized(null, activity);
    }

    /**
     * Sends the localized empty-videos message tagged APPLOVIN_VIDEO. It does nothing if
     * initialize has not stored a response.
     */
    public static void showNotReadyToast(Activity activity) {
        if (callerResponse != null) {
            callerResponse.notReadyShowToast(videoType, LocStringUtil
                    .getLocString(R.string.offer_empty_videos_msg, activity));
        }
    }
}

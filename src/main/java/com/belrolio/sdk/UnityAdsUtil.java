/*
 * Wraps the Unity Ads SDK for four fixed placement IDs. initialize starts the SDK, and its
 * initialization listener then asks for a load of each placement. The shared load listener records
 * in placementStates whether each placement last loaded (true) or failed (false), and the
 * readiness checks read that map. One static interstitialResponse holds the caller waiting on the
 * current non-rewarded show. The shared show listener reports display and the end of the show to
 * that caller, clears it, marks the shown placement false and reloads it, so a placement is never
 * reported ready twice for one load.
 */
package com.belrolio.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.belrolio.core.LibDefines;
import com.belrolio.model.UserLibInfo;
import com.belrolio.util.ResourceUtil;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.ads.metadata.PlayerMetaData;

import java.util.HashMap;
import java.util.Map;

public class UnityAdsUtil
{
    public static final String TAG = UnityAdsUtil.class.getSimpleName();
    /**
     * The caller waiting on the current non-rewarded show. tryShowNonIncent sets it, tryShowVideo
     * sets it to null, and the show listener clears it after reporting completion or failure.
     */
    public static SDKUtil.IResponseInterstitial interstitialResponse;
    /**
     * These three listeners are built once, when the class initializes, and every load and show
     * call shares them. The initialization listener reads the load listener through
     * getLoadListener at callback time, so the order of these fields does not matter.
     */
    public static IUnityAdsLoadListener loadListener = createLoadListener();
    public static IUnityAdsInitializationListener initializationListener = createInitializationListener();
    public static IUnityAdsShowListener showListener = createShowListener();
    /**
     * Raw map from placement ID to Boolean. No entry means no load result yet; true means loaded
     * and not yet shown; false means the load failed or the ad was already shown or failed to
     * show.
     */
    public static Map placementStates = new HashMap();

    public static IUnityAdsLoadListener getLoadListener()
    {
        return loadListener;
    }

    public static String getTag()
    {
        return TAG;
    }

    public static Map getPlacementStates()
    {
        return placementStates;
    }

    /**
     * Uses the same type-to-placement mapping as showNonIncentAd; any other type is never ready.
     */
    public static boolean checkIsNonIncentReady(LibDefines.PlacementType type)
    {
        if(type == LibDefines.PlacementType.SCRATCHER_VIEW_PAGE)
        {
            return isPlacementReady("unity_scratcher_view_page");
        }
        else if(type == LibDefines.PlacementType.SCRATCHER_REVEALED)
        {
            return isPlacementReady("unity_scratcher_revealed");
        }
        else if(type == LibDefines.PlacementType.KARMA_PLAY_COLLECT)
        {
            return isPlacementReady("unity_karmaplay_collect");
        }
        else
        {
            return false;
        }
    }

    public static boolean checkIsVideoReady()
    {
        return isPlacementReady("unity_rewarded_video");
    }

    public static SDKUtil.IResponseInterstitial getInterstitialResponse()
    {
        return interstitialResponse;
    }

    public static SDKUtil.IResponseInterstitial setInterstitialResponse(SDKUtil.IResponseInterstitial value)
    {
        interstitialResponse = value;
        return interstitialResponse;
    }

    /**
     * Sets the Unity metadata key privacy.mode to "none" and commits it to the SDK.
     */
    public static void applyPrivacyMode(Context context)
    {
        MetaData gdprMetaData = new MetaData(context);
        gdprMetaData.set("privacy.mode","none");
        gdprMetaData.commit();
    }

    /**
     * A placement with no entry counts as not ready; a present value is cast from Object to
     * Boolean because the map is raw.
     */
    public static boolean isPlacementReady(String placement)
    {
        if(placementStates.get(placement) == null)
        {
            return false;
        }
        else
        {
            return (Boolean) placementStates.get(placement);
        }
    }

    /**
     * When initialization completes, a load is requested for all four placements, and each result
     * reaches the shared load listener. On failure only a log line is written, so no placement
     * ever becomes ready.
     */
    public static IUnityAdsInitializationListener createInitializationListener()
    {
        return new IUnityAdsInitializationListener()
        {
            @Override
            public void onInitializationComplete()
            {
                UnityAds.load("unity_rewarded_video", getLoadListener());

                UnityAds.load("unity_scratcher_view_page", getLoadListener());

                UnityAds.load("unity_scratcher_revealed", getLoadListener());

                UnityAds.load("unity_karmaplay_collect", getLoadListener());
            }

            @Override
            public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message)
            {
                Log.d(getTag(), "onInitializationFailed");
            }
        };
    }

    public static IUnityAdsLoadListener createLoadListener()
    {
        return new IUnityAdsLoadListener()
        {
            @Override
            public void onUnityAdsAdLoaded(String placementId)
            {
                Log.d(getTag(), "Loaded: " + placementId);
                getPlacementStates().put(placementId,true);
            }

            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message)
            {
                Log.d(getTag(), "ERROR: " + placementId +" " + message);
                getPlacementStates().put(placementId,false);
            }
        };
    }

    /**
     * The game ID is read from the string resource "unity_game_id", and the false argument turns
     * test mode off. The privacy metadata is committed after the initialize call returns.
     */
    public static void initialize(Context context)
    {
        UnityAds.initialize(context,ResourceUtil.getResourceString("unity_game_id",context), false, initializationListener);
        applyPrivacyMode(context);
    }

    public static IUnityAdsShowListener createShowListener()
    {
        return new IUnityAdsShowListener()
        {
            @Override
            public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message)
            {
                // Marks the placement not ready before reloading, so no show is tried until
                // onUnityAdsAdLoaded sets it true again. The pending response is notified
                // and cleared here.
                getPlacementStates().put(placementId,false);
                UnityAds.load(placementId, getLoadListener());

                if(getInterstitialResponse() != null)
                {
                    getInterstitialResponse().onComplete(SDKUtil.CompleteType.NOT_AVAILBLE);
                    setInterstitialResponse(null);
                }
            }

            @Override
            public void onUnityAdsShowStart(String placementId)
            {
                // The response is not cleared here, so the completion or failure callback can
                // still reach it.
                if(getInterstitialResponse() != null)
                {
                    getInterstitialResponse().onDisplay();
                }
            }

            @Override
            public void onUnityAdsShowClick(String placementId)
            {
            }

            @Override
            public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state)
            {
                // The completion state is not inspected, so every finished show, skipped or not,
                // is reported as SUCCESS_FINISHED_VIDEO after the placement is marked not ready
                // and reloaded.
                getPlacementStates().put(placementId,false);
                UnityAds.load(placementId, getLoadListener());

                if(getInterstitialResponse() != null)
                {
                    getInterstitialResponse().onComplete(SDKUtil.CompleteType.SUCCESS_FINISHED_VIDEO);
                    setInterstitialResponse(null);
                }
            }
        };
    }

    /**
     * Shows without checking readiness, and does nothing for an unlisted type; tryShowNonIncent is
     * the path that checks first.
     */
    public static void showNonIncentAd(LibDefines.PlacementType type, Activity activity)
    {
        if(type == LibDefines.PlacementType.SCRATCHER_VIEW_PAGE)
        {
            UnityAds.show(activity, "unity_scratcher_view_page", showListener);
        }
        else if(type == LibDefines.PlacementType.SCRATCHER_REVEALED)
        {
            UnityAds.show(activity, "unity_scratcher_revealed", showListener);
        }
        else if(type == LibDefines.PlacementType.KARMA_PLAY_COLLECT)
        {
            UnityAds.show(activity, "unity_karmaplay_collect", showListener);
        }
    }

    /**
     * The response is stored before the readiness check so the show listener can report to it.
     * When the ad is not ready, the caller is told NOT_AVAILBLE at once.
     */
    public static void tryShowNonIncent(LibDefines.PlacementType type, SDKUtil.IResponseInterstitial response, Activity activity)
    {
        interstitialResponse = response;

        if(checkIsNonIncentReady(type))
        {
            showNonIncentAd(type, activity);
        }
        else
        {
            response.onComplete(SDKUtil.CompleteType.NOT_AVAILBLE);
        }
    }

    public static void tryShowVideo(UserLibInfo userInfo, Activity activity)
    {
        // Clearing the shared response means the rewarded video's show callbacks notify no caller.
        interstitialResponse = null;

        if(isPlacementReady("unity_rewarded_video"))
        {
            // The player's server ID is committed as metadata before the show call. When the video
            // is not ready, nothing is shown and no callback fires.
            PlayerMetaData playerMetaData = new PlayerMetaData(activity);
            playerMetaData.setServerId(userInfo.clientUserId);
            playerMetaData.commit();

            UnityAds.show(activity, "unity_rewarded_video", showListener);
        }
    }
}

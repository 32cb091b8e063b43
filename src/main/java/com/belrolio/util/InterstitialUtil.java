/*
 * Picks which ad SDK shows a non-incentivised interstitial, switching the preferred SDK on each
 * call and falling back to the other one when the first is not ready. Shows are rate-limited
 * through the static lastShownTime, which the wrapped callback updates only when an ad reports
 * SUCCESS_FINISHED_VIDEO. Every outcome reaches the caller through responseOuter, either directly
 * as NOT_AVAILBLE or TIME_NOT_EXPIRED, or through the wrapper once the chosen SDK finishes.
 */
package com.belrolio.util;

import android.app.Activity;
import android.content.Context;

import com.belrolio.core.LibDefines;
import com.belrolio.sdk.AppLovinUtil;
import com.belrolio.sdk.SDKUtil;
import com.belrolio.sdk.UnityAdsUtil;

import java.util.ArrayList;

public class InterstitialUtil
{
    public enum SdkType
    {
        APPLOVIN, UNITY_ADS;

        public static SdkType[] getAll()
        {
            return new SdkType[]{APPLOVIN, UNITY_ADS};
        }
    }

    /**
     * Time of the last finished ad, taken from TimeUtil.getCurrentTimeMs. It is 0 until the first
     * one and is shared by all placements.
     */
    public static long lastShownTime = 0;
    /**
     * Counts calls to tryShowNonIncent; whether it is even or odd picks the preferred SDK.
     */
    public static int  callCount     = 0;

    private InterstitialUtil()
    {
    }

    public static void tryShowNonIncent(final LibDefines.PlacementType placementType,
            final SDKUtil.IResponseInterstitial responseOuter, final Activity act)
    {
        InterstitialUtil.SdkType useFirst;
        // An even count prefers APPLOVIN and an odd count prefers UNITY_ADS. Call 1 (count 0)
        // gives [APPLOVIN, UNITY_ADS], and call 2 (count 1) gives [UNITY_ADS, APPLOVIN]. The count
        // advances even when nothing is shown.
        if (callCount % 2 == 0)
            useFirst = InterstitialUtil.SdkType.APPLOVIN;
        else
            useFirst = InterstitialUtil.SdkType.UNITY_ADS;
        callCount++;
        ArrayList<InterstitialUtil.SdkType> list = new ArrayList<InterstitialUtil.SdkType>();
        // First add one that should be used first
        list.add(useFirst);
        // Add whichever other types to list now
        for (InterstitialUtil.SdkType type : InterstitialUtil.SdkType.values())
        {
            if (type != useFirst)
            {
                list.add(type);
                break; // only adding one
            }
        }

        // Readiness is checked before the time gate, so both SDKs can be queried even on a call
        // that the gate then rejects.
        InterstitialUtil.SdkType firstReadySdkType = findIsReady(placementType, list);
        // Shows an ad only when TimeUtil.timeStampIsOutdated reports lastShownTime as outdated for
        // 30000L; otherwise the caller gets TIME_NOT_EXPIRED.
        if (TimeUtil.timeStampIsOutdated(30000L, lastShownTime))
        {
            if (firstReadySdkType == InterstitialUtil.SdkType.APPLOVIN)
            {
                AppLovinUtil.tryShowNonIncent(wrapInterstitialResponse(firstReadySdkType, placementType, responseOuter, act),
                        act);
            } else if (firstReadySdkType == InterstitialUtil.SdkType.UNITY_ADS)
            {
                UnityAdsUtil.tryShowNonIncent(placementType,
                        wrapInterstitialResponse(firstReadySdkType, placementType, responseOuter, act), act);
            } else
            {
                // Neither SDK was ready.
                responseOuter.onComplete(SDKUtil.CompleteType.NOT_AVAILBLE);
            }

        } else
        {
            responseOuter.onComplete(SDKUtil.CompleteType.TIME_NOT_EXPIRED);
        }
    }

    public static long setLastShownTime(long lastShownTime)
    {
        InterstitialUtil.lastShownTime = lastShownTime;
        return lastShownTime;
    }

    /**
     * Passes each callback through to responseInterstitial. For a finished video it first records
     * the current time, which holds back the next call.
     */
    public static SDKUtil.IResponseInterstitial wrapInterstitialResponse(final SdkType finalClickedType,
            final LibDefines.PlacementType placementType, final SDKUtil.IResponseInterstitial responseInterstitial, final Context ctxt)
    {
        return new SDKUtil.IResponseInterstitial()
        {
            @Override
            public void onComplete(SDKUtil.CompleteType compType)
            {
                if (compType == SDKUtil.CompleteType.SUCCESS_FINISHED_VIDEO)
                {
                    setLastShownTime(TimeUtil.getCurrentTimeMs());
                }
                responseInterstitial.onComplete(compType);
            }

            @Override
            public void onDisplay()
            {
                responseInterstitial.onDisplay();
            }
        };
    }

    /**
     * Returns the first type, in srcList order, whose SDK reports ready; returns null if none is
     * ready or the list is empty.
     */
    public static SdkType findIsReady(final LibDefines.PlacementType placementType, ArrayList<SdkType> srcList)
    {
        SdkType result = null;
        for (int i = 0; i < srcList.size(); i++)
        {
            boolean    isReady = false;
            SdkType type    = srcList.get(i);
            if (type == InterstitialUtil.SdkType.APPLOVIN)
            {
                isReady = AppLovinUtil.checkIsNonIncentReady();
            } else if (type == InterstitialUtil.SdkType.UNITY_ADS)
            {
                isReady = UnityAdsUtil.checkIsNonIncentReady(placementType);
            }
            if (isReady)
            {
                result = type;
                break;
            }
        }
        return result;
    }
}

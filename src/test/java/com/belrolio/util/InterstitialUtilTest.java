/*
 * Checks the spacing rule of InterstitialUtil.tryShowNonIncent by moving the last-shown time back
 * before each call and recording each onComplete result in call order. One second either side of
 * the 30 s boundary decides which result comes back.
 */
package com.belrolio.util;

import static org.junit.Assert.assertEquals;

import com.belrolio.core.LibDefines;
import com.belrolio.sdk.SDKUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** A non-incentivised interstitial comes at most once per 30 s after a finished video. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialUtilTest {
    @Test
    public void noInterstitialWithin30SecondsOfTheLastVideo() {
        // A real activity is passed because the call takes one to show an ad on.
        Activity a = Robolectric.setupActivity(Activity.class);
        List<SDKUtil.CompleteType> results = new ArrayList<>();
        SDKUtil.IResponseInterstitial response = new SDKUtil.IResponseInterstitial() {
            @Override
            public void onComplete(SDKUtil.CompleteType compType) {
                results.add(compType);
            }

            @Override
            public void onDisplay() {
            }
        };
        // 29000 ms ago is inside the 30 s spacing, so this call is refused with TIME_NOT_EXPIRED.
        InterstitialUtil.setLastShownTime(TimeUtil.getCurrentTimeMs() - 29000);
        InterstitialUtil.tryShowNonIncent(LibDefines.PlacementType.SCRATCHER_REVEALED, response, a);
        // 31000 ms ago is past the spacing, so this call goes on to the ad networks. Both results
        // are already in the list at the assertion, with no looper idling in between.
        InterstitialUtil.setLastShownTime(TimeUtil.getCurrentTimeMs() - 31000);
        InterstitialUtil.tryShowNonIncent(LibDefines.PlacementType.SCRATCHER_REVEALED, response, a);
        // past the spacing, neither network has an ad ready here
        assertEquals(List.of(SDKUtil.CompleteType.TIME_NOT_EXPIRED, SDKUtil.CompleteType.NOT_AVAILBLE), results);
    }
}

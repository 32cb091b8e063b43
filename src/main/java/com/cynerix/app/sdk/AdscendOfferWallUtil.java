package com.cynerix.app.sdk;

import android.app.Activity;
import android.content.Intent;

import com.adscendmedia.sdk.ui.OffersActivity;
import com.cynerix.app.util.MyUtil;

import java.util.Hashtable;

public class AdscendOfferWallUtil {
    private AdscendOfferWallUtil() {}

    // Display the Adscend offerwall
    public static void showOfferWall(Activity activity)
    {
        // Requires loaded user info. getUserInfo() is dereferenced directly.
        String tUserId = Integer.toString(MyUtil.getUserInfoAll(activity).getUserInfo().getUserId());
        // For example, user id 42 gives "CK_LIVE-42".
        String tUserCombo =  "CK_LIVE" + "-" + tUserId;

        Hashtable<String, String> extraParams = new Hashtable<>();

        // The bare id is also passed as the second sub id.
        extraParams.put(OffersActivity.SUB_ID2, tUserId);


        // Create an intent to start the OffersActivity
        // extraParams provide optional parameters that can be tracked
        Intent intent = OffersActivity.getIntentForOfferWall(activity,
                "ADSCEND_PUBLISHER_ID",
                "ADSCEND_ADWALL_ID",
                tUserCombo,
                extraParams);
        activity.startActivity(intent);
    }
}

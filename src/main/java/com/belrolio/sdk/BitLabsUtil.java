package com.belrolio.sdk;

import android.app.Activity;
import android.util.Log;

import com.belrolio.R;
import com.belrolio.localcache.LibSharedPrefBool;
import com.belrolio.model.UserLibInfo;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.ToastUtil;

import ai.bitlabs.sdk.BitLabs;
import ai.bitlabs.sdk.util.OnExceptionListener;
import ai.bitlabs.sdk.util.OnResponseListener;

/**
 * Static helpers for the BitLabs survey wall.
 */
public class BitLabsUtil {
    private BitLabsUtil() { }

    public static final String TAG = BitLabsUtil.class.getSimpleName();

    /**
     * Starts BitLabs for the user's client id when the BitLabs flag is on and a user is stored.
     */
    public static void initBitLabs(UserLibInfo userInfo, Activity activity) {
        boolean enabled = LibSharedPrefBool.getBooleanFlag1(LibSharedPrefBool.BoolKey.ENABLE_BITLABS, activity);
        if (enabled && userInfo != null) {
            BitLabs.INSTANCE.init(activity, "YOUR_BITLABS_TOKEN", userInfo.clientUserId);
        }
    }

    /**
     * Opens the wall when BitLabs has surveys for the user. With none, or when the check fails
     * (BitLabs not started), the user gets the "no surveys" notice the other survey walls give.
     */
    public static void showBitLabs(final Activity activity) {
        BitLabs.INSTANCE.checkSurveys(new OnResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean hasSurveys) {
                if (Boolean.TRUE.equals(hasSurveys)) {
                    BitLabs.INSTANCE.launchOfferWall(activity);
                } else {
                    showNoSurveys(activity);
                }
            }
        }, new OnExceptionListener() {
            @Override
            public void onException(Exception exception) {
                Log.d(TAG, "survey check failed: " + exception.getMessage());
                showNoSurveys(activity);
            }
        });
    }

    private static void showNoSurveys(Activity activity) {
        ToastUtil.showToast(LocStringUtil.getLocString(R.string.offer_empty_surveys_msg, activity), activity);
    }
}

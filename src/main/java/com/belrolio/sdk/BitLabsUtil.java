package com.belrolio.sdk;

import android.app.Activity;

import com.belrolio.R;
import com.belrolio.localcache.LibSharedPrefBool;
import com.belrolio.model.UserLibInfo;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.ToastUtil;

/**
 * The BitLabs survey SDK is not part of this build (no registry serves it), so its wall never
 * opens: the user gets the same "no surveys" notice as for any survey wall that has nothing to
 * show.
 */
public class BitLabsUtil {
    private BitLabsUtil() { }

    public static final String TAG = BitLabsUtil.class.getSimpleName();

    /**
     * The user the wall would be opened for; null until initBitLabs runs with the BitLabs flag on.
     */
    public static String sUserId;

    public static void initBitLabs(UserLibInfo userInfo, Activity activity) {
        boolean enabled = LibSharedPrefBool.getBooleanFlag1(LibSharedPrefBool.BoolKey.ENABLE_BITLABS, activity);
        sUserId = (enabled && userInfo != null) ? userInfo.clientUserId : null;
    }

    public static void showBitLabs(Activity activity) {
        ToastUtil.showToast1(LocStringUtil.getLocString0(R.string.offer_empty_surveys_msg, activity), activity);
    }
}

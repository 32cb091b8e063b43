package com.belrolio.util;

import android.app.Activity;
import android.content.Context;

import com.belrolio.localcache.LibSharedPrefInt;

/**
 * Remembers that the app was opened from an invite link, until the invite flow is finished or
 * turned down (int_invite_link_val: 1 = invite flow).
 */
public class InviteFlowUtil {

    private InviteFlowUtil() {}

    public static void setBranchLinkIsInviteFlow(Activity activity) {
        LibSharedPrefInt.setInt(LibSharedPrefInt.IntKey.INVITE_LINK_VAL, 1, activity);
    }

    public static boolean getBranchLinkIsInviteFlow(Context context) {
        return LibSharedPrefInt.getIntWithDefault(LibSharedPrefInt.IntKey.INVITE_LINK_VAL, 0, context) == 1;
    }

    // Clears the invite flow flag to avoid it being recognized again
    public static void disableInviteFlow(Context context) {
        LibSharedPrefInt.deleteEntry(LibSharedPrefInt.IntKey.INVITE_LINK_VAL, context);
    }
}

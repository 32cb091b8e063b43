/*
 * Shows a fixed notice whose title and message are both localized strings found by resource name,
 * with an OK button that only closes it. The dismiss listener reports every close to
 * onDismissNotice.
 */
package com.belrolio.utils_dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.belrolio.R;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.ResourceUtil;
import com.belrolio.util.RewardNoticesUtil;

/**
 * Notice that the user has become a VIP. Closing it by OK or Back moves on to the next notice.
 */
public class ReceivedVipDialogUtil {

    private ReceivedVipDialogUtil() {
    }

    public static void showBecameVipNotice(Context context, final RewardNoticesUtil.IResponseClick response) {
        AlertDialog.Builder builder = AlertDialogUtil.createAlertDialogBuilder(context);
        builder.setTitle(LocStringUtil.getLocString(ResourceUtil.getStringIdFromString("misc_congratulations", context), context));
        // The string id is resolved by name at runtime, so renaming invite_became_vip_msg breaks
        // this lookup without any compile error.
        builder.setMessage(LocStringUtil.getLocString(ResourceUtil.getStringIdFromString("invite_became_vip_msg", context), context));
        builder.setPositiveButton(LocStringUtil.getLocString(R.string.button_ok, context), null);
        AlertDialog alertDialog = builder.create();
        alertDialog.setOnDismissListener(d -> response.onDismissNotice());
        AlertDialogUtil.showAlertDialog(alertDialog);
    }
}

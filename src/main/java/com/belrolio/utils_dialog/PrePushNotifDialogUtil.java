package com.belrolio.utils_dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.belrolio.R;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.ResourceUtil;

/**
 * Explains why notifications help before the system permission prompt. OK confirms; Later,
 * Back and an outside tap all count as cancel, so the response always hears one of the two.
 */
public class PrePushNotifDialogUtil {

    public interface IResponse {
        void onPrePushConfirm();

        void onPrePushCancel();
    }

    private PrePushNotifDialogUtil() {
    }

    public static void showPrePushNotif(Context context, final IResponse response) {
        AlertDialog.Builder builder = AlertDialogUtil.createAlertDialogBuilder(context);
        builder.setTitle(LocStringUtil.getLocString(R.string.settings_notification_settings, context));
        builder.setMessage(LocStringUtil.getLocString(ResourceUtil.getStringIdFromString("alert_prepush_notif_msg", context), context));
        builder.setPositiveButton(LocStringUtil.getLocString(R.string.button_ok, context), (d, which) -> response.onPrePushConfirm());
        builder.setNegativeButton(LocStringUtil.getLocString(R.string.button_later, context), (d, which) -> d.cancel());
        builder.setOnCancelListener(d -> response.onPrePushCancel());
        AlertDialogUtil.showAlertDialog(builder.create());
    }
}

package com.belrolio.utils_dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.belrolio.R;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.ResourceUtil;

/**
 * Tells the user that ad tracking is opted out and the device id cannot be read. The main button
 * and the link (shown only with a link URL) both go to the response, and neither closes the
 * dialog by itself. It cannot be cancelled.
 */
public class DisableOptOutTrackingDialogUtil {

    /**
     * Told once the dialog is on screen, with the error type it stands for.
     */
    public interface ICustomEventResponse {
        void onShowDialog(String tag);
    }

    public interface IDialogResponse {
        void onClickButton(AlertDialog alertDialog);

        void onClickLink(AlertDialog alertDialog);
    }

    private DisableOptOutTrackingDialogUtil() {
    }

    public static void showOptOut(ErrorParseUtil.DialogData dialogData, Context context,
                                  ICustomEventResponse eventResponse, final IDialogResponse response) {
        AlertDialog.Builder builder = AlertDialogUtil.createAlertDialogBuilder(context);
        builder.setTitle(dialogData.title);
        builder.setMessage(dialogData.msg);
        builder.setCancelable(false);
        String btnStr = dialogData.btnStr != null ? dialogData.btnStr : LocStringUtil.getLocString(R.string.button_ok, context);
        builder.setPositiveButton(btnStr, null);
        if (dialogData.linkURL != null) {
            builder.setNeutralButton(LocStringUtil.getLocString(
                    ResourceUtil.getStringIdFromString("button_learn_more", context), context), null);
        }
        final AlertDialog alertDialog = builder.create();
        AlertDialogUtil.showAlertDialog(alertDialog);

        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> response.onClickButton(alertDialog));
        if (dialogData.linkURL != null) {
            alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(v -> response.onClickLink(alertDialog));
        }

        eventResponse.onShowDialog("error_karma_device_id");
    }
}

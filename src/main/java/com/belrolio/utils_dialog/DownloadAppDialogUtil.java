package com.belrolio.utils_dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.belrolio.R;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.LocStringUtil;

/**
 * Asks the user to download the app named in the error's dialog data. It cannot be cancelled; the
 * response handles the button, including closing the dialog.
 */
public class DownloadAppDialogUtil {

    public interface IDialogResponse {
        void onClickButton(AlertDialog alertDialog);
    }

    private DownloadAppDialogUtil() {
    }

    public static void showDownloadDialog(ErrorParseUtil.DialogData dialogData, Context context, final IDialogResponse response) {
        AlertDialog.Builder builder = AlertDialogUtil.createAlertDialogBuilder(context);
        builder.setTitle(dialogData.title);
        builder.setMessage(dialogData.msg);
        builder.setCancelable(false);
        // A missing label would hide the only button.
        String btnStr = dialogData.btnStr != null ? dialogData.btnStr : LocStringUtil.getLocString(R.string.button_ok, context);
        builder.setPositiveButton(btnStr, null);
        final AlertDialog alertDialog = builder.create();
        AlertDialogUtil.showAlertDialog(alertDialog);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> response.onClickButton(alertDialog));
    }
}

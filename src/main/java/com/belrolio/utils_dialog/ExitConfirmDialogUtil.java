/*
 * Shows one localized confirmation message with no title and turns the two buttons into a boolean
 * for the caller. The message resource is resolved by name at run time.
 */
package com.belrolio.utils_dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.belrolio.R;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.ResourceUtil;

/**
 * Asks whether to leave the screen. Yes reports true, Cancel false; Back only closes the dialog.
 */
public class ExitConfirmDialogUtil {

    public interface IDialogResponse {
        void onClickRsponse(boolean yes);
    }

    private ExitConfirmDialogUtil() {
    }

    /**
     * When Back closes the dialog, the response gets no call at all. A caller waiting for an
     * answer must treat silence as staying.
     */
    public static void showwExitDialog(Context context, final IDialogResponse response) {
        AlertDialog.Builder builder = AlertDialogUtil.createAlertDialogBuilder(context);
        builder.setMessage(LocStringUtil.getLocString(ResourceUtil.getStringIdFromString("alert_exit_confirm_msg", context), context));
        // true means the user confirmed leaving. The caller performs the exit, since this dialog
        // only reports the choice.
        builder.setPositiveButton(LocStringUtil.getLocString(R.string.button_yes, context), (d, which) -> response.onClickRsponse(true));
        builder.setNegativeButton(LocStringUtil.getLocString(R.string.button_cancel, context), (d, which) -> response.onClickRsponse(false));
        AlertDialogUtil.showAlertDialog(builder.create());
    }
}

/*
 * Builds a standard alert with only a message and an OK button. A tap on OK closes the dialog and
 * calls onClick.
 */
package com.belrolio.utils_dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.belrolio.R;
import com.belrolio.util.LocStringUtil;

/**
 * Confirms that a missing-rewards claim was submitted. It cannot be cancelled, so the response
 * always runs.
 */
public class MissingRewardSucessDialogUtil {

    public interface IResponse {
        void onClick();
    }

    private MissingRewardSucessDialogUtil() {
    }

    public static void showSubmitSuccess(String msg, Activity activity, final IResponse response) {
        AlertDialog.Builder builder = AlertDialogUtil.createAlertDialogBuilder(activity);
        builder.setMessage(msg);
        // Without this, Back or an outside tap could close the dialog without onClick ever
        // running.
        builder.setCancelable(false);
        builder.setPositiveButton(LocStringUtil.getLocString(R.string.button_ok, activity), (d, which) -> response.onClick());
        AlertDialogUtil.showAlertDialog(builder.create());
    }
}

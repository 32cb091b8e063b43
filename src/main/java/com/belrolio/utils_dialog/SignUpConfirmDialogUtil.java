package com.belrolio.utils_dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;

import com.belrolio.R;
import com.belrolio.util.LocStringUtil;

/**
 * Shows the username and email about to be registered and asks the user to confirm them. Yes
 * reports true, Cancel false; Back reports nothing.
 */
public class SignUpConfirmDialogUtil {

    public interface IDialogResponse {
        void onClickRsponse(boolean confirmed);
    }

    private SignUpConfirmDialogUtil() {
    }

    public static void showSignUpConfirm(String username, String email, final IDialogResponse response, Activity activity) {
        // Built as HTML so the username and email show in bold; user input is escaped first.
        String message = LocStringUtil.getLocString(R.string.auth_confirm_sign_up_top, activity) + "<br><br>"
                + "<b>" + TextUtils.htmlEncode(username) + "</b><br>"
                + "<b>" + TextUtils.htmlEncode(email) + "</b><br><br>"
                + LocStringUtil.getLocString(R.string.auth_confirm_sign_up_middle, activity) + "<br><br>"
                + LocStringUtil.getLocString(R.string.auth_confirm_sign_up_bottom, activity);

        AlertDialog.Builder builder = AlertDialogUtil.createAlertDialogBuilder(activity);
        builder.setMessage(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
        builder.setPositiveButton(LocStringUtil.getLocString(R.string.button_yes, activity), (d, which) -> response.onClickRsponse(true));
        builder.setNegativeButton(LocStringUtil.getLocString(R.string.button_cancel, activity), (d, which) -> response.onClickRsponse(false));
        AlertDialogUtil.showAlertDialog(builder.create());
    }
}

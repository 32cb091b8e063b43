package com.belrolio.utils_dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.belrolio.R;
import com.belrolio.util.LibUtil;
import com.belrolio.util.LocStringUtil;

/**
 * Asks a newly signed-up user for an inviter's code. Submit and skip go to the response with the
 * input field; neither closes the dialog by itself, so an invalid code can be corrected. It cannot
 * be cancelled.
 */
public class EnterReferrerDialogUtil {

    public interface EnterReferrerResponse {
        void onEnterReferrer(AlertDialog alertDialog, EditText editText);

        void onSkip(AlertDialog alertDialog, EditText editText);
    }

    private EnterReferrerDialogUtil() {
    }

    public static void showEnterReferrer(final EnterReferrerResponse response, Activity activity) {
        final EditText referrerInput = new EditText(activity);
        referrerInput.setSingleLine(true);
        referrerInput.setHint(LocStringUtil.getLocString(R.string.invite_placeholder_enter_referrer, activity));

        AlertDialog.Builder builder = AlertDialogUtil.createAlertDialogBuilder(activity);
        builder.setTitle(LocStringUtil.getLocString(R.string.invite_enter_referrer_title, activity));
        builder.setMessage(LocStringUtil.getLocString(R.string.invite_enter_referrer_later, activity));
        builder.setCancelable(false);
        builder.setPositiveButton(LocStringUtil.getLocString(R.string.button_submit, activity), null);
        builder.setNegativeButton(LocStringUtil.getLocString(R.string.button_skip, activity), null);
        final AlertDialog alertDialog = builder.create();
        int padding = LibUtil.convertDpToPixels(20, activity);
        alertDialog.setView(referrerInput, padding, 0, padding, 0);
        AlertDialogUtil.showAlertDialog(alertDialog);

        // Button listeners set after show replace the default one, which would close the dialog.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> response.onEnterReferrer(alertDialog, referrerInput));
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(v -> response.onSkip(alertDialog, referrerInput));
    }
}

/*
 * Joins the optional message and points texts into one message under the caller's title. It shows
 * a non-cancelable alert whose OK button closes it and calls onNoticeClick.
 */
package com.belrolio.utils_dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import com.belrolio.R;
import com.belrolio.util.LocStringUtil;

import java.util.ArrayList;

/**
 * Shown after a successful redeem with the bonus the redeem earned. It cannot be cancelled, so the
 * response always runs.
 */
public class RedeemBonusDialogUtil {

    public interface RedemConfirmClick {
        void onNoticeClick();
    }

    private RedeemBonusDialogUtil() {
    }

    public static void showReedeemBonus(String redeemPointsStr, String title, String msg, Activity activity,
                                        final RedemConfirmClick response) {
        AlertDialog.Builder builder = AlertDialogUtil.createAlertDialogBuilder(activity);
        builder.setTitle(title);
        ArrayList<String> lines = new ArrayList<>();
        // The message comes before the points. For example, "Thanks!" and "+20" give
        // "Thanks!\n\n+20", and with both null the message is empty.
        if (msg != null) {
            lines.add(msg);
        }
        if (redeemPointsStr != null) {
            lines.add(redeemPointsStr);
        }
        builder.setMessage(TextUtils.join("\n\n", lines));
        builder.setCancelable(false);
        builder.setPositiveButton(LocStringUtil.getLocString(R.string.button_ok, activity), (d, which) -> response.onNoticeClick());
        AlertDialogUtil.showAlertDialog(builder.create());
    }
}

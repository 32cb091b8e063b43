/*
 * Builds the badge notice message from the optional description and points texts and shows it
 * under the badge title, with an OK button that only dismisses. The dismiss listener calls
 * onDismissNotice so the notice flow goes on however the dialog closes.
 */
package com.belrolio.utils_dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import com.belrolio.R;
import com.belrolio.model.NewRewardNotice;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.RewardNoticesUtil;

import java.util.ArrayList;

/**
 * Notice of a newly earned badge, with its description and points. Closing it by OK or Back moves
 * on to the next notice.
 */
public class ReceivedBadgeDialogUtil {

    private ReceivedBadgeDialogUtil() {
    }

    public static void showNoticeBadge(NewRewardNotice notice, final RewardNoticesUtil.IResponseClick response, Context context) {
        ArrayList<String> lines = new ArrayList<>();
        if (notice.badgeDesc != null) {
            lines.add(notice.badgeDesc);
        }
        // The description comes before the points. With both texts null, the message is empty.
        if (notice.badgePtsStr != null) {
            lines.add(notice.badgePtsStr);
        }

        AlertDialog.Builder builder = AlertDialogUtil.createAlertDialogBuilder(context);
        builder.setTitle(notice.badgeTitle);
        builder.setMessage(TextUtils.join("\n\n", lines));
        builder.setPositiveButton(LocStringUtil.getLocString(R.string.button_ok, context), null);
        AlertDialog alertDialog = builder.create();
        // The listener is set on the created dialog rather than on a button, so OK, Back and an
        // outside tap each end in onDismissNotice.
        alertDialog.setOnDismissListener(d -> response.onDismissNotice());
        AlertDialogUtil.showAlertDialog(alertDialog);
    }
}

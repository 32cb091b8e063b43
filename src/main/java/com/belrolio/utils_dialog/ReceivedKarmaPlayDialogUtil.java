/*
 * Joins the optional quantity and parameter texts with a single space into one line and shows it
 * under the localized congratulations title. Every close is reported through onDismissNotice.
 */
package com.belrolio.utils_dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import com.belrolio.R;
import com.belrolio.model.NewRewardNotice;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.ResourceUtil;
import com.belrolio.util.RewardNoticesUtil;

import java.util.ArrayList;

/**
 * Notice of a KarmaPlay reward: the quantity and its text. Closing it by OK or Back moves on to
 * the next notice.
 */
public class ReceivedKarmaPlayDialogUtil {

    private ReceivedKarmaPlayDialogUtil() {
    }

    public static void showNoticeKarmaPlay(NewRewardNotice notice, final RewardNoticesUtil.IResponseClick response, Context context) {
        ArrayList<String> parts = new ArrayList<>();
        // For example, quantity "3" and parameter "plays" give "3 plays". If either is null only
        // the other shows, with no stray space.
        if (notice.karmaPlayQtyStr != null) {
            parts.add(notice.karmaPlayQtyStr);
        }
        if (notice.karmaPlayParam1 != null) {
            parts.add(notice.karmaPlayParam1);
        }

        AlertDialog.Builder builder = AlertDialogUtil.createAlertDialogBuilder(context);
        builder.setTitle(LocStringUtil.getLocString(ResourceUtil.getStringIdFromString("misc_congratulations", context), context));
        builder.setMessage(TextUtils.join(" ", parts));
        builder.setPositiveButton(LocStringUtil.getLocString(R.string.button_ok, context), null);
        AlertDialog alertDialog = builder.create();
        // The dismiss listener covers OK, Back and outside taps, so the caller is told whichever
        // way the notice closes.
        alertDialog.setOnDismissListener(d -> response.onDismissNotice());
        AlertDialogUtil.showAlertDialog(alertDialog);
    }
}

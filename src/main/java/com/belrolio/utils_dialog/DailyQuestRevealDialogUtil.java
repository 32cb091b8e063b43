/*
 * Builds a titled dialog whose body joins the quest message and the points text with a blank line
 * between them, leaving out either one when it is null. OK hands the dialog to the response. The
 * title is looked up by resource name at run time, not through an R field.
 */
package com.belrolio.utils_dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import com.belrolio.R;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.ResourceUtil;

import java.util.ArrayList;

/**
 * Reveals today's daily quest and its reward, after the reward notices of a check-in.
 */
public class DailyQuestRevealDialogUtil {

    public interface IResponse {
        void onConfirm(AlertDialog alertDialog);
    }

    private DailyQuestRevealDialogUtil() {
    }

    public static void showDailyQuestRevealed(String questMsg, String questPtsStr, Activity activity, final IResponse response) {
        AlertDialog.Builder builder = AlertDialogUtil.createAlertDialogBuilder(activity);
        // The id comes from the name "quest_revealed_title", which the compiler does not check the
        // way it checks an R.string field.
        builder.setTitle(LocStringUtil.getLocString(ResourceUtil.getStringIdFromString("quest_revealed_title", activity), activity));
        ArrayList<String> lines = new ArrayList<>();
        if (questMsg != null) {
            lines.add(questMsg);
        }
        if (questPtsStr != null) {
            lines.add(questPtsStr);
        }
        // When both values are null, the list is empty and TextUtils.join gives an empty message.
        builder.setMessage(TextUtils.join("\n\n", lines));
        builder.setPositiveButton(LocStringUtil.getLocString(R.string.button_ok, activity), (d, which) -> response.onConfirm((AlertDialog) d));
        AlertDialogUtil.showAlertDialog(builder.create());
    }
}

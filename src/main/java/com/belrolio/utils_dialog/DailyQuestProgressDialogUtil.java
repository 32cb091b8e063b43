package com.belrolio.utils_dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import com.belrolio.R;
import com.belrolio.model.DailyQuestData;
import com.belrolio.model.SingleCompletedItemData;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.TimeUtil;

import java.util.ArrayList;

/**
 * Progress of a daily quest that is counting down: description, progress toward the goal, the
 * items already completed, the time left and the reward. Parts the quest lacks are left out.
 */
public class DailyQuestProgressDialogUtil {

    public interface IResponse {
        void onConfirm(AlertDialog dialog);
    }

    private DailyQuestProgressDialogUtil() {
    }

    public static void showDailyQuestProgress(DailyQuestData questData, Activity activity, final IResponse response) {
        ArrayList<String> lines = new ArrayList<>();
        if (questData.desc1 != null) {
            lines.add(questData.desc1);
        }
        if (questData.progressGoalVal > 0) {
            lines.add(Math.max(questData.progressVal, 0) + " / " + questData.progressGoalVal);
        }
        for (SingleCompletedItemData item : questData.completedItemList) {
            lines.add("\u2713 " + item.title);
        }
        // countdownTimerStr is the hours, minutes, seconds format of the time left.
        if (questData.countdownTimerStr != null && questData.numMillisLeft >= 0) {
            lines.add(TimeUtil.determinieDurationStr(questData.numMillisLeft, questData.countdownTimerStr));
        }
        if (questData.rewardPointsStr != null) {
            lines.add(questData.rewardPointsStr);
        }

        AlertDialog.Builder builder = AlertDialogUtil.createAlertDialogBuilder(activity);
        builder.setTitle(questData.title);
        builder.setMessage(TextUtils.join("\n\n", lines));
        builder.setPositiveButton(LocStringUtil.getLocString(R.string.button_ok, activity), (d, which) -> response.onConfirm((AlertDialog) d));
        AlertDialogUtil.showAlertDialog(builder.create());
    }
}

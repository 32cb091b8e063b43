/*
 * Looks up the scratcher level's visual info to get its localized display name. It then builds a
 * quantity-times-name line, adds up to two extra texts, and shows them under the congratulations
 * title. Every close is reported through onDismissNotice.
 */
package com.belrolio.utils_dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import com.belrolio.R;
import com.belrolio.core.ConfigScratcher;
import com.belrolio.model.NewRewardNotice;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.ResourceUtil;
import com.belrolio.util.RewardNoticesUtil;

import java.util.ArrayList;

/**
 * Notice of received scratch cards: quantity and level name, then any extra texts sent. Closing it
 * by OK or Back moves on to the next notice.
 */
public class ReceivedScratcherDialogUtil {

    private ReceivedScratcherDialogUtil() {
    }

    public static void showNoticeScratcher(NewRewardNotice notice, final RewardNoticesUtil.IResponseClick response, Context context) {
        ArrayList<String> lines = new ArrayList<>();
        // getScratcherInfo may return null for a level type. The level line is then left out
        // entirely, even when a quantity was sent.
        ConfigScratcher.ScratcherVisualInfo visualInfo = ConfigScratcher.getScratcherInfo(notice.scratcherLevelTypeEnum);
        if (visualInfo != null) {
            String levelName = LocStringUtil.getLocString(ResourceUtil.getStringIdFromString(visualInfo.dispNameIdStr, context), context);
            // For example, quantity "2" and level name "Gold" give "2 × Gold". Without a quantity
            // the line is just "Gold".
            lines.add(notice.scratcherQtyStr != null ? notice.scratcherQtyStr + " \u00d7 " + levelName : levelName);
        }
        if (notice.scratcherParam1 != null) {
            lines.add(notice.scratcherParam1);
        }
        if (notice.scratcherParam2 != null) {
            lines.add(notice.scratcherParam2);
        }

        AlertDialog.Builder builder = AlertDialogUtil.createAlertDialogBuilder(context);
        builder.setTitle(LocStringUtil.getLocString(ResourceUtil.getStringIdFromString("misc_congratulations", context), context));
        // Lines are separated by a blank line, and a notice with nothing usable gives an empty
        // message.
        builder.setMessage(TextUtils.join("\n\n", lines));
        builder.setPositiveButton(LocStringUtil.getLocString(R.string.button_ok, context), null);
        AlertDialog alertDialog = builder.create();
        alertDialog.setOnDismissListener(d -> response.onDismissNotice());
        AlertDialogUtil.showAlertDialog(alertDialog);
    }
}

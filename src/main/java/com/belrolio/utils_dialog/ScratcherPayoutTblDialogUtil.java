/*
 * Resolves the level's localized display name for the title and lists each entry's points text on
 * its own line. The result is shown in the generic one-button dialog with no response.
 */
package com.belrolio.utils_dialog;

import android.app.Activity;
import android.text.TextUtils;

import com.belrolio.core.ConfigScratcher;
import com.belrolio.model.ScratcherData;
import com.belrolio.model.ScratcherPointsEntryData;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.ResourceUtil;

import java.util.ArrayList;

/**
 * Shows a scratcher level's payout table, one line per entry, titled with the level's name.
 */
public class ScratcherPayoutTblDialogUtil {

    private ScratcherPayoutTblDialogUtil() {
    }

    public static void showTable(ScratcherData.LavelTypeEnum levelType, ArrayList<ScratcherPointsEntryData> entryList,
                                 Activity activity) {
        ConfigScratcher.ScratcherVisualInfo visualInfo = ConfigScratcher.getScratcherInfo(levelType);
        // When the level has no visual info, the title is null.
        String title = visualInfo != null
                ? LocStringUtil.getLocString(ResourceUtil.getStringIdFromString(visualInfo.dispNameIdStr, activity), activity)
                : null;

        ArrayList<String> lines = new ArrayList<>();
        // A null list gives an empty message. Lines keep the list's order and are separated by
        // single newlines rather than blank lines.
        if (entryList != null) {
            for (ScratcherPointsEntryData entry : entryList) {
                lines.add(entry.pointsStr);
            }
        }
        DialogUtil.showGenericAlertDialog1(title, TextUtils.join("\n", lines), activity, null);
    }
}

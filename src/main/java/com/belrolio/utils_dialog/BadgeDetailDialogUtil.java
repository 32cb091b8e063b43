package com.belrolio.utils_dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import com.belrolio.R;
import com.belrolio.model.BadgeData;
import com.belrolio.util.BadgeUtil;
import com.belrolio.util.LocStringUtil;

import java.util.ArrayList;

/**
 * A badge's detail: description, points and, once earned, the date. The button proceeds through
 * the response, labelled with the badge's shortcut while it is not yet earned. Back only closes
 * the dialog.
 */
public class BadgeDetailDialogUtil {

    /**
     * The screen the badge was tapped on; callers decide from it where proceeding leads.
     */
    public enum CallerTypeEnum {
        HOME,
        BONUS_PAGE,
        PROFILE
    }

    public interface IResponse {
        void onProceed(BadgeData badgeData);
    }

    private BadgeDetailDialogUtil() {
    }

    /**
     * A null response makes the button only close the dialog.
     */
    public static void showBadgeDetail(final BadgeData badgeData, CallerTypeEnum callerType, Activity activity,
                                       final IResponse response) {
        ArrayList<String> lines = new ArrayList<>();
        if (badgeData.descStr != null) {
            lines.add(badgeData.descStr);
        }
        if (badgeData.pointsDisplay != null) {
            lines.add(badgeData.pointsDisplay);
        }
        if (badgeData.achievedDateMsg != null) {
            lines.add(badgeData.achievedDateMsg);
        }

        // An earned badge's shortcut has nothing left to do, so its button only closes the dialog.
        BadgeUtil.ShortcutInfo shortcutInfo = BadgeUtil.getShortcutInfo(badgeData.badgeId);
        final boolean earned = badgeData.achievedDateMsg != null;
        final boolean proceeds = response != null && (shortcutInfo == null || !earned);
        int buttonTextId = (shortcutInfo != null && !earned) ? shortcutInfo.shortcutTextId : R.string.button_ok;

        AlertDialog.Builder builder = AlertDialogUtil.createAlertDialogBuilder(activity);
        builder.setTitle(badgeData.titleStr);
        builder.setMessage(TextUtils.join("\n\n", lines));
        builder.setPositiveButton(LocStringUtil.getLocString(buttonTextId, activity), (d, which) -> {
            if (proceeds) {
                response.onProceed(badgeData);
            }
        });
        AlertDialogUtil.showAlertDialog(builder.create());
    }
}

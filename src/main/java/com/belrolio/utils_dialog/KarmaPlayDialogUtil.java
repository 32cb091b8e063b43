/*
 * Contains two confirmation popups for a KarmaPlay entry. showKarmaPlayDialog builds its message
 * from up to two optional texts, chosen by whether the app is on the device.
 * showAreYouSureMessageDeleteKarmaPlay reuses the generic two-button dialog. Both report only a
 * positive choice, through onProceed, and pass the dialog along.
 */
package com.belrolio.utils_dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import com.belrolio.R;
import com.belrolio.model.KarmaPlayData;
import com.belrolio.util.LocStringUtil;

import java.util.ArrayList;

/**
 * KarmaPlay popups. The proceed button goes to the response; Cancel and Back only close the
 * dialog.
 */
public class KarmaPlayDialogUtil {

    public interface IKarmaPlayResponse {
        void onProceed(AlertDialog alertDialog);
    }

    private KarmaPlayDialogUtil() {
    }

    /**
     * A play whose app is installed shows the ready texts and its play button; otherwise the
     * missing-app texts and the card's off-device label.
     */
    public static void showKarmaPlayDialog(KarmaPlayData karmaPlayData, Context context, final IKarmaPlayResponse response) {
        ArrayList<String> lines = new ArrayList<>();
        String proceedStr;
        // For example, an installed app with both ready texts set gives "desc\n\nwarning" and
        // playNowStr on the button. A missing app with only the message set gives just that
        // message.
        if (karmaPlayData.getIsOnDevice()) {
            addLine(karmaPlayData.popupPlayReadyDesc, lines);
            addLine(karmaPlayData.popupPlayReadyWarningMsg, lines);
            proceedStr = karmaPlayData.playNowStr;
        } else {
            addLine(karmaPlayData.popupMissingOnDeviceSubtitle, lines);
            addLine(karmaPlayData.popupMissingOnDeviceMsg, lines);
            proceedStr = karmaPlayData.ctaStrAlt;
        }
        // Either branch's label may be null, and the localized OK text keeps the button from being
        // blank.
        if (proceedStr == null) {
            proceedStr = LocStringUtil.getLocString(R.string.button_ok, context);
        }

        AlertDialog.Builder builder = AlertDialogUtil.createAlertDialogBuilder(context);
        builder.setTitle(karmaPlayData.getTitle(context.getPackageManager()));
        // If every text is null, the list joins to an empty message.
        builder.setMessage(TextUtils.join("\n\n", lines));
        builder.setPositiveButton(proceedStr, (d, which) -> response.onProceed((AlertDialog) d));
        builder.setNegativeButton(LocStringUtil.getLocString(R.string.button_cancel, context), null);
        AlertDialogUtil.showAlertDialog(builder.create());
    }

    public static void showAreYouSureMessageDeleteKarmaPlay(final IKarmaPlayResponse response, Context context) {
        DialogUtil.showGenericAlertDialog2(LocStringUtil.getLocString(R.string.play_delete, context),
                LocStringUtil.getLocString(R.string.offer_confirm_remove_offer_msg, context), context,
                (alertDialog, responseType) -> {
                    // Other response types are ignored, so only the positive choice reaches
                    // onProceed, together with the dialog the generic helper supplied.
                    if (responseType == DialogUtil.ResponseType.POSITIVE) {
                        response.onProceed(alertDialog);
                    }
                });
    }

    /**
     * Skips nulls so that a missing text leaves no empty paragraph between the separators. Empty
     * strings are still added.
     */
    private static void addLine(String line, ArrayList<String> lines) {
        if (line != null) {
            lines.add(line);
        }
    }
}

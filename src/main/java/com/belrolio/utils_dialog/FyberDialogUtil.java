package com.belrolio.utils_dialog;

import android.app.Activity;

import com.belrolio.model.PlaytimeDialogData;

/**
 * The notice before the Fyber offer wall opens. Its data has the same title, message and
 * "never show again" checkbox as the playtime disclaimer, so it uses that dialog: confirm reports
 * the checkbox, cancel reports nothing.
 */
public class FyberDialogUtil {

    public interface IResponse extends PlaytimeDialogUtil.IResponse {
    }

    private FyberDialogUtil() {
    }

    public static void showFyberSDKDialog(PlaytimeDialogData dialogData, IResponse response, Activity activity) {
        PlaytimeDialogUtil.showPlaytimeDisclaimer(dialogData, response, activity);
    }
}

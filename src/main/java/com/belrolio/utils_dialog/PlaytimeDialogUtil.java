/*
 * Shows one of two alert dialogs built from PlaytimeDialogData: an intro, or a disclaimer that has
 * an extra checkbox. Both share the title, message, cancel and confirm wiring. Confirm dismisses
 * the dialog and reports through IResponse: false for the intro, or the checkbox state for the
 * disclaimer. Cancel dismisses without any callback.
 */
package com.belrolio.utils_dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belrolio.model.PlaytimeDialogData;
import com.belrolio.util.ResourceUtil;

public class PlaytimeDialogUtil {

    public enum PlaytimeDialogType{
        INTRO, DISCLAIMER;

        /**
         * Returns a new two-element array on each call, in declaration order: INTRO, then
         * DISCLAIMER.
         */
        public static PlaytimeDialogType[] getAllTypes(){
            PlaytimeDialogType[] types = new PlaytimeDialogType[2];
            types[0] = PlaytimeDialogType.INTRO;
            types[1] = PlaytimeDialogType.DISCLAIMER;
            return types;
        }
    }

    public static void showPlaytimeIntro(PlaytimeDialogData data, IResponse response, Context ctx) {
        PlaytimeDialogUtil.showPlaytimeDialog(PlaytimeDialogUtil.PlaytimeDialogType.INTRO, data, response, ctx);
    }

    public static void showPlaytimeDisclaimer(PlaytimeDialogData data, IResponse response, Context ctx) {
        PlaytimeDialogUtil.showPlaytimeDialog(PlaytimeDialogUtil.PlaytimeDialogType.DISCLAIMER, data, response, ctx);
    }

    /**
     * Any type other than INTRO takes the disclaimer layout and checkbox path. The initial -1 for
     * id is overwritten in both branches.
     */
    public static void showPlaytimeDialog(final PlaytimeDialogType dialogType, PlaytimeDialogData data, final IResponse response, final Context ctx){
        int id = -1;

        LayoutInflater layoutInflater = LayoutInflater.from(ctx);

        View mainView = null;
        if(dialogType == PlaytimeDialogType.INTRO){
            id = ResourceUtil.getLayoutIdFromString("playtime_dialog_intro", ctx);
            mainView = layoutInflater.inflate(id, null);
        } else {
            id = ResourceUtil.getLayoutIdFromString("playtime_dialog_disclaimer", ctx);
            mainView = layoutInflater.inflate(id, null);
        }

        TextView dialogTitle = (TextView) ResourceUtil.getViewByString("dialog_title_id", mainView, ctx);
        dialogTitle.setText(data.dialogTitle);

        TextView dialogMsg = (TextView) ResourceUtil.getViewByString("dialog_msg_id", mainView, ctx);
        dialogMsg.setText(data.dialogMsg);

        CheckBox checkBox = null;
        // The checkbox is looked up only for the disclaimer. For INTRO it stays null, and the
        // confirm handler reads it only in its non-INTRO branch.
        if(dialogType != PlaytimeDialogType.INTRO){
            // disclaimer
            checkBox = (CheckBox) ResourceUtil.getViewByString("dialog_checkbox_id", mainView, ctx);
            checkBox.setText(data.dialogCheckBoxMsg);
        }

        // Effectively-final copy so the anonymous confirm listener can capture it.
        final CheckBox finalCheckBox = checkBox;

        final AlertDialog dialog = AlertDialogUtil.createAlertDialog(ctx);
        Button cancel = (Button) ResourceUtil.getViewByString("dialog_cancel_btn_id", mainView, ctx);
        cancel.setOnClickListener(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View v) {
                                          dialog.dismiss();
                                      }
                                  }
        );

        Button confirm = (Button) ResourceUtil.getViewByString("dialog_confirm_btn_id", mainView, ctx);
        confirm.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View v) {
                                           // The dialog closes before the callback. A null
                                           // response is allowed and simply skips the report.
                                           dialog.dismiss();
                                           if(response != null){
                                               if(dialogType == PlaytimeDialogType.INTRO){
                                                   // The intro has no checkbox, so it always reports
                                                   // false.
                                                   response.onDismiss(false);
                                               } else {
                                                   boolean checked = finalCheckBox.isChecked();
                                                   response.onDismiss(checked);
                                               }
                                           }
                                       }
                                   }
        );

        AlertDialogUtil.showAlertDialogView(dialog, mainView);
    }

    /**
     * Fired only by the confirm button, never by cancel.
     */
    public interface IResponse {
        /**
         *
         * @param optionSelected whether the disclaimer checkbox was checked
         */
        void onDismiss(boolean optionSelected);
    }
}

package com.belrolio.utils_dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;

import com.belrolio.R;
import com.belrolio.util.LocStringUtil;

/**
 * Generic message dialogs with one (OK) or two (OK / Cancel) buttons. The button pressed is
 * reported as a ResponseType; the dialog closes on any button, so the response need not dismiss
 * it. Closing with Back reports nothing.
 */
public class DialogUtil {

    public enum ResponseType {
        POSITIVE,
        NEGATIVE
    }

    public interface IDialogResponse {
        void onClickRsponse(AlertDialog alertDialog, ResponseType responseType);
    }

    private DialogUtil() {
    }

    /**
     * A null title shows the message alone. A null response makes OK only close the dialog.
     */
    public static void showGenericAlertDialog1(String title, String msg, Context context, IDialogResponse response) {
        AlertDialog.Builder builder = AlertDialogUtil.createAlertDialogBuilder(context);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(LocStringUtil.getLocString(R.string.button_ok, context),
                createClickListener(ResponseType.POSITIVE, response));
        AlertDialogUtil.showAlertDialog(builder.create());
    }

    public static void showGenericAlertDialog2(String title, String msg, Context context, IDialogResponse response) {
        showGenericAlertDialog2(title, msg, LocStringUtil.getLocString(R.string.button_ok, context),
                LocStringUtil.getLocString(R.string.button_cancel, context), context, response);
    }

    public static void showGenericAlertDialog2(String title, String msg, String positiveStr, String negativeStr,
                                               Context context, IDialogResponse response) {
        AlertDialog.Builder builder = AlertDialogUtil.createAlertDialogBuilder(context);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(positiveStr, createClickListener(ResponseType.POSITIVE, response));
        builder.setNegativeButton(negativeStr, createClickListener(ResponseType.NEGATIVE, response));
        AlertDialogUtil.showAlertDialog(builder.create());
    }

    private static DialogInterface.OnClickListener createClickListener(final ResponseType responseType,
                                                                       final IDialogResponse response) {
        return (dialog, which) -> {
            if (response != null) {
                response.onClickRsponse((AlertDialog) dialog, responseType);
            }
        };
    }

    /**
     * Call after show(), when the window exists. transparent clears the window background so the
     * content's own background shows; fullWidth stretches the window across the screen.
     */
    public static void setWindowBg(Window window, boolean transparent, boolean fullWidth, Context context) {
        if (transparent) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        if (fullWidth) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}

package com.belrolio.utils_dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

/**
 * Creates and shows the plain AlertDialogs the dialog utilities build on. A dialog made with
 * createAlertDialog gets its content view only when it is shown.
 */
public class AlertDialogUtil {

    /**
     * Called once the dialog is gone, whichever way it was closed.
     */
    public interface IResponse {
        void onDismiss(AlertDialog alertDialog);
    }

    private AlertDialogUtil() {
    }

    public static AlertDialog.Builder createAlertDialogBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }

    public static AlertDialog createAlertDialog(Context context) {
        return createAlertDialogBuilder(context).create();
    }

    public static void showAlertDialog(AlertDialog alertDialog) {
        alertDialog.show();
    }

    public static void showAlertDialogView(AlertDialog alertDialog, View view) {
        showAlertDialogView2(alertDialog, view, null);
    }

    /**
     * The view must be set before the first show; a dialog shown before keeps its old content.
     * A null response sets no dismiss hook.
     */
    public static void showAlertDialogView2(final AlertDialog alertDialog, View view, final IResponse response) {
        alertDialog.setView(view);
        if (response != null) {
            alertDialog.setOnDismissListener(d -> response.onDismiss(alertDialog));
        }
        alertDialog.show();
    }
}

/*
 * Creates and shows bottom sheet dialogs in the app's bottom sheet style, with an optional
 * callback on dismiss. showSheetDialog walks the dialog's context chain to find its activity. If
 * that activity is finishing or destroyed, it returns without showing anything. Otherwise it sets
 * the content view, shows the dialog, applies the window background and installs a dismiss
 * listener.
 */
package com.belrolio.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.belrolio.R;
import com.belrolio.model.SingleGoalData;
import com.belrolio.utils_dialog.DialogUtil;

import java.util.ArrayList;

public class BottomSheetDialogUtil {
    public static final String TAG = RequestUtil.class.getSimpleName();

    private BottomSheetDialogUtil() {
    }

    public static BottomSheetDialog createBottomSheetDialog(Context context) {
        return new BottomSheetDialog(context, R.style.MyBottomSheetDialog);
    }

    /**
     * Returns false for any input, null included; the list is never read.
     */
    public static boolean checkShouldBottomSheetExpand(ArrayList<SingleGoalData> aaDataList) {
        return false;
    }

    public static void showSheetDialog(final BottomSheetDialog sheetDialog, View view) {
        showSheetDialog(sheetDialog, view, null);
    }

    public static void showSheetDialog(final BottomSheetDialog sheetDialog, View view, final IResponse listener) {
        // Unwrap the dialog's context to find the hosting activity, if any
        Context unwrappedContext = sheetDialog.getContext();
        Activity unwrappedActivity = null;
        // Stops at the first Activity in the wrapper chain. If the chain ends at a context that is
        // not a ContextWrapper, no activity is found and the dialog is shown anyway.
        while (unwrappedContext instanceof ContextWrapper) {
            if (unwrappedContext instanceof Activity) {
                unwrappedActivity = (Activity) unwrappedContext;
                break;
            }
            unwrappedContext = ((ContextWrapper) unwrappedContext).getBaseContext();
        }

        // With no activity found, this check is skipped. With a finishing or destroyed activity,
        // the method returns before setContentView, so the view is not attached.
        if (unwrappedActivity != null && (unwrappedActivity.isFinishing() || unwrappedActivity.isDestroyed())) {
            return;
        }

        sheetDialog.setContentView(view);
        sheetDialog.show();

        // Runs after show(), so the background is applied to a window that is already showing.
        DialogUtil.setWindowBg(sheetDialog.getWindow(), true, false, sheetDialog.getContext());

        // This replaces any dismiss listener already on the dialog. The listener may be null, as
        // from the two-argument showSheetDialog.
        sheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
            @Override
            public void onDismiss(DialogInterface d) {

                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    /**
     * Receives one onDismiss call each time the dialog is dismissed after showSheetDialog
     * installed its listener.
     */
    public interface IResponse {

        void onDismiss();
    }

}

/*
 * Keeps one non-cancelable loading dialog in static fields, together with the context it was
 * created for. showLoader reuses that dialog for the same context, replaces it when a different
 * context arrives, and inflates the loading layout into it on each call. hideLoader dismisses it
 * and clears both fields. A dismiss callback clears the stored dialog only if it is still the one
 * that was dismissed.
 */
package com.belrolio.utils_dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.belrolio.util.ExceptionUtil;
import com.belrolio.util.ResourceUtil;

@SuppressLint("InflateParams")
public class LoaderDialogUtil {

    public static final String TAG = "LoaderDialogUtil";

    private LoaderDialogUtil() {
    }

    /**
     * The current loader dialog, or null when none is tracked.
     */
    public static AlertDialog mLoaderDialog;
    /**
     * This is the context the current dialog belongs to. Being static, it stays referenced until a
     * different context replaces it or hideLoader clears it.
     */
    public static Context mContext;

    public static AlertDialog getLoaderDialog() {
        return mLoaderDialog;
    }

    public static AlertDialog setLoaderDialog(AlertDialog dialog) {
        mLoaderDialog = dialog;
        return dialog;
    }

    /**
     * With no dialog tracked, this only clears the fields.
     */
    public static void hideLoader() {
        if(mLoaderDialog != null) {
            mLoaderDialog.dismiss();
        }
        mLoaderDialog = null;
        mContext = null;
    }

    public static void showLoader(Context context) {
        // The first call after a hide adopts the given context.
        if(mContext == null) {
            mContext = context;
        }

        // Contexts are compared by reference. On a switch, the old dialog is dismissed, with any
        // failure only logged, and a new dialog is built for the new context.
        if(mContext != context) {
            if(mLoaderDialog != null) {
                try {
                    mLoaderDialog.dismiss();
                } catch (Exception e) {
                    String err_str = ExceptionUtil.getStringFromException(e, context);
                    Log.d(TAG, err_str);
                }
            }

            mContext = context;
            mLoaderDialog = null;
        }

        if(mLoaderDialog == null) {
            mLoaderDialog = AlertDialogUtil.createAlertDialog(mContext);
        }

        mLoaderDialog.setCancelable(false);

        String layout_str = "misc_dialog_loading";
        int layoutId = ResourceUtil.getLayoutIdFromString(layout_str, mContext);
        View loaderView = LayoutInflater.from(mContext).inflate(layoutId, null);
        AlertDialogUtil.showAlertDialogView2(mLoaderDialog, loaderView, new AlertDialogUtil.IResponse() {
            @Override
            public void onDismiss(AlertDialog dialog) {
                // The identity check keeps a late dismiss of an older dialog from clearing a newer
                // one.
                if(getLoaderDialog() == dialog) {
                    setLoaderDialog(null);
                }
            }
        });
    }

}

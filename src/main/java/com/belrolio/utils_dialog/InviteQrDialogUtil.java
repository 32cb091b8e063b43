/*
 * Creates an ImageView at runtime for the given QR bitmap and sets it as the custom view of a
 * standard alert, below the title and the referrer message. The alert's OK button only closes it.
 */
package com.belrolio.utils_dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.belrolio.R;
import com.belrolio.util.LibUtil;
import com.belrolio.util.LocStringUtil;

/**
 * Shows the invite link's QR code with the user's referrer code text under the title.
 */
public class InviteQrDialogUtil {

    private InviteQrDialogUtil() {
    }

    /**
     * dismissListener may be null.
     */
    public static void showQrDialog(Bitmap qrBitmap, String referrerCodeMsg, DialogInterface.OnDismissListener dismissListener,
                                    AppCompatActivity activity) {
        ImageView qrView = new ImageView(activity);
        qrView.setImageBitmap(qrBitmap);
        qrView.setAdjustViewBounds(true);
        // Adds 16 dp of padding on every side to keep the code off the dialog edges.
        // adjustViewBounds lets the view keep the bitmap's aspect ratio when it scales.
        int padding = LibUtil.convertDpToPixels(16, activity);
        qrView.setPadding(padding, padding, padding, padding);

        AlertDialog.Builder builder = AlertDialogUtil.createAlertDialogBuilder(activity);
        builder.setTitle(LocStringUtil.getLocString(R.string.invite_qr_code, activity));
        builder.setMessage(referrerCodeMsg);
        builder.setView(qrView);
        builder.setPositiveButton(LocStringUtil.getLocString(R.string.button_ok, activity), null);
        // A null listener means nothing runs on close. Otherwise it fires for OK, Back and outside
        // taps alike, because the builder stays cancelable.
        builder.setOnDismissListener(dismissListener);
        AlertDialogUtil.showAlertDialog(builder.create());
    }
}

package com.belrolio.utils_dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.belrolio.R;
import com.belrolio.util.LocStringUtil;

/**
 * The invite-flow welcome shown to a new user who came through an invite link. It cannot be
 * cancelled, so the boot flow always goes on through the response.
 */
public class InviteDialogUtil {

    public interface IBranchCollectNowResponse {
        void onCollectNowResponse();
    }

    private InviteDialogUtil() {
    }

    /**
     * pointsStr is the bonus to collect, shown on the button, e.g. "+50".
     */
    public static void showSignUpNowToCollectPopup(String title, String msg, String pointsStr,
                                                   final IBranchCollectNowResponse response, Activity activity) {
        AlertDialog.Builder builder = AlertDialogUtil.createAlertDialogBuilder(activity);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(LocStringUtil.getLocStringArgs(R.string.button_sign_up_pts, activity, pointsStr),
                (d, which) -> response.onCollectNowResponse());
        AlertDialogUtil.showAlertDialog(builder.create());
    }
}

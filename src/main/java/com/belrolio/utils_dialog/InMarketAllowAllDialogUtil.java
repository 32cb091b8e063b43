package com.belrolio.utils_dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Html;

import com.belrolio.R;
import com.belrolio.model.InMarketDialogData;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.ResourceUtil;

/**
 * Shown after location was granted only while the app is in use: asks for one more step, allowing
 * it all the time. Next goes to the response; Cancel only closes the dialog.
 */
public class InMarketAllowAllDialogUtil {

    public interface IResponse {
        void onClickInMarket(AlertDialog alertDialog);
    }

    private InMarketAllowAllDialogUtil() {
    }

    public static void showOneMoreStep(InMarketDialogData inMarketDialogData, Activity activity, final IResponse response) {
        AlertDialog.Builder builder = AlertDialogUtil.createAlertDialogBuilder(activity);
        builder.setTitle(LocStringUtil.getLocString(ResourceUtil.getStringIdFromString("general_incomplete", activity), activity));
        // The message may hold HTML.
        if (inMarketDialogData != null && inMarketDialogData.incompleteMsg != null) {
            builder.setMessage(Html.fromHtml(inMarketDialogData.incompleteMsg, Html.FROM_HTML_MODE_LEGACY));
        }
        builder.setPositiveButton(LocStringUtil.getLocString(R.string.button_next, activity),
                (d, which) -> response.onClickInMarket((AlertDialog) d));
        builder.setNegativeButton(LocStringUtil.getLocString(R.string.button_cancel, activity), null);
        AlertDialogUtil.showAlertDialog(builder.create());
    }
}

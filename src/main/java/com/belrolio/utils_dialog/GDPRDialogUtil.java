/*
 * Builds a custom consent dialog from the dialog_gdpr layout, looked up by resource name, and
 * fills in its title, HTML message, two optional links, two buttons and an optional checkbox
 * before showing it. Both buttons hand the same dialog object to the response, with accept set to
 * true or false, and nothing here dismisses it. initLink is the shared helper that wires the terms
 * row and the privacy row the same way.
 */
package com.belrolio.utils_dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belrolio.R;
import com.belrolio.model.GDPRDialogData;
import com.belrolio.util.LibUtil;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.ResourceUtil;

/**
 * Data-collection consent shown before the anonymous account is made. The dialog cannot be
 * cancelled; accept and decline both go to the response, which closes it. When the data has a
 * checkbox text, accept is enabled only while the box is checked.
 */
public class GDPRDialogUtil {

    public interface IResponseGDPR {
        void onClickGDPR(AlertDialog dialog, boolean accept);
    }

    private GDPRDialogUtil() {
    }

    public static void showGDPRDataCollectionAlert(GDPRDialogData data, final IResponseGDPR response, final Activity activity) {
        View dialogView = ResourceUtil.inflateLayoutByString("dialog_gdpr", activity);
        // The dialog is created before the views are wired so the button lambdas can capture it.
        // Because it is not cancelable, Back and outside taps do nothing.
        final AlertDialog dialog = AlertDialogUtil.createAlertDialog(activity);
        dialog.setCancelable(false);

        TextView title = (TextView) ResourceUtil.getViewByString("gdpr_txt_title", dialogView, activity);
        title.setText(data.gdprAlertTitle);
        TextView msg = (TextView) ResourceUtil.getViewByString("gdpr_txt_msg", dialogView, activity);
        // A null message leaves the text empty instead of being passed to Html.fromHtml. Legacy
        // mode separates block-level HTML elements with blank lines.
        msg.setText(data.gdprAlertMsg != null ? Html.fromHtml(data.gdprAlertMsg, Html.FROM_HTML_MODE_LEGACY) : null);

        // Each link shows only when its URL was sent.
        initLink("gdpr_detail_link_terms", R.string.help_terms, data.termsUrl, dialogView, activity);
        initLink("gdpr_detail_link_privacy", R.string.help_privacy, data.privacyUrl, dialogView, activity);

        final Button btnAccept = (Button) ResourceUtil.getViewByString("gdpr_accept_btn", dialogView, activity);
        btnAccept.setText(LocStringUtil.getLocString(R.string.button_accept, activity));
        btnAccept.setOnClickListener(v -> response.onClickGDPR(dialog, true));

        TextView btnDecline = (TextView) ResourceUtil.getViewByString("gdpr_decline_btn", dialogView, activity);
        btnDecline.setText(LocStringUtil.getLocString(R.string.button_decline, activity));
        btnDecline.setOnClickListener(v -> response.onClickGDPR(dialog, false));

        CheckBox checkBox = (CheckBox) ResourceUtil.getViewByString("gdpr_checkbox", dialogView, activity);
        if (data.gdprCheckboxText != null) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setText(data.gdprCheckboxText);
            // This matches accept's starting state to the checkbox as inflated, so accept starts
            // disabled if the layout leaves the box unchecked. The listener below then keeps the
            // two in step.
            btnAccept.setEnabled(checkBox.isChecked());
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> btnAccept.setEnabled(isChecked));
        } else {
            checkBox.setVisibility(View.GONE);
        }

        AlertDialogUtil.showAlertDialogView(dialog, dialogView);
    }

    /**
     * Hides the row when url is null. Otherwise it sets the localized label and opens url on tap,
     * so a non-null but empty url still shows the row.
     */
    private static void initLink(String viewName, int labelId, final String url, View dialogView, final Activity activity) {
        TextView link = (TextView) ResourceUtil.getViewByString(viewName, dialogView, activity);
        if (url == null) {
            link.setVisibility(View.GONE);
        } else {
            link.setText(LocStringUtil.getLocString(labelId, activity));
            link.setOnClickListener(v -> LibUtil.gotoLinkUrl(url, activity));
        }
    }
}

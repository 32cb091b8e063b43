package com.cynerix.app.ui.other;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynerix.app.R;
import com.cynerix.app.localcache.preference.SharedPrefBool;
import com.cynerix.app.util.PopupHandler;
import com.belrolio.util.ThemeWidgetUtil;

/**
 * FTUE dialog setup handler.
 */
public class FtueDialogUtil {

    /** Used to check whether one of our dialogs is showing */
    private static boolean dialogShown;

    /**
     * Returns its argument so a caller can set and test the flag in one expression. The flag is
     * static, so it is shared process-wide.
     */
    public static boolean setDialogShown(boolean shown) {
        dialogShown = shown;
        return shown;
    }

    private FtueDialogUtil() {
    }

    /**
     * Try to show a dialog
     *
     * If @return, the dialog was shown and any on-boading info (adding to host activity) can occur afterward.
     * If !@return, the dialog was not shown because either PopupHandler.canShow()
     *  wants other popups to not show first or SharedPrefBool.getBooleanFlag()
     *  says this dialog has been shown before and should not be shown again.
     *
     */
    public static boolean tryShowDialog(SharedPrefBool.BoolKey bKey, final Activity activity){
        // Checks run in order: other popups first, then the per-key seen flag.
        if (!PopupHandler.canShow()) return false;

        if (SharedPrefBool.getBooleanFlag(bKey, activity)) return false;

        // The flag is set before any view work, so this key is never offered again, even if
        // inflating or showing below throws.
        SharedPrefBool.enableBooleanFlag(bKey, activity);

        // Customize dialog box(es) for display
        switch (bKey) {
            case FTUE_REDEEM_1:

                LayoutInflater inflater = activity.getLayoutInflater();

                View view = inflater.inflate(R.layout.ftue_dialog_redeem1, null);

                // Full screen
                final Dialog dialog = new Dialog(activity, R.style.FtueDialogStyle);
                dialog.getWindow().getAttributes().windowAnimations = R.style.FtueAnimationStyle;
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT);
                // requestFeature must be called before setContentView further down, or the window
                // rejects it.
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                // Set status bar overlay color (API 21+)
                int overlayColor = activity.getResources().getColor(R.color.overlay_ftue);
                // setStatusBarColor exists only from API 21; older devices keep their default
                // status bar.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    dialog.getWindow().setStatusBarColor(overlayColor);
                }

                // Disable back button
                dialog.setCancelable(false);

                // Enable each page

                RelativeLayout page1 = (RelativeLayout) view.findViewById(R.id.redeem1_page1);
                RelativeLayout page2 = (RelativeLayout) view.findViewById(R.id.redeem1_page2);

                page1.setVisibility(View.VISIBLE);
                page2.setVisibility(View.GONE);

                // Page 1: Next

                // noinspection ConstantConditions
                Button btnNext = (Button) page1.findViewById(R.id.ftue_redeem_btn_next_1_2);
                btnNext.setOnClickListener(new ShowNextPageClickListener(page1, page2));

                // Dynamic padding based on the action bar height
                TextView tvPadding = (TextView) page2.findViewById(R.id.padding_dynamic);
                float actionBarHeight = ThemeWidgetUtil.computeActionBarHeight(activity);
                // The cast truncates the result. For example, a 168 px action bar gives 168 * 0.75
                // = 126 px of padding.
                int padding = (int) (actionBarHeight * 0.75f);
                // Height is set on the existing layout params before the view is attached. It
                // takes effect when the dialog lays out.
                tvPadding.getLayoutParams().height = padding;

                // Page 2: OK
                Button btnBottom = (Button) page2.findViewById(R.id.ftue_btn_ok);
                btnBottom.setOnClickListener(new DismissDialogClickListener(dialog));

                // Show dialog
                dialog.setContentView(view);
                dialog.show();
                break;

            // Other keys get no dialog, yet still reach the code below with their flag already
            // set.
            default:
                break;
        }

        // Set for every key that gets past the two checks. Within this class, only setDialogShown
        // clears it.
        dialogShown = true;
        return true;
    }

    private static class DismissDialogClickListener implements View.OnClickListener {
        private final Dialog dialog;

        DismissDialogClickListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            setDialogShown(false);
        }
    }

    private static class ShowNextPageClickListener implements View.OnClickListener {
        private final RelativeLayout currentPage;
        private final RelativeLayout nextPage;

        ShowNextPageClickListener(RelativeLayout currentPage, RelativeLayout nextPage) {
            this.currentPage = currentPage;
            this.nextPage = nextPage;
        }

        @Override
        public void onClick(View v) {
            currentPage.setVisibility(View.GONE);
            nextPage.setVisibility(View.VISIBLE);
        }
    }
}

/*
 * Handles a tap on submit. It hides the keyboard and validates the form again with the state at
 * tap time. With no errors, it loads the selected photos and shows a precheck dialog whose confirm
 * action is a PrecheckConfirmListener. With errors, it disables submit, shows a toast and
 * re-renders the page so the error texts appear.
 */
package com.belrolio.ui.other;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.belrolio.R;
import com.belrolio.util.KeyboardUtil;
import com.belrolio.util.ToastUtil;
import com.belrolio.utils_dialog.MissingRewardPrecheckDialogUtil;

import java.util.HashMap;

// User click on submit button
public class SubmitClickListener implements View.OnClickListener {
    public final MissingRewardsFragment fragment;
    public final AppCompatActivity activity;
    public final Context context;

    public SubmitClickListener(MissingRewardsFragment fragment, AppCompatActivity activity, Context context) {
        this.fragment = fragment;
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        KeyboardUtil.hideKeyboard1(activity);

        // Form validation again and then allow attempt
        HashMap selectedPhotos = MissingRewardsFragment.getSelectedPhotos();

        HashMap formErrors = MissingRewardsFragment.validatePhotoState(fragment, selectedPhotos, activity);

        // Only submit when the form has no errors
        if (formErrors.size() == 0) {
            String goalId = MissingRewardsFragment.getCurrentGoalId(activity);

            // A null slot id means a size failure removes no photo; a failed load shows its own
            // dialog, and no precheck follows.
            MissingRewardsFragment.FileLoadResult loadResult = MissingRewardsFragment.checkFiles(null, selectedPhotos, MissingRewardsFragment.getPhotoLauncher(fragment), activity);

            if (loadResult.type == null) {
                MissingRewardPrecheckDialogUtil.showPrecheckSubmit(MissingRewardsFragment.getPageInfo().popupPrecheckMainMsg, context, new PrecheckConfirmListener(this, goalId, loadResult));
            }
        } else {
            // Disabling here sets the button to non-clickable, so the fragment's first click
            // handler won't fire SubmitClickListener again until a re-render enables it.
            MissingRewardsFragment.applySubmitState(fragment, false, MissingRewardsFragment.getSubmitButton(fragment), context);

            ToastUtil.showToast(context.getString(R.string.missing_rewards_fix_error_msg), activity);

            // Update page info to show users latest data
            MissingRewardsFragment.refreshPage(fragment, MissingRewardsFragment.getPageInfo());
        }
    }
}

/*
 * Shows and saves two notification switches, e-mail and push. onCreateView reads the stored user
 * data, shows the e-mail row only for a registered user and sets the check boxes from the stored
 * flags; the save button calls handleUpdate, which sends the current check box states, the user id
 * and a verification flag to NotifSettingHelper.updateNotif. NotifSettingCallback shows the
 * progress dialog when the request starts, hides it in onFinally, passes errors to
 * ServiceUtil.handleError and finishes the activity on success. All fields are filled in
 * onCreateView, which must run before handleUpdate or any callback.
 */
package com.cynerix.app.ui.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.cynerix.app.R;
import com.cynerix.app.http_request.NotifSettingHelper;
import com.cynerix.app.model.UserData;
import com.cynerix.app.util.MyUtil;
import com.cynerix.app.util.ViewUtil;
import com.cynerix.app.util.ServiceUtil;

import java.util.HashMap;
import java.util.Map;

public class UpdateNotificationFragment extends Fragment {
    private AppCompatActivity activity;
    private NotifSettingHelper notifSettingHelper;
    private CheckBox emailCheckBox;
    private CheckBox pushCheckBox;
    /**
     * Row that holds the e-mail check box; INVISIBLE hides it but keeps its space in the layout,
     * unlike GONE.
     */
    private LinearLayout emailLayout;
    /* Progress Dialog */
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        notifSettingHelper = new NotifSettingHelper(getActivity(), new NotifSettingCallback(this));
        activity = (AppCompatActivity) getActivity();
        /* Inflate layout and configure. */
        View myFragmentView = inflater.inflate(R.layout.fragment_update_notification, container, false);
        /* Configure Progress Dialog */
        progressDialog = ViewUtil.initProgressDialog(activity);
        progressDialog.setMessage(getString(R.string.process_updating));
        /* Initiate CheckBoxes */
        emailCheckBox = (CheckBox) myFragmentView.findViewById(R.id.can_email);
        pushCheckBox = (CheckBox) myFragmentView.findViewById(R.id.can_push);
        emailLayout = (LinearLayout) myFragmentView.findViewById(R.id.update_not_email_layout);

        UserData userData = MyUtil.getUserInfoAll(activity);
        // canEmail and canPush must be non-null, because the if tests below unbox these Boolean
        // objects.
        Boolean canEmail = userData.getUserInfo().getCanEmail();
        Boolean canPush = userData.getUserInfo().getCanPush();
        Boolean isUserRegistered = MyUtil.checkUserIsRegistered(activity);

        // Only a registered user sees the e-mail row; for anyone else it is hidden but still
        // present.
        if (isUserRegistered) {
            emailLayout.setVisibility(View.VISIBLE);
        } else {
            emailLayout.setVisibility(View.INVISIBLE);
        }
        /*
         * Set State
         */
        if (isUserRegistered) {
            // For an unregistered user this block is skipped, so the hidden e-mail box keeps the
            // checked state it has in the layout.
            if (canEmail) {
                emailCheckBox.setChecked(true);
            } else {
                emailCheckBox.setChecked(false);
            }
        }

        // The push box is set from the stored flag for every user, registered or not.
        if (canPush) {
            pushCheckBox.setChecked(true);
        } else {
            pushCheckBox.setChecked(false);
        }

        View saveBtn = myFragmentView.findViewById(R.id.notifications_save_btn);
        saveBtn.setOnClickListener(new NotifSaveClickListener(this));

        return myFragmentView;
    }

    public static AppCompatActivity getParentActivity(UpdateNotificationFragment fragment) {
        return fragment.activity;
    }

    /**
     * Reads the check boxes at click time, not the stored flags, so the request carries what is on
     * screen; the hidden e-mail box of an unregistered user is still read and sent.
     */
    public void handleUpdate() {

        UserData userData = MyUtil.getUserInfoAll(activity);
        int userId = userData.getUserInfo().getUserId();
        String userStatus = userData.getUserInfo().getStatus();

        boolean canEmail = emailCheckBox.isChecked();
        boolean canPush = pushCheckBox.isChecked();

        Map<String, Object> jsonParams = new HashMap<>();

        // isVerified is true for any non-null status other than "A" and "F": for example "V" gives
        // true, while "A", "F" or a null status give false.
        boolean isVerified = userStatus != null && !userStatus.equals("A") && !userStatus.equals("F");

        notifSettingHelper.updateNotif(userId, isVerified, canEmail, canPush);
    }

    public static void showProgressDialog(UpdateNotificationFragment fragment) {
        if (null != fragment.progressDialog) {
          fragment.progressDialog.show();
        }
    }

    public static void dismissProgressDialog(UpdateNotificationFragment fragment) {
        if (null != fragment.progressDialog) {
          fragment.progressDialog.dismiss();
        }
    }

    private static class NotifSaveClickListener implements View.OnClickListener {
        private final UpdateNotificationFragment fragment;

        NotifSaveClickListener(UpdateNotificationFragment fragment) { this.fragment = fragment; }

        @Override
        public void onClick(View v) { fragment.handleUpdate(); }
    }

    private static class NotifSettingCallback implements NotifSettingHelper.INotifResponse {
        private final UpdateNotificationFragment fragment;

        NotifSettingCallback(UpdateNotificationFragment fragment) { this.fragment = fragment; }

        @Override
        public void onStartService() { showProgressDialog(fragment); }

        @Override
        public void onError(ServiceUtil.ErrorObject errObj) { ServiceUtil.handleError(errObj, getParentActivity(fragment)); }

        @Override
        public void onSuccess() {
            AppCompatActivity activity = getParentActivity(fragment);
            // The toast is shown before finish() so it is raised while the activity is still
            // running.
            MyUtil.showActivityToast(activity, activity.getString(R.string.profile_success_profile_updated));
            activity.finish();
        }

        @Override
        public void onFinally() { dismissProgressDialog(fragment); }
    }
}

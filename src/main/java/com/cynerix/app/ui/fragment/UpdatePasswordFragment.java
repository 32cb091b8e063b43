/*
 * Changes the signed-in user's password after checks on the device. onCreateView masks the three
 * fields; on save, PasswordSaveClickListener copies the old, new and confirmation text into
 * fragment fields through the static setters, then tests them in order and stops at the first
 * failure with a toast. Only when every test passes does startPasswordUpdate read the user id and
 * hand id, old and new password to PasswordSettingHelper.initStartTask. PasswordChangeCallback
 * shows and hides the progress dialog around the request, passes errors to ServiceUtil.handleError
 * and finishes the activity on success. The copied strings stay in the fragment between clicks and
 * are overwritten by each click.
 */
package com.cynerix.app.ui.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cynerix.app.R;
import com.cynerix.app.http_request.PasswordSettingHelper;
import com.cynerix.app.util.MyUtil;
import com.cynerix.app.util.ViewUtil;
import com.cynerix.app.util.ServiceUtil;

public class UpdatePasswordFragment extends Fragment {
    /**
     * Set only in startPasswordUpdate, just before the request is started.
     */
    private int userId;
    private AppCompatActivity activity;
    /**
     * The three strings below are copies of the field text taken on each save click; the checks
     * and the request read these copies, not the EditTexts.
     */
    private String newPassword;
    private String confirmPassword;
    private String oldPassword;

    private EditText newPassword1Field;
    private EditText newPassword2Field;
    private EditText oldPasswordField;

    private PasswordSettingHelper passwordSettingHelper;
    /*
    Progress Dialog
     */
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // activity is assigned before the helper is built, so the helper receives the same cast
        // instance the callbacks use later.
        activity = (AppCompatActivity) getActivity();
        passwordSettingHelper = new PasswordSettingHelper(activity, new PasswordChangeCallback(this));
        /*
         * Inflate layout and configure.
         */

        View myFragmentView = inflater.inflate(R.layout.fragment_user_change_pwd, container, false);
        /*
         * Configure Progress Dialog
         */
        progressDialog = ViewUtil.initProgressDialog(activity);
        progressDialog.setMessage(getString(R.string.process_updating));

        /*
         * Initiate EditText
         */
        newPassword1Field = (EditText) myFragmentView.findViewById(R.id.update_pwd_new_password1);
        newPassword2Field = (EditText) myFragmentView.findViewById(R.id.update_pwd_new_password2);
        oldPasswordField = (EditText) myFragmentView.findViewById(R.id.update_pwd_old_password);

        // Each of the three fields gets the default typeface and its own
        // PasswordTransformationMethod, which shows every typed character as a dot.
        newPassword1Field.setTypeface(Typeface.DEFAULT);
        newPassword1Field.setTransformationMethod(new PasswordTransformationMethod());
        newPassword2Field.setTypeface(Typeface.DEFAULT);
        newPassword2Field.setTransformationMethod(new PasswordTransformationMethod());
        oldPasswordField.setTypeface(Typeface.DEFAULT);
        oldPasswordField.setTransformationMethod(new PasswordTransformationMethod());

        View saveBtn = myFragmentView.findViewById(R.id.change_password_save_btn);
        saveBtn.setOnClickListener(new PasswordSaveClickListener(this));

        return myFragmentView;

    }

    public static EditText getNewPassword1Field(UpdatePasswordFragment fragment) {
        return fragment.newPassword1Field;
    }

    /**
     * Returns its argument unchanged so the call can be used as an expression; onClick ignores the
     * return value.
     */
    public static String setNewPassword(UpdatePasswordFragment fragment, String newPassword) {
        fragment.newPassword = newPassword;
        return newPassword;
    }

    public static EditText getNewPassword2Field(UpdatePasswordFragment fragment) {
        return fragment.newPassword2Field;
    }

    public static String setConfirmPassword(UpdatePasswordFragment fragment, String confirmPassword) {
        fragment.confirmPassword = confirmPassword;
        return confirmPassword;
    }

    public static EditText getOldPasswordField(UpdatePasswordFragment fragment) {
        return fragment.oldPasswordField;
    }

    public static String setOldPassword(UpdatePasswordFragment fragment, String oldPassword) {
        fragment.oldPassword = oldPassword;
        return oldPassword;
    }

    public static String getOldPassword(UpdatePasswordFragment fragment) {
        return fragment.oldPassword;
    }

    public static String getNewPassword(UpdatePasswordFragment fragment) {
        return fragment.newPassword;
    }

    public static String getConfirmPassword(UpdatePasswordFragment fragment) {
        return fragment.confirmPassword;
    }

    public static AppCompatActivity getParentActivity(UpdatePasswordFragment fragment) {
        return fragment.activity;
    }

    public static void startPasswordUpdate(UpdatePasswordFragment fragment) {

        // The user id is read from stored user data at the moment the request starts.
        fragment.userId = MyUtil.getUserInfoAll(fragment.activity).getUserInfo().getUserId();

        // Only the old and new passwords are sent; confirmPassword serves only the match check in
        // onClick.
        fragment.passwordSettingHelper.initStartTask(fragment.userId, fragment.oldPassword, fragment.newPassword);
    }

    public static void showProgressDialog(UpdatePasswordFragment fragment) {
        if (null != fragment.progressDialog) {
          fragment.progressDialog.show();
        }
    }

    public static void dismissProgressDialog(UpdatePasswordFragment fragment) {
        if  (null != fragment.progressDialog) {
          fragment.progressDialog.dismiss();
        }
    }

    /**
     * Copies the three fields, then checks them in order (filled, long enough, new twice the
     * same) before the request starts.
     */
    private static class PasswordSaveClickListener implements View.OnClickListener {
        private final UpdatePasswordFragment fragment;

        PasswordSaveClickListener(UpdatePasswordFragment fragment) { this.fragment = fragment; }

        @Override
        public void onClick(View v) {
            AppCompatActivity activity = getParentActivity(fragment);
            // All three copies are taken before any check, so every test below sees the same
            // snapshot of the fields.
            setOldPassword(fragment, getOldPasswordField(fragment).getText().toString());
            setNewPassword(fragment, getNewPassword1Field(fragment).getText().toString());
            setConfirmPassword(fragment, getNewPassword2Field(fragment).getText().toString());

            // An empty confirmation is not caught here; with a non-empty new password it fails the
            // equals test below and gets the mismatch message instead.
            if (getOldPassword(fragment).isEmpty() || getNewPassword(fragment).isEmpty()) {
                MyUtil.showActivityToast(activity, activity.getString(R.string.auth_error_empty_password));
            } else if (getNewPassword(fragment).length() < 6) {
                MyUtil.showActivityToast(activity, activity.getString(R.string.auth_error_password_too_short));
            } else if (!getNewPassword(fragment).equals(getConfirmPassword(fragment))) {
                MyUtil.showActivityToast(activity, activity.getString(R.string.settings_error_password_mismatch));
            } else {
                startPasswordUpdate(fragment);
            }
        }
    }

    private static class PasswordChangeCallback implements PasswordSettingHelper.IPasswordResponse {
        private final UpdatePasswordFragment fragment;

        PasswordChangeCallback(UpdatePasswordFragment fragment) { this.fragment = fragment; }

        @Override
        public void onStartService() { showProgressDialog(fragment); }

        @Override
        public void onError(ServiceUtil.ErrorObject errObj) { ServiceUtil.handleError(errObj, getParentActivity(fragment)); }

        @Override
        public void onSuccess() {
            AppCompatActivity activity = getParentActivity(fragment);
            MyUtil.showActivityToast(activity, activity.getString(R.string.profile_success_profile_updated));
            // Finishing the activity closes the screen after the success toast.
            activity.finish();
        }

        @Override
        public void onFinally() { dismissProgressDialog(fragment); }
    }
}

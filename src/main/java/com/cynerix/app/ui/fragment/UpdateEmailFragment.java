/*
 * Lets the signed-in user replace their e-mail address: a click on the save button reads the field
 * through MyUtil.reviseInputText and checks it with ErrorUtil.isValidEmail, and only a valid
 * address is sent with the stored user id to EmailSettingHelper.changeEmail. The helper reports
 * back through EmailChangeCallback, which shows the progress dialog in onStartService, hides it in
 * onFinally, passes errors to ServiceUtil.handleError and finishes the host activity on success.
 * Both nested classes are static and reach the fragment only through its static accessors, so
 * onCreateView must have filled the activity, field, helper and dialog before any click or
 * callback.
 */
package com.cynerix.app.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.cynerix.app.R;
import com.cynerix.app.http_request.EmailSettingHelper;
import com.cynerix.app.util.ViewUtil;
import com.cynerix.app.util.ErrorUtil;
import com.cynerix.app.util.MyUtil;
import com.cynerix.app.util.ServiceUtil;

public class UpdateEmailFragment extends Fragment {
    /**
     * Host activity, cast once in onCreateView; the listener and callback read it through
     * getParentActivity, so it is null until the view has been created.
     */
    private AppCompatActivity activity;
    private EditText newEmailInput;

    private EmailSettingHelper emailSettingHelper;
    /*
     * Progress Dialog
     */
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The helper gets getActivity() directly because activity is only assigned on the next
        // line; the callback it receives holds this fragment for later responses.
        emailSettingHelper = new EmailSettingHelper(getActivity(), new EmailChangeCallback(this));
        activity = (AppCompatActivity) getActivity();
        /*
         * Inflate layout and configure.
         */

        View myFragmentView = inflater.inflate(R.layout.fragment_update_email, container, false);
        /*
         * Configure Progress Dialog
         */
        progressDialog = ViewUtil.initProgressDialog(activity);
        progressDialog.setMessage(getString(R.string.process_updating));
        /*
         * Initiate EditText
         */
        newEmailInput = (EditText) myFragmentView.findViewById(R.id.new_email);
        // The field starts empty rather than showing the current address, and the soft keyboard is
        // asked to hide until the user taps the field.
        newEmailInput.setText("");
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(newEmailInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        View saveBtn = myFragmentView.findViewById(R.id.update_email_save_btn);
        saveBtn.setOnClickListener(new EmailSaveClickListener(this));

        return myFragmentView;
    }

    public static AppCompatActivity getParentActivity(UpdateEmailFragment fragment) {
        return fragment.activity;
    }

    public static EditText getNewEmailInput(UpdateEmailFragment fragment) {
        return fragment.newEmailInput;
    }

    public static EmailSettingHelper getEmailSettingHelper(UpdateEmailFragment fragment) {
        return fragment.emailSettingHelper;
    }

    /**
     * The null check covers a call made before onCreateView has created the dialog.
     */
    public static void showProgressDialog(UpdateEmailFragment fragment) {
        if (null != fragment.progressDialog) {
          fragment.progressDialog.show();
        }
    }

    public static void dismissProgressDialog(UpdateEmailFragment fragment) {
        if (null != fragment.progressDialog) {
          fragment.progressDialog.dismiss();
        }
    }

    /** Saves the new address once it is a well-formed e-mail. */
    private static class EmailSaveClickListener implements View.OnClickListener {
        private final UpdateEmailFragment fragment;

        EmailSaveClickListener(UpdateEmailFragment fragment) { this.fragment = fragment; }

        @Override
        public void onClick(View v) {
            AppCompatActivity activity = getParentActivity(fragment);
            String email = MyUtil.reviseInputText(getNewEmailInput(fragment));
            ErrorUtil.EmailRetObject retObj = ErrorUtil.isValidEmail(email, activity);
            // An invalid address stops here with the validator's own message as a toast; no
            // request is sent, so the progress dialog never appears.
            if (!retObj.bValid) {
                MyUtil.showActivityToast(activity, retObj.errorMsg);
                return;
            }
            // The user id is read from the stored user data at click time rather than kept in the
            // fragment.
            int userId = MyUtil.getUserInfoAll(activity).getUserInfo().getUserId();
            getEmailSettingHelper(fragment).changeEmail(userId, email);
        }
    }

    private static class EmailChangeCallback implements EmailSettingHelper.IEmailResponse {
        private final UpdateEmailFragment fragment;

        EmailChangeCallback(UpdateEmailFragment fragment) { this.fragment = fragment; }

        @Override
        public void onStartService() { showProgressDialog(fragment); }

        @Override
        public void onSuccess() {
            AppCompatActivity activity = getParentActivity(fragment);
            MyUtil.showActivityToast(activity, activity.getString(R.string.profile_success_profile_updated));
            // Finishing the activity closes this screen once the success toast has been shown.
            activity.finish();
        }

        @Override
        public void onError(ServiceUtil.ErrorObject errorObj) { ServiceUtil.handleError(errorObj, getParentActivity(fragment)); }

        /**
         * Hides the dialog that onStartService showed for the same request.
         */
        @Override
        public void onFinally() { dismissProgressDialog(fragment); }
    }
}

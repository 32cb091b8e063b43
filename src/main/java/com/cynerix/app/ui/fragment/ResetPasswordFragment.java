/*
 * Collects an e-mail address and asks PasswordResetHelper to send a password reset for it. A click
 * on the submit button runs checkInput, which shows the progress dialog and validates the address
 * read through MyUtil.reviseInputText. An invalid address gets an error toast and the dialog is
 * hidden; a valid one hides the keyboard and starts the request. The helper reports back through
 * PasswordResetCallback, which passes errors to ServiceUtil or, on success, shows a confirmation
 * toast and finishes the host activity, and onFinally hides the dialog.
 */
package com.cynerix.app.ui.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.cynerix.app.R;
import com.cynerix.app.http_request.PasswordResetHelper;
import com.cynerix.app.util.ErrorUtil;
import com.cynerix.app.util.MyUtil;
import com.cynerix.app.util.ViewUtil;
import com.cynerix.app.util.ServiceUtil;

public class ResetPasswordFragment extends Fragment{

    private EditText emailInput;
    private AppCompatActivity activity;

    private PasswordResetHelper resetHelper;

    private ProgressDialog progressDialog;

    /**
     * Static wrappers let the nested callback reach the private progress methods and the activity
     * field.
     */
    public static void showProgressFor(ResetPasswordFragment resetPasswordFragment) {
        resetPasswordFragment.showProgress();
    }

    public static AppCompatActivity getHostActivity(ResetPasswordFragment resetPasswordFragment) {
        return resetPasswordFragment.activity;
    }

    public static void hideProgressFor(ResetPasswordFragment resetPasswordFragment) {
        resetPasswordFragment.hideProgress();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The cast requires the host to be an AppCompatActivity; the helper, the dialog and the
        // keyboard handling all use this reference.
        activity = (AppCompatActivity) getActivity();

        // The helper is created once per view with a callback bound to this fragment, so every
        // response comes back to PasswordResetCallback.
        resetHelper = new PasswordResetHelper(activity, new PasswordResetCallback(this));

        View view = inflater.inflate(R.layout.fragment_reset_pwd, container, false);

        progressDialog = ViewUtil.initProgressDialog(activity);
        progressDialog.setMessage(getString(R.string.process_submitting));


        emailInput = (EditText) view.findViewById(R.id.tv_user_email);


        view.findViewById(R.id.reset_pwd_submit_btn).setOnClickListener(new ResetPasswordSubmitClickListener(this));

        return view;
    }


    /**
     * The dialog is shown before validation, so each exit path must dismiss it: the error branch
     * below does so directly, and the request path relies on the callback's onFinally.
     */
    public void checkInput() {

        boolean hasError = false;

        showProgress();


        String email = MyUtil.reviseInputText(emailInput);
        ErrorUtil.EmailRetObject emailRetObject = ErrorUtil.isValidEmail(email, activity);
        if (!emailRetObject.bValid) {
            MyUtil.showActivityToast(activity, emailRetObject.errorMsg);
            hasError = true;
        }



        // Only a valid address reaches the helper; the keyboard is closed first, using the window
        // token of the input field.
        if (!hasError) {

            //Hide the software keyboard after the submit button is pressed
            InputMethodManager inputManager =(InputMethodManager) activity.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(emailInput.getWindowToken(), 0);

            resetHelper.resetPassword(email);

        } else {
            hideProgress();
        }

    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void showProgress() {
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    private static class ResetPasswordSubmitClickListener implements View.OnClickListener {
        private final ResetPasswordFragment fragment;

        ResetPasswordSubmitClickListener(ResetPasswordFragment fragment) { this.fragment = fragment; }

        @Override
        public void onClick(View v) { fragment.checkInput(); }
    }

    /** The reset e-mail is on its way: the user is told so and the page closes. */
    private static class PasswordResetCallback implements PasswordResetHelper.IResponse {
        private final ResetPasswordFragment fragment;

        PasswordResetCallback(ResetPasswordFragment fragment) { this.fragment = fragment; }

        @Override
        public void onStartService() { showProgressFor(fragment); }

        @Override
        public void onError(ServiceUtil.ErrorObject errObj) { ServiceUtil.handleError(errObj, getHostActivity(fragment)); }

        /**
         * The toast is queued before finish, which closes the whole host activity, not just this
         * fragment.
         */
        @Override
        public void onSuccess() {
            AppCompatActivity activity = getHostActivity(fragment);
            MyUtil.showActivityToast(activity, activity.getString(R.string.settings_reset_password_sent));
            activity.finish();
        }

        @Override
        public void onFinally() { hideProgressFor(fragment); }
    }
}

/*
 * Signs a user in with e-mail and password, then routes the result to the home screen or to an
 * error-specific screen or dialog. Either the sign-in button or the menu item runs
 * validateAndSignIn, which shows a progress dialog, checks the input, saves the e-mail draft and
 * asks for confirmation. Confirming calls startSignInTask, whose SignInTask passes the credentials
 * to SignInServiceBootup and hands the boolean result to handleSignInResult. Only one task runs at
 * a time, because signInTask is non-null while one is in flight and onFinally clears it. The
 * static accessors and nested static listeners share this activity's fields, and the e-mail draft
 * is kept in shared preferences across pauses and restarts.
 */
package com.cynerix.app.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cynerix.app.R;
import com.cynerix.app.http_request.SendVerifyRequest;
import com.cynerix.app.localcache.preference.SharedPrefString;
import com.cynerix.app.model.UserData;
import com.cynerix.app.sdk.BranchLinkUtil;
import com.cynerix.app.sdk.MixPanelUtil;
import com.cynerix.app.sdk.OneSignalUtil;
import com.cynerix.app.service.SignInServiceBootup;
import com.cynerix.app.util.ErrorUtil;
import com.cynerix.app.util.LocStringUtil;
import com.cynerix.app.util.MyUtil;
import com.cynerix.app.util.SafeAsyncTask;
import com.cynerix.app.util.ViewUtil;
import com.cynerix.app.ui.other.ContainerActivity;
import com.cynerix.app.util.ServiceUtil;
import com.belrolio.util.ThemeWidgetUtil;

public class BootSignInActivity extends AppCompatActivity {
    /**
     * Copied from the password field during validation and again when the task starts; SignInTask
     * reads it through getPassword.
     */
    private String password;
    private AutoCompleteTextView emailField;
    EditText passwordField;
    /**
     * Shown when validation starts, and hidden when validation fails, when the confirmation is
     * cancelled and in the task's onFinally; the verify-email flow reuses it with a different
     * message.
     */
    private ProgressDialog progressDialog;
    /**
     * Used only by the e-mail-not-verified dialog, to resend the verification mail.
     */
    private SendVerifyRequest sendVerifyRequest;
    /**
     * Besides signing in, this keeps the last error code, the multiple-device owner details and
     * the unverified user id that handleSignInResult and the verify listener read afterwards.
     */
    private SignInServiceBootup signInService;

    /**
     * startSignInTask starts a new task only while this field is null.
     */
    private SafeAsyncTask<Boolean>  signInTask;

    @Override
    public void onCreate (final Bundle savedState)
    {
        super.onCreate (savedState);
        setContentView (R.layout.activity_sign_in);
        ThemeWidgetUtil.initStatusBarColor(this);
        final String titleMsg = getString(R.string.appbar_sign_in);
        final int containerId = R.id.tabanim_toolbar;

        ThemeWidgetUtil.initAppBarWithTitle (titleMsg, containerId, this);

        this.emailField = (AutoCompleteTextView) this.findViewById (R.id.et_email);
        this.passwordField = (EditText) this.findViewById (R.id.et_password);

        //init forgot password link
        final TextView forgotLink = (TextView) this.findViewById (R.id.forgot_pwd);
        // Opens the reset-password fragment inside ContainerActivity.
        forgotLink.setOnClickListener (new ForgotPasswordListener(this));

        //create sendverify request wrapper
        this.sendVerifyRequest = new SendVerifyRequest(this);
        this.signInService = new SignInServiceBootup();

        //init progress dialog
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setMessage(getString(R.string.process_signing_in));
        // Not cancelable, so the back key cannot dismiss it; ProgressCancelListener runs only if
        // cancel() is called on the dialog.
        this.progressDialog.setCancelable(false);
        this.progressDialog.setOnCancelListener (new ProgressCancelListener(this));

        final Button signInBtn = (Button) this.findViewById (R.id.signin_btn);
        signInBtn.setOnClickListener (new SignInButtonListener(this));

        { //email: initialize with existing saved email from draft
            //check draft first
            final String savedEmail = SharedPrefString.getString(SharedPrefString.StringKey.SIGN_IN_FULLEMAIL, this);
            if (savedEmail != null && savedEmail.length() != 0) {
                this.emailField.setText(savedEmail);
            }
        }

        MixPanelUtil.trackSignInView(this);
    }

    private void validateAndSignIn() {
        // The message is reset because SendVerifyResponseListener switches it to the submitting
        // text.
        this.progressDialog.setMessage(getString(R.string.process_signing_in));

        this.showProgress();
        // Reset errors.
        this.emailField.setError (null);
        this.passwordField.setError (null);

        // The e-mail is taken through MyUtil.reviseInputText, the same call used again for the
        // confirmation text and the task.
        final String emailText = MyUtil.reviseInputText(this.emailField);

        this.password = this.passwordField.getText().toString();

        //validate all fields
        boolean cancel = false;

        final ErrorUtil.EmailRetObject retObj = ErrorUtil.isValidEmail(emailText, this);
        // Checks run in order and only the first failure is shown; for example, a valid e-mail
        // with the 5-character password "abcde" gets the too-short toast.
        if (!retObj.bValid) { MyUtil.showActivityToast(this, retObj.errorMsg); cancel = true; } //Check for a valid email address.
        else if (TextUtils.isEmpty (this.password)) { MyUtil.showActivityToast (this, this.getString (R.string.auth_error_empty_password)); cancel = true; } //Check for a valid password, if the user entered one.
        else if (!(this.password.length() >= 6)) { MyUtil.showActivityToast (this, this.getString (R.string.auth_error_password_too_short)); cancel = true; }

        // On failure the progress dialog shown above is hidden before returning.
        if (cancel) { this.hideProgress(); return; }

        {  //close keyboard
            final InputMethodManager inputMgr = (InputMethodManager) getSystemService (Context.INPUT_METHOD_SERVICE);
            inputMgr.hideSoftInputFromWindow (this.emailField.getWindowToken(), 0);
        }

        // The draft is saved before the confirmation, so the e-mail survives even if the user
        // cancels.
        this.saveEmailDraft();
        //confirm sign-in
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(this.getString(R.string.auth_confirm_sign_in_title));
        // The confirmation message embeds the revised e-mail so the user can check the address.
        alertDialog.setMessage(this.getString(R.string.auth_confirm_sign_in_msg,
                MyUtil.reviseInputText(this.emailField)));

        //add buttons
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, this.getString(R.string.button_ok),
                new SignInConfirmListener(this));

        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.getString(R.string.button_cancel),
                new SignInCancelListener(this));
        // Cancelling the dialog with back or an outside touch hides the progress dialog, just as
        // the Cancel button does.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) { hideProgress(); }
        });
        alertDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu (final Menu menu)
    {
        //Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate (R.menu.sign_in, menu);
        return true;
    }

    @SuppressWarnings ("deprecation")
    @Override
    public boolean onOptionsItemSelected (final MenuItem item)
    {
        final int id = item.getItemId();

        // Home and the sign-in menu item are handled here; every other item id also returns true
        // without reaching the superclass.
        if (id == android.R.id.home) { this.exitSignIn(); return true; }

        if (id == R.id.sign_in_sherlock_btn) { this.validateAndSignIn(); return true; }

        return true;
    }

    /**
     * Hides the soft keyboard before finishing, so the keyboard does not stay open after the
     * window closes.
     */
    private void exitSignIn() {
        final InputMethodManager inputMgr = (InputMethodManager) getSystemService (Context.INPUT_METHOD_SERVICE);
        inputMgr.hideSoftInputFromWindow (this.emailField.getWindowToken(), 0);
        this.finish();
    }

    @Override
    public void onBackPressed() {
        this.exitSignIn();
    }

    public void hideProgress() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }

    public void showProgress() {
        if (this.progressDialog != null) {
            this.progressDialog.show();
        }
    }

    @Override
    public void onPause (){
        super.onPause();
        // The draft is also saved in onPause, so an e-mail typed before leaving the screen is
        // kept.
        this.saveEmailDraft();
    }

    @Override
    public void onDestroy (){
        super.onDestroy();
        // Cancelling and nulling the task makes a late onSuccess or onException see a different
        // task and skip handleSignInResult.
        if (this.signInTask != null) {
            this.signInTask.cancel(true);
            this.signInTask = null;
        }
        this.hideProgress();
        this.saveEmailDraft();
    }

    private void saveEmailDraft() {
        // An empty field is never written, so clearing the field does not erase the saved draft.
        if (this.emailField != null && this.emailField.getText().length() != 0) {
            final String emailText = this.emailField.getText().toString();
            SharedPrefString.setString(SharedPrefString.StringKey.SIGN_IN_FULLEMAIL , emailText, this);
        }
    }

    /**************************************************************/


    public interface IBootSigninResponse {
        /**
         * Called after a successful sign-in, once the home screen has been started.
         */
        void onNavigateToHome();
    }

    /**
     * Set by startActivitySignin, and a later call replaces it. handleSignInResult calls it
     * on success when it is set.
     */
    private static IBootSigninResponse responseCallback;

    public static void startActivitySignin(final Activity activity, final IBootSigninResponse response) {
        // Stored statically so that handleSignInResult can reach it from the new activity
        // instance.
        responseCallback = response;

        activity.startActivity(new Intent(activity, BootSignInActivity.class));
    }

    /**
     * On success, status "F" stops with a support toast and no navigation; any other status
     * records tracking, sets up links and the push user id, starts home, then calls the callback.
     * On failure the service's error code picks the screen, dialog or toast shown.
     */
    public static void handleSignInResult(final BootSignInActivity activity, final boolean bSuccess) {
        final UserData userData = MyUtil.getUserInfoAll(activity);
        boolean isSuccess = bSuccess;
        if (isSuccess) {
            if (userData.getUserInfo().getStatus().equals("F")) {
                MyUtil.showActivityToast(activity, "Unexpected status. Please contact " + activity.getString(R.string.info_support_email) + " for assistance");
                return;
            }

            MixPanelUtil.trackSignInEvent(activity, "N/A", MyUtil.reviseInputText(activity.emailField));

            { //init [branch Links] url
                BranchLinkUtil.initBranchLinksUrl(activity);
            }

            //onesignal, set the the userid
            OneSignalUtil.setUserId (MyUtil.getUserIdStr(activity));
            HomeActivity.startActivity(activity);

            if (responseCallback != null) {
                responseCallback.onNavigateToHome();
            }
        } else {
            final String errMsg = activity.signInService.getErrorMessage();
            // A null or blank error message means no server reason was given, so a generic
            // connection-error toast is shown.
            if (errMsg == null || errMsg.trim ().equals ("") ) {
                final String genericErrorMsg = LocStringUtil.getErrorGeneralConnection(activity);
                MyUtil.showContextToast (genericErrorMsg, activity);
            } else { //server provided erro msg
                // These exact string codes map as follows: "412" opens the multiple-account screen
                // with the owner's name and e-mail, "417" opens the sign-in limit screen, and
                // "417_ban_dev" opens the banned-device screen.
                if (errMsg.equals ("412")) { //account belongs to multiple devices
                    final Intent intent = new Intent (activity, MultipleAccountActivity.class);
                    intent.putExtra ("account_name", activity.signInService.getMultipleDeviceOwner());
                    intent.putExtra ("account_email", activity.signInService.getMultipleDeviceOwnerEmail());
                    activity.startActivity (intent);
                } else if (errMsg.equals ("417")) { //sign-in limit reached
                    final Intent intent = new Intent (activity, SignInLimitActivity.class);
                    activity.startActivity (intent);
                } else if (errMsg.equals ("417_ban_dev")) { //device banned
                    final Intent intent = new Intent (activity, BannedDeviceActivity.class);
                    activity.startActivity(intent);
                } else if (errMsg.equals ("417_email_not_verified")) { //email not verified
                    final AlertDialog alertDialog = new AlertDialog.Builder (activity).create();

                    alertDialog.setTitle(activity.getString(R.string.profile_error_email_not_verified_title));
                    alertDialog.setMessage(activity.getString(R.string.profile_error_email_not_verified_msg,
                            MyUtil.reviseInputText(activity.emailField)));

                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.button_verify_account),
                            new VerifyAccountDialogListener(activity));
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.button_later),
                            new LaterDialogListener(activity));
                    alertDialog.show();
                } else if (errMsg.equals ("409")) { //critical version update
                    // Code "409" shows the critical update prompt with no extra arguments.
                    ViewUtil.showCriticalUpdate(null, null, null, activity);
                } else {
                    // Any other server message is shown to the user as it is.
                    MyUtil.showContextToast(errMsg, activity);
                }
            }
        }
    }

    /**
     * This accessor and the ones below expose private fields to the nested static listener and
     * task classes.
     */
    public static SafeAsyncTask getSignInTask(final BootSignInActivity source) {
        return source.signInTask;
    }

    public static SafeAsyncTask setSignInTask(final BootSignInActivity source, final SafeAsyncTask value) {
        source.signInTask = value;
        return source.signInTask;
    }

    /**
     * Runs the same validation and confirmation path as the menu item.
     */
    public static void startSignIn(final BootSignInActivity source) {
        source.validateAndSignIn();
    }

    public static String getPassword(final BootSignInActivity source) {
        return source.password;
    }

    public static SignInServiceBootup getSignInService(final BootSignInActivity source) {
        return source.signInService;
    }

    public static AutoCompleteTextView getEmailField(final BootSignInActivity source) {
        return source.emailField;
    }

    public static SendVerifyRequest getSendVerifyRequest(final BootSignInActivity source) {
        return source.sendVerifyRequest;
    }

    public static ProgressDialog getProgressDialog(final BootSignInActivity source) {
        return source.progressDialog;
    }

    //callback for receiveing the result of SendVerifyEmail
    public static SendVerifyRequest.ISendVerifyResponse createSendVerifyResponse(final BootSignInActivity activity) {
        return new SendVerifyResponseListener(activity);
    }

    /**
     * Does nothing while a task is in flight; otherwise it re-reads the password and starts a new
     * SignInTask.
     */
    public static void startSignInTask(final BootSignInActivity activity) {
        if (activity.signInTask == null) {
            //email check passes, now signin
            final String emailText = MyUtil.reviseInputText(activity.emailField);

            //save pwd so the task can access it
            activity.password = activity.passwordField.getText().toString();
            // The revised e-mail is captured now, so later edits to the field do not change this
            // attempt.
            activity.signInTask = new SignInTask(activity, emailText);

            activity.signInTask.execute();
        }
    }

    /**
     * Unlike the other dialogs, this one shows the raw field text rather than the revised e-mail.
     */
    public static void showVerificationSentDialog(final BootSignInActivity activity) {
        final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setMessage(activity.getString(R.string.profile_sucess_verification_email_sent,
                activity.emailField.getText().toString() ));

        alertDialog.setButton(activity.getString(R.string.button_ok), new VerificationSentOkListener(activity));
        alertDialog.show();
    }

    private static class ForgotPasswordListener implements View.OnClickListener {
        private final BootSignInActivity activity;

        ForgotPasswordListener(final BootSignInActivity activity) { this.activity = activity; }

        @Override
        public void onClick(final View v) {
            ContainerActivity.startFrag(ContainerActivity.FragType.RESET_PASSWORD, activity);
        }
    }

    private static class VerificationSentOkListener implements DialogInterface.OnClickListener {
        /**
         * Only dismisses the dialog; the activity argument is not kept.
         */
        VerificationSentOkListener(final BootSignInActivity activity) { }

        @Override
        public void onClick(final DialogInterface dialog, final int which) { dialog.dismiss(); }
    }

    /** A cancelled progress drops the running sign-in. */
    private static class ProgressCancelListener implements DialogInterface.OnCancelListener {
        private final BootSignInActivity activity;

        ProgressCancelListener(final BootSignInActivity activity) { this.activity = activity; }

        @Override
        public void onCancel(final DialogInterface dialog) {
            // Cancels any running task and clears the field, so a new sign-in can start.
            final SafeAsyncTask task = getSignInTask(activity);
            if (task != null) {
                task.cancel(true);
            }
            setSignInTask(activity, null);
        }
    }

    private static class SignInButtonListener implements View.OnClickListener {
        private final BootSignInActivity activity;

        SignInButtonListener(final BootSignInActivity activity) { this.activity = activity; }

        @Override
        public void onClick(final View v) { startSignIn(activity); }
    }

    /**
     * Signs in with the e-mail and the saved password; the result goes to handleSignInResult.
     */
    private static class SignInTask extends SafeAsyncTask<Boolean> {
        private final BootSignInActivity activity;
        private final String email;

        SignInTask(final BootSignInActivity activity, final String email) {
            this.activity = activity;
            this.email = email;
        }

        @Override
        public Boolean call() throws Exception {
            // The service returns true on success; on false, its error message explains why.
            return getSignInService(activity).signInUser(activity, email, getPassword(activity));
        }

        @Override
        protected void onSuccess(final Boolean success) throws Exception {
            // A task that has been replaced or cleared drops its result, so a cancelled attempt
            // cannot navigate or show errors.
            if (getSignInTask(activity) != this) {
                return;
            }
            handleSignInResult(activity, success);
        }

        @Override
        protected void onException(final Exception e) throws RuntimeException {
            if (getSignInTask(activity) != this) {
                return;
            }
            // An exception is reported as a failed sign-in, so the service's last error message,
            // or the generic error, is shown.
            handleSignInResult(activity, false);
        }

        @Override
        protected void onFinally() throws RuntimeException {
            // Always clears the task field and hides progress, even after an ignored stale result.
            setSignInTask(activity, null);
            activity.hideProgress();
        }
    }

    /** Sends the verification e-mail for the account the server named. */
    private static class VerifyAccountDialogListener implements DialogInterface.OnClickListener {
        private final BootSignInActivity activity;

        VerifyAccountDialogListener(final BootSignInActivity activity) { this.activity = activity; }

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            dialog.dismiss();
            // The user id comes from the service, which recorded it for the unverified sign-in
            // attempt.
            getSendVerifyRequest(activity).sendVerifyEmail(getSignInService(activity).getUnverifiedSignInUserId(),
                    MyUtil.reviseInputText(getEmailField(activity)), null, createSendVerifyResponse(activity));
        }
    }

    private static class LaterDialogListener implements DialogInterface.OnClickListener {
        /**
         * Only closes the dialog, with no further action.
         */
        LaterDialogListener(final BootSignInActivity activity) { }

        @Override
        public void onClick(final DialogInterface dialog, final int which) { dialog.dismiss(); }
    }

    private static class SignInConfirmListener implements DialogInterface.OnClickListener {
        private final BootSignInActivity activity;

        SignInConfirmListener(final BootSignInActivity activity) { this.activity = activity; }

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            dialog.dismiss();
            // The confirmation closes first, then the task starts while the progress dialog stays
            // visible.
            startSignInTask(activity);
        }
    }

    private static class SignInCancelListener implements DialogInterface.OnClickListener {
        private final BootSignInActivity activity;

        SignInCancelListener(final BootSignInActivity activity) { this.activity = activity; }

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            dialog.dismiss();
            // Declining the confirmation hides the progress dialog that validateAndSignIn showed.
            activity.hideProgress();
        }
    }

    private static class SendVerifyResponseListener implements SendVerifyRequest.ISendVerifyResponse {
        private final BootSignInActivity activity;

        SendVerifyResponseListener(final BootSignInActivity activity) { this.activity = activity; }

        @Override
        public void onStartService() {
            // The message is switched to the submitting text for the resend request.
            getProgressDialog(activity).setMessage(activity.getString(R.string.process_submitting));
            activity.showProgress();
        }

        /**
         * Errors are handled by ServiceUtil.handleError; onFinally still hides the progress
         * dialog.
         */
        @Override
        public void onError(final ServiceUtil.ErrorObject newError) { ServiceUtil.handleError(newError, activity); }

        @Override
        public void onSuccess() { showVerificationSentDialog(activity); }

        @Override
        public void onFinally() { activity.hideProgress(); }
    }
}

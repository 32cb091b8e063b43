/*
 * Lets a user who is already in a session sign in with an e-mail and password. The button or menu
 * item calls attemptSignIn, which validates the input, saves the e-mail and shows a confirmation
 * dialog; its OK button calls handleLogin, which starts a LoginTask unless one is already running.
 * The task passes its result to onSignInResult, which either moves to HomeActivity or routes
 * server error strings to the matching screen or dialog. loginTask is the shared guard:
 * handleLogin sets it, and it is cleared in the task's onFinally, in onDestroy and when the
 * sign-in progress is cancelled. A finishing task ignores its result if it is no longer the stored
 * task.
 */
package com.cynerix.app.ui.activity;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cynerix.app.R;
import com.cynerix.app.http_request.SendVerifyRequest;
import com.cynerix.app.localcache.database.DbHome;
import com.cynerix.app.localcache.preference.SharedPrefInt;
import com.cynerix.app.localcache.preference.SharedPrefString;
import com.cynerix.app.sdk.BranchLinkUtil;
import com.cynerix.app.sdk.MixPanelUtil;
import com.cynerix.app.sdk.OneSignalUtil;
import com.cynerix.app.service.SignInServiceInSession;
import com.cynerix.app.util.ErrorUtil;
import com.cynerix.app.util.LocStringUtil;
import com.cynerix.app.util.MyUtil;
import com.cynerix.app.util.SafeAsyncTask;
import com.cynerix.app.util.ViewUtil;
import com.cynerix.app.ui.other.ContainerActivity;
import com.cynerix.app.util.ServiceUtil;
import com.belrolio.util.ThemeWidgetUtil;

public class InSessionSignInActivity extends AppCompatActivity {

    private EditText emailField;
    private EditText passwordField;

    /**
     * Non-null while a sign-in is in flight; handleLogin refuses to start another while it is set.
     */
    private SafeAsyncTask<Boolean> loginTask;

    private SignInServiceInSession signInService;
    /**
     * Shown from the start of attemptSignIn until validation fails, the confirmation is cancelled
     * or the login task finishes; the user cannot cancel it.
     */
    private ProgressDialog signInProgress;
    /**
     * Shown while a verification e-mail request runs, with VerifyResponseCallback showing and
     * hiding it.
     */
    private ProgressDialog updateProgress;

    private SendVerifyRequest verifyRequest;

    /**
     * Password from the latest attempt, read by LoginTask when it calls the sign-in service.
     */
    private String password;
    /**
     * Username taken from the cached user info when the login starts, later passed to the sign-in
     * tracking event.
     */
    private String username;

    /**
     * Cancelled and cleared by UpdateCancelListener when the update progress is cancelled.
     */
    public SafeAsyncTask<Boolean> updateStatusTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insession_signin);
        ThemeWidgetUtil.initStatusBarColor(this);
        ThemeWidgetUtil.initAppBarWithTitle(getString(R.string.appbar_sign_in),
                R.id.tabanim_toolbar, this);

        emailField = (EditText) findViewById(R.id.et_email);
        passwordField = (EditText) findViewById(R.id.et_password);

        TextView tv = (TextView) findViewById(R.id.forgot_pwd);
        tv.setOnClickListener(new ForgotPasswordClickListener(this));

        // A single verify request object serves every verification e-mail sent from this screen.
        this.verifyRequest = new SendVerifyRequest(this);

        signInService = new SignInServiceInSession();

        // Dialog
        signInProgress = new ProgressDialog(this);
        signInProgress.setIndeterminate(true);
        signInProgress.setMessage(getString(R.string.process_signing_in));
        signInProgress.setCancelable(false);
        signInProgress.setOnCancelListener(new SignInProgressCancelListener(this));

        this.updateProgress = new ProgressDialog(this);
        this.updateProgress.setIndeterminate(true);
        this.updateProgress.setMessage(getString(R.string.process_updating));
        this.updateProgress.setCancelable(false);
        this.updateProgress.setOnCancelListener(new UpdateCancelListener(this));

        Button signInBtn = (Button) findViewById(R.id.signin_btn);
        signInBtn.setOnClickListener(new SignInClickListener(this));

        // Prefills the e-mail with the value saveEmail stored earlier; a null or empty stored
        // value leaves the field blank.
        String cachedEmail = SharedPrefString.getString(SharedPrefString.StringKey.SIGN_IN_FULLEMAIL,this);
        if (cachedEmail != null && cachedEmail.length() != 0) {
            this.emailField.setText(cachedEmail);
        }

        MixPanelUtil.trackSignInView(this);

    }

    private void attemptSignIn() {
        // The progress is shown before validation, so every early exit below must hide it again.
        this.showProgress();
        // Reset errors.
        this.emailField.setError(null);
        this.passwordField.setError(null);

        // Store values at the time of the login attempt.
        String email = MyUtil.reviseInputText(this.emailField);
        this.password = this.passwordField.getText().toString();

        boolean cancel = false;

        // The checks run in order and only the first failure is reported; for example, a valid
        // e-mail with the password "abc12" passes the empty check but fails the length check
        // because 5 is below 6, while "abc123" passes.
        ErrorUtil.EmailRetObject eRet = ErrorUtil.isValidEmail(email, this);

        if (eRet.bValid == false) {
            MyUtil.showActivityToast(InSessionSignInActivity.this,eRet.errorMsg);
            cancel = true;
        }
        else if (TextUtils.isEmpty(this.password)) {
            MyUtil.showActivityToast(InSessionSignInActivity.this,getString(R.string.auth_error_empty_password));
            cancel = true;
        }
        else if (this.password.length() < 6) {
            MyUtil.showActivityToast(InSessionSignInActivity.this,getString(R.string.auth_error_password_too_short));
            cancel = true;
        }

        if (cancel) {
            this.hideProgress();
        }
        else {
            // Confirm before signing in
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the soft keyboard opened for the e-mail field's window before the dialog
            // appears.
            imm.hideSoftInputFromWindow(emailField.getWindowToken(), 0);
            // The e-mail is saved before the user confirms, so it is kept even if the sign-in is
            // then cancelled.
            this.saveEmail();
            AlertDialog dialogConfirmSignin = new AlertDialog.Builder(InSessionSignInActivity.this).create();
            dialogConfirmSignin.setTitle(getString(R.string.auth_confirm_sign_in_title));
            // The confirmation message quotes the e-mail as returned by MyUtil.reviseInputText.
            dialogConfirmSignin.setMessage(getString(R.string.auth_confirm_sign_in_msg,MyUtil.reviseInputText(emailField)));
            dialogConfirmSignin.setButton(DialogInterface.BUTTON_POSITIVE,getString(R.string.button_ok), new ConfirmSignInListener(InSessionSignInActivity.this));
            dialogConfirmSignin.setButton(DialogInterface.BUTTON_NEGATIVE,getString(R.string.button_cancel), new CancelSignInListener(InSessionSignInActivity.this));
            // Cancelling the dialog, for example with Back, hides the progress that attemptSignIn
            // showed; the Cancel button does the same through CancelSignInListener.
            dialogConfirmSignin.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    InSessionSignInActivity.this.hideProgress();
                }
            });
            dialogConfirmSignin.show();


        }
    }
    public void handleLogin() {
        // Stops a second tap on OK from starting a parallel login while the first is still
        // running.
        if (loginTask != null) {
            return;
        }
        // The e-mail and password are read from the fields again here, not carried over from
        // attemptSignIn.
        String email = MyUtil.reviseInputText(this.emailField);
        this.password = passwordField.getText().toString();

        // Read before the task runs, so the tracking call in onSignInResult uses the username
        // cached when the login began.
        this.username = MyUtil.getUserInfoAll(this).getUserInfo().getProfile().getUsername();

        this.loginTask = new LoginTask(InSessionSignInActivity.this, email);
        this.loginTask.execute();
        return;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sign_in, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Every item is reported as handled, including unknown ids; home just finishes this
        // screen.
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.sign_in_sherlock_btn:
                attemptSignIn();
                break;
        }
        return true;
    }

    public void hideProgress() {
        // The null checks let these be called from onDestroy and from callbacks even if onCreate
        // never created the dialogs.
        if (this.signInProgress != null) {
            this.signInProgress.dismiss();
        }
    }

    protected void showProgress() {
        if (this.signInProgress != null) {
            this.signInProgress.show();
        }
    }
    public void showUpdateProgress() {
        if (this.updateProgress != null) {
            this.updateProgress.show();
        }
    }
    public void hideUpdateProgress() {
        if (this.updateProgress != null) {
            this.updateProgress.dismiss();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Saving on pause keeps the typed e-mail if the activity is later destroyed.
        this.saveEmail();
        return;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling and clearing loginTask means a task that still completes sees that it is no
        // longer current and skips onSignInResult.
        if (this.loginTask != null) {
            this.loginTask.cancel(true);
            this.loginTask = null;
        }
        this.hideProgress();
        this.hideUpdateProgress();
        this.saveEmail();
    }

    private void saveEmail() {
        // Only non-empty text is written, so clearing the field does not erase the stored e-mail;
        // the raw text is stored, not the reviseInputText form.
        if (this.emailField != null && this.emailField.getText().length() != 0) {
            String inputEmail = this.emailField.getText().toString();
            SharedPrefString.setString(SharedPrefString.StringKey.SIGN_IN_FULLEMAIL,inputEmail,this);
        }
    }

    public static void onSignInResult(InSessionSignInActivity thisActivity, final boolean success) {
        if (success) {
            // On success the user id is read from the user info and stored as LAST_KNOWN_USERID.
            final int userId = MyUtil.getUserInfoAll(thisActivity).getUserInfo().getUserId();
            SharedPrefInt.setInt(SharedPrefInt.IntKey.LAST_KNOWN_USERID,userId,thisActivity);

            String inputEmail = MyUtil.reviseInputText(thisActivity.emailField);
            MixPanelUtil.trackSignInEvent(thisActivity,thisActivity.username,inputEmail);

            // Removes the pending sign-up reminder from the local database, because the user is
            // now signed in.
            DbHome.deleteSingleReminder("reminder_signup",thisActivity);

            BranchLinkUtil.initBranchLinksUrl(thisActivity);
            OneSignalUtil.setUserId(MyUtil.getUserIdStr(thisActivity));
            // HomeActivity.startActivity clears the activities above home, and this screen
            // finishes itself.
            HomeActivity.startActivity(thisActivity);
            thisActivity.finish();
        }
        else {
            // On failure, the service's error message acts as a routing key: known codes select a
            // screen or dialog, any other non-blank text is shown as a toast, and a null or blank
            // message falls back to a connection error.
            String message = thisActivity.signInService.getErrorMessage();

            if (message != null && !message.trim().equals("")) {

                // For "412", the device owner's name and e-mail are passed to
                // MultipleAccountActivity as account_name and account_email.
                if (message.equals("412")) {
                    Intent i = new Intent(thisActivity, MultipleAccountActivity.class );
                    i.putExtra("account_name", thisActivity.signInService.getMultipleDeviceOwner() );
                    i.putExtra("account_email", thisActivity.signInService.getMultipleDeviceOwnerEmail() );
                    thisActivity.startActivity(i);
                }

                else if (message.equals("417")) {
                    // Each branch compares the whole string, so "417_ban_dev" and
                    // "417_email_not_verified" never take this plain "417" branch.
                    thisActivity.startActivity(new Intent(thisActivity, SignInLimitActivity.class));
                }
                else if (message.equals("417_ban_dev")) {
                    thisActivity.startActivity(new Intent(thisActivity, BannedDeviceActivity.class));
                }

                else if (message.equals("417_email_not_verified")) {
                    // The dialog offers to send a verification e-mail now or to leave it for
                    // later.
                    AlertDialog verificationDialog = new AlertDialog.Builder(thisActivity).create();
                    verificationDialog.setTitle(thisActivity.getString(R.string.profile_error_email_not_verified_title));
                    verificationDialog.setMessage(thisActivity.getString(R.string.profile_error_email_not_verified_msg, MyUtil.reviseInputText(thisActivity.emailField)));
                    verificationDialog.setButton(DialogInterface.BUTTON_POSITIVE, thisActivity.getString(R.string.button_verify_account), new VerifyAccountListener(thisActivity));
                    verificationDialog.setButton(DialogInterface.BUTTON_NEGATIVE, thisActivity.getString(R.string.button_later), new VerifyLaterListener(thisActivity));
                    verificationDialog.show();
                }
                else if (message.equals("409")) {
                    // Every argument to the critical-update view is null except the activity.
                    ViewUtil.showCriticalUpdate(null,null,null,thisActivity);
                }

                else {
                    MyUtil.showContextToast(message,thisActivity);
                }

            }
            else {
                // A null, empty or whitespace-only message shows the general connection error.
                MyUtil.showContextToast(LocStringUtil.getErrorGeneralConnection(thisActivity),thisActivity);
            }

        }
    }

    /**
     * These accessors serve the nested classes below; setLoginTask returns the task it stored.
     */
    public static SafeAsyncTask getLoginTask(InSessionSignInActivity thisActivity) {
        return thisActivity.loginTask;
    }

    public static SafeAsyncTask setLoginTask(InSessionSignInActivity thisActivity, SafeAsyncTask task) {
        thisActivity.loginTask = task;
        return task;
    }

    public static void triggerSignIn(InSessionSignInActivity thisActivity) {
        thisActivity.attemptSignIn();
    }

    public static String getPassword(InSessionSignInActivity thisActivity) {
        return thisActivity.password;
    }

    public static SignInServiceInSession getSignInService(InSessionSignInActivity thisActivity) {
        return thisActivity.signInService;
    }

    public static EditText getEmailField(InSessionSignInActivity thisActivity) {
        return thisActivity.emailField;
    }

    public static SendVerifyRequest getVerifyRequest(InSessionSignInActivity thisActivity) {
        return thisActivity.verifyRequest;
    }

    public static ProgressDialog getUpdateProgress(InSessionSignInActivity thisActivity) {
        return thisActivity.updateProgress;
    }

    public static SendVerifyRequest.ISendVerifyResponse createVerifyResponse(InSessionSignInActivity thisActivity) {
        return new VerifyResponseCallback(thisActivity);
    }

    /**
     * Shown by VerifyResponseCallback.onSuccess; it quotes the raw text of the e-mail field.
     */
    public static void showVerificationSentDialog(InSessionSignInActivity thisActivity) {
        AlertDialog dialog = new AlertDialog.Builder(thisActivity).create();
        dialog.setMessage(thisActivity.getString(R.string.profile_sucess_verification_email_sent,thisActivity.emailField.getText().toString()));
        dialog.setButton(thisActivity.getString(R.string.button_ok), new VerificationSentOkListener(thisActivity));
        dialog.show();
    }

    private static class ForgotPasswordClickListener implements View.OnClickListener {
        private final InSessionSignInActivity activity;

        ForgotPasswordClickListener(InSessionSignInActivity activity) { this.activity = activity; }

        @Override
        public void onClick(View v) {
            ContainerActivity.startFrag(ContainerActivity.FragType.RESET_PASSWORD, activity);
        }
    }

    private static class VerifyResponseCallback implements SendVerifyRequest.ISendVerifyResponse {
        private final InSessionSignInActivity activity;

        VerifyResponseCallback(InSessionSignInActivity activity) { this.activity = activity; }

        /**
         * The update progress is shown when the request starts and hidden in onFinally whatever
         * the outcome; errors are passed to ServiceUtil.handleError.
         */
        @Override
        public void onStartService() { activity.showUpdateProgress(); }

        @Override
        public void onError(ServiceUtil.ErrorObject newError) { ServiceUtil.handleError(newError, activity); }

        @Override
        public void onSuccess() { showVerificationSentDialog(activity); }

        @Override
        public void onFinally() { activity.hideUpdateProgress(); }
    }

    private static class VerificationSentOkListener implements DialogInterface.OnClickListener {
        VerificationSentOkListener(InSessionSignInActivity activity) { }

        @Override
        public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }
    }

    /** A cancelled sign-in progress drops the running login. */
    private static class SignInProgressCancelListener implements DialogInterface.OnCancelListener {
        private final InSessionSignInActivity activity;

        SignInProgressCancelListener(InSessionSignInActivity activity) { this.activity = activity; }

        @Override
        public void onCancel(DialogInterface dialog) {
            // The task is cancelled with interruption allowed and the field is cleared, so
            // handleLogin can start a new task.
            SafeAsyncTask task = getLoginTask(activity);
            if (task != null) {
                task.cancel(true);
            }
            setLoginTask(activity, null);
        }
    }

    /** A cancelled update progress drops the running status update. */
    private static class UpdateCancelListener implements DialogInterface.OnCancelListener {
        private final InSessionSignInActivity activity;

        UpdateCancelListener(InSessionSignInActivity activity) { this.activity = activity; }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Does nothing when no update task is set.
            if (activity.updateStatusTask != null) {
                activity.updateStatusTask.cancel(true);
                activity.updateStatusTask = null;
            }
        }
    }

    private static class SignInClickListener implements View.OnClickListener {
        private final InSessionSignInActivity activity;

        SignInClickListener(InSessionSignInActivity activity) { this.activity = activity; }

        @Override
        public void onClick(View v) { triggerSignIn(activity); }
    }

    /** Signs in with the e-mail and the saved password; the result goes to onSignInResult. */
    private static class LoginTask extends SafeAsyncTask<Boolean> {
        private final InSessionSignInActivity activity;
        private final String email;

        LoginTask(InSessionSignInActivity activity, String email) {
            this.activity = activity;
            this.email = email;
        }

        @Override
        public Boolean call() throws Exception {
            return getSignInService(activity).signInInSession(activity, email, getPassword(activity));
        }

        @Override
        protected void onSuccess(Boolean success) throws Exception {
            // This identity check drops results from a task that was cancelled or replaced, for
            // example after onDestroy cleared loginTask.
            if (getLoginTask(activity) != this) {
                return;
            }
            onSignInResult(activity, success);
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            if (getLoginTask(activity) != this) {
                return;
            }
            // Any exception from the sign-in call counts as a failed sign-in, so it goes through
            // the same error routing in onSignInResult.
            onSignInResult(activity, false);
        }

        @Override
        protected void onFinally() throws RuntimeException {
            // Runs after either outcome; clearing the field here lets handleLogin start a new
            // login.
            setLoginTask(activity, null);
            activity.hideProgress();
        }
    }

    /** Sends the verification e-mail for the account the server named. */
    private static class VerifyAccountListener implements DialogInterface.OnClickListener {
        private final InSessionSignInActivity activity;

        VerifyAccountListener(InSessionSignInActivity activity) { this.activity = activity; }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // The user id comes from the service's record of the unverified sign-in, and null is
            // passed as the third argument.
            getVerifyRequest(activity).sendVerifyEmail(getSignInService(activity).getUnverifiedSignInUserId(),
                    MyUtil.reviseInputText(getEmailField(activity)), null, createVerifyResponse(activity));
        }
    }

    private static class VerifyLaterListener implements DialogInterface.OnClickListener {
        VerifyLaterListener(InSessionSignInActivity activity) { }

        @Override
        public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }
    }

    private static class ConfirmSignInListener implements DialogInterface.OnClickListener {
        private final InSessionSignInActivity activity;

        ConfirmSignInListener(InSessionSignInActivity activity) { this.activity = activity; }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The dialog closes before the login starts; the sign-in progress stays visible until
            // the task's onFinally hides it.
            dialog.dismiss();
            activity.handleLogin();
        }
    }

    private static class CancelSignInListener implements DialogInterface.OnClickListener {
        private final InSessionSignInActivity activity;

        CancelSignInListener(InSessionSignInActivity activity) { this.activity = activity; }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Hides the progress that attemptSignIn showed, since no login will run.
            activity.hideProgress();
        }
    }
}

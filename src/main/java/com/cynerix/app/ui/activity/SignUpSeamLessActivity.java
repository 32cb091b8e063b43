/*
 * Registers a user who is not yet registered, using email, username and password, and then handles
 * an optional referral. The Next menu item and the sign-up button both validate the form and open
 * a confirmation dialog. Yes sends the form, with the invite name, analytics id, UTM data and
 * stored Branch data, through SignUpRequest. SignUpResponseHandler stores the user and badges and
 * calls onSignUpResult, which shows either an invite result dialog or a dialog asking for a
 * referrer. ReferrerHelper submits that referrer, and ReferrerCallback leaves for home. One
 * progress dialog serves both requests, and the static accessors give the nested listeners access
 * to the private fields.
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
import android.text.Html;
import android.text.TextUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cynerix.app.R;
import com.cynerix.app.http_request.ReferrerHelper;
import com.cynerix.app.http_request.SignUpRequest;
import com.cynerix.app.localcache.database.DbHome;
import com.cynerix.app.model.UserData;
import com.cynerix.app.sdk.BranchLinkUtil;
import com.cynerix.app.sdk.BranchUtil;
import com.cynerix.app.sdk.CrashUtil;
import com.cynerix.app.sdk.MixPanelUtil;
import com.cynerix.app.ui.fragment.HomeFragment;
import com.cynerix.app.util.ErrorUtil;
import com.cynerix.app.util.MyUtil;
import com.cynerix.app.util.ViewUtil;
import com.cynerix.app.localcache.preference.SharedPrefString;
import com.cynerix.app.localcache.preference.SharedPrefUtil;
import com.cynerix.app.model.User;
import com.cynerix.app.model.UserBadge;
import com.cynerix.app.util.ServiceUtil;
import com.cynerix.app.util.UTMUtil;
import com.belrolio.util.ThemeWidgetUtil;
import java.util.ArrayList;

public class SignUpSeamLessActivity extends AppCompatActivity {

    /**
     * Created in onCreate with ReferrerCallback. The referrer dialog's submit button drives it.
     */
    private ReferrerHelper referrerHelper;

    private String referrerName;

    private EditText emailField;

    private EditText passwordField;

    private EditText usernameField;

    private SignUpRequest signUpRequest;

    private ProgressDialog progressDialog;

    /**
     * Read from the return_home extra, default true. Of the launchers, only startActivityReorder
     * sets it. When it is false, Up just finishes this screen instead of starting home.
     */
    private boolean returnHome;

    /**
     * Null until onSignUpResult shows the referrer dialog. ReferrerCallback dismisses it on
     * success when it is set.
     */
    private AlertDialog referrerDialog = null;

    /**
     * Created in the referrer branch of onSignUpResult. ReferrerSubmitListener reads its text.
     */
    private EditText referrerInput = null;


    // ---------------------------------------------------------------------------------------------
    // Static Accessors

    public static AlertDialog setReferrerDialog(SignUpSeamLessActivity context, AlertDialog dialog) {
        context.referrerDialog = dialog;
        return dialog;
    }

    public static EditText getReferrerInput(SignUpSeamLessActivity context) {
        return context.referrerInput;
    }

    public static EditText setReferrerInput(SignUpSeamLessActivity context, EditText input) {
        context.referrerInput = input;
        return input;
    }

    public static String setReferrerName(SignUpSeamLessActivity context, String name) {
        context.referrerName = name;
        return name;
    }

    public static ReferrerHelper getReferrerHelper(SignUpSeamLessActivity context) {
        return context.referrerHelper;
    }

    public static void goHomeFrom(SignUpSeamLessActivity context) {
        context.goHome();
    }

    public static void disableInviteFlowFor(SignUpSeamLessActivity context) {
        context.disableInviteFlow();
    }

    public static EditText getEmailField(SignUpSeamLessActivity context) {
        return context.emailField;
    }

    public static EditText getPasswordField(SignUpSeamLessActivity context) {
        return context.passwordField;
    }

    public static EditText getUsernameField(SignUpSeamLessActivity context) {
        return context.usernameField;
    }

    public static String getInviteNameFor(SignUpSeamLessActivity context) {
        return context.getInviteName();
    }

    public static String getReferrerName(SignUpSeamLessActivity context) {
        return context.referrerName;
    }

    public static SignUpRequest getSignUpRequest(SignUpSeamLessActivity context) {
        return context.signUpRequest;
    }

    public static AlertDialog getReferrerDialog(SignUpSeamLessActivity context) {
        return context.referrerDialog;
    }


    // ---------------------------------------------------------------------------------------------
    // On Create / Resume

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_seamless);

        ThemeWidgetUtil.initStatusBarColor(this);
        ThemeWidgetUtil.initAppBarWithTitle(getString(R.string.appbar_sign_up),
                R.id.tabanim_toolbar, this);

        // Launches that pass no extra get true, so Up leads home.
        returnHome = getIntent().getBooleanExtra("return_home", true);

        signUpRequest = new SignUpRequest();
        // The helper holds its callback from the start, so a referrer submitted after sign-up
        // reports back through ReferrerCallback.
        referrerHelper = new ReferrerHelper(this, new ReferrerCallback(this));

        MixPanelUtil.trackSignUpView(this);

        initialize();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Dismisses any progress dialog still showing when the screen returns. hideProgress does
        // nothing while progressDialog is null.
        hideProgress();
    }


    // ---------------------------------------------------------------------------------------------
    // View Init

    public void initialize() {
        getViewElements();
        setValidAuthenticationText();

        Button btnSignUp = (Button) findViewById(R.id.signup_btn);
        btnSignUp.setOnClickListener(new SignUpClickListener(this));

        // Not cancelable, so a running request blocks the screen until a handler's onFinally hides
        // the dialog.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

    }

    private void getViewElements() {
        emailField = (EditText) findViewById(R.id.et_email);
        usernameField = (EditText) findViewById(R.id.et_username);
        passwordField = (EditText) findViewById(R.id.et_password);
        // The watcher warns while the user types. validateInputs applies the same character rule
        // again at submit time.
        usernameField.addTextChangedListener(new UsernameTextWatcher(this));
    }

    private void setValidAuthenticationText() {

        TextView termsService = (TextView) findViewById(R.id.tv_terms);
        ViewUtil.initClickTOS(termsService, this);

        TextView privacyPolicy = (TextView) findViewById(R.id.tv_privacy);
        ViewUtil.initClickPrivacy(privacyPolicy, this);

    }


    // ---------------------------------------------------------------------------------------------
    // Interaction Logic

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.sign_up, menu);

        return true;
    }

    /**
     * Checks run in order and stop at the first failure, which gets one toast. The order is: a
     * valid email; a non-empty username of letters, digits, '_' or '-'; a username of at most 15
     * chars; then a non-empty password of at least 6 chars. Example: the username "ann.b" fails
     * the character check at '.', so its length and the password are never checked.
     */
    public boolean validateInputs() {
        boolean badInput = false;
        // Email and username go through MyUtil.reviseInputText, while the password text is taken
        // as typed.
        String email = MyUtil.reviseInputText(emailField);
        referrerName = passwordField.getText().toString();
        String username = MyUtil.reviseInputText(usernameField);

        ErrorUtil.EmailRetObject emailRet = ErrorUtil.isValidEmail(email, this);
        if (!emailRet.bValid) {
            MyUtil.showActivityToast(this, emailRet.errorMsg);
            badInput = true;
        }
        else if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(username)) {

            boolean invalidCharInString = false;
            // The loop keeps scanning after a bad character, but one is enough to reject.
            // Character.isLetterOrDigit also accepts letters and digits outside ASCII.
            for (int i = 0; i < username.length(); i++) {
                if (!Character.isLetterOrDigit(username.charAt(i)) &&
                        !Character.toString(username.charAt(i)).equals("_") &&
                        !Character.toString(username.charAt(i)).equals("-")) {
                    invalidCharInString = true;
                }
            }
            if (invalidCharInString) {
                MyUtil.showActivityToast(this, getString(
                        R.string.auth_error_username_restrictions));
                badInput = true;
            }

        }
        else {
            MyUtil.showActivityToast(this, getString(R.string.auth_error_empty_username));
            badInput = true;
        }

        // This block is reached only when the email and the username characters passed, so
        // username is non-empty here.
        if (!badInput) {
            // Length counts UTF-16 chars: a 15-char name passes and a 16-char name is rejected.
            if (username.length() > 15) {
                MyUtil.showActivityToast(this, getString(R.string.auth_error_username_char_limit));
                badInput = true;
            }
            else if (TextUtils.isEmpty(referrerName)) {
                MyUtil.showActivityToast(this, getString(R.string.auth_error_empty_password));
                badInput = true;
            }
            else if (referrerName.length() < 6) {
                MyUtil.showActivityToast(this, getString(R.string.auth_error_password_too_short));
                badInput = true;
            }
        }

        return !badInput;
    }

    public void showConfirmDialog() {

        String email = MyUtil.reviseInputText(emailField);
        String username = MyUtil.reviseInputText(usernameField);

        // The message is built as HTML, so Html.fromHtml below shows the username and email in
        // bold and turns <br> into line breaks.
        String alertMessage = "" + "<br>" +
                getString(R.string.auth_confirm_sign_up_top) + "<br><br>" +
                "<b>" + username + "</b>" + "<br>" +
                "<b>" + email + "</b>" + "<br><br>" +
                getString(R.string.auth_confirm_sign_up_middle) + "<br><br>" +
                getString(R.string.auth_confirm_sign_up_bottom) + "<br>";

        TextView alertView = new TextView(this);
        alertView.setText(Html.fromHtml(alertMessage));
        alertView.setTextColor(getResources().getColor(R.color.text_black_primary));
        alertView.setGravity(Gravity.CENTER_HORIZONTAL);
        // setPadding takes pixels, not dp.
        alertView.setPadding(46, 16, 46, 32);

        // The request starts only from ConfirmYesListener. Cancel just dismisses the dialog, and
        // the form stays filled.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setView(alertView)
                .setPositiveButton(getString(R.string.button_yes), new ConfirmYesListener(this))
                .setNegativeButton(getString(R.string.button_cancel), new ConfirmCancelListener(this))
                .create();
        alertDialog.show();

    }

    public void handleNext() {
        if (validateInputs()) {
            InputMethodManager imm = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard before the dialog opens. The window token from emailField is
            // shared by every field on this screen.
            imm.hideSoftInputFromWindow(emailField.getWindowToken(), 0);

            showConfirmDialog();
        }
    }

    /**
     * Used after every sign-up outcome, and by Up when returnHome is true. finish removes the
     * sign-up screen, so Back from home does not return to it.
     */
    private void goHome() {
        // The static home fetch time is zeroed before home starts.
        HomeFragment.sFetchTS_Home = 0;
        HomeActivity.startActivity(this);
        finish();
    }

    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Both progress helpers ignore calls made before initialize has created the dialog.
     */
    public void showProgress(String text) {
        if (progressDialog != null) {
            progressDialog.setMessage(text);
            progressDialog.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up clears any pending invite flow before leaving, whichever exit it then takes.
        if (id == android.R.id.home) {
            disableInviteFlow();
            if (returnHome) {
                goHome();
            }
            else {
                finish();
            }
        }
        else if (id == R.id.sign_up_next) {
            handleNext();
        }

        // Returns true for every item, so no item reaches the superclass handler.
        return true;
    }

    private void disableInviteFlow() {
        // Disables the flow only when BranchUtil reports an active invite flow.
        if (BranchUtil.getBranchLinkIsInviteFlow(this)) {
            BranchUtil.disableInviteFlow(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    // ---------------------------------------------------------------------------------------------
    // Create Response Handlers

    public static SignUpRequest.ISignUpResponse createSignUpResponse(
            SignUpSeamLessActivity context) {
        return new SignUpResponseHandler(context);
    }


    // ---------------------------------------------------------------------------------------------
    // Create Listeners & Handlers

    public static void onSignUpResult(SignUpSeamLessActivity context,
                                      String userId, boolean inviteFlow, String errorMsg) {

        // Runs after every successful sign-up, before the branches. It removes the sign-up
        // reminder and sends the user data, already stored by SignUpResponseHandler, to analytics.
        DbHome.deleteSingleReminder("reminder_signup", context);

        UserData userData = MyUtil.getUserInfoAll(context);
        MixPanelUtil.setBothPropertiesSignUp(userData, userId, context);

        // There are three outcomes: the invite was applied (errorMsg null); the invite failed
        // (errorMsg non-null, possibly empty); or there was no invite, in which case the user is
        // asked for a referrer code.
        if (inviteFlow) {
            if (errorMsg == null) {
                MixPanelUtil.setOnceReferrer(context.getInviteName(), context);
                DbHome.deleteSingleReminder("reminder_enterreferrer", context);

                AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.setCancelable(false);
                alertDialog.setTitle(context.getString(R.string.auth_signup_success_title));
                String inviteName = context.getInviteName();
                // Here the format arguments are points, then name, while the error branch passes
                // name, then points. Each order must match its own string resource.
                alertDialog.setMessage(context.getString(R.string.auth_signup_success_msg_branch,
                        context.getInvitePoints(), inviteName));
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(
                        R.string.button_ok), new SuccessOkListener(context, alertDialog));
                alertDialog.show();

            }
            else {
                context.getSharedPreferences("appkarma_shared_prefs", 0);
                String inviteName = context.getInviteName();
                String logMsg = "Referral error" + "\n" + "Referrer: " + inviteName +
                        "\n" + "Error: " + errorMsg;
                // A toast with the referrer and the server error appears alongside the dialog.
                MyUtil.showContextToast(logMsg, context);
                AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                // Cancelable, unlike the other two dialogs. Cancelling it skips ErrorOkListener,
                // so the invite flow stays enabled and the user stays on this screen.
                alertDialog.setCancelable(true);
                alertDialog.setTitle(context.getString(R.string.auth_signup_success_title));
                String alertMsg = context.getString(R.string.auth_signup_success_msg_branch_error,
                        inviteName, context.getInvitePoints());
                alertDialog.setMessage(alertMsg);
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.button_ok),
                        new ErrorOkListener(context, alertDialog));
                alertDialog.show();
            }
        }
        else {
            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setCancelable(false);
            alertDialog.setTitle(context.getString(R.string.invite_enter_referrer_title));
            alertDialog.setMessage(context.getString(R.string.invite_enter_referrer_later));
            DialogPadding dialogPadding = new DialogPadding();

            // Measure the default message padding with a throwaway dialog
            AlertDialog tmpDialog = new AlertDialog.Builder(context).create();
            tmpDialog.setMessage("");
            // show() must run before findViewById can find android.R.id.message. The dialog is
            // dismissed as soon as the padding has been read.
            tmpDialog.show();
            TextView textView = (TextView) tmpDialog.findViewById(android.R.id.message);
            // Example: a message padding of 60 px gives the input 55 px on that side.
            dialogPadding.paddingLeft = textView.getPaddingLeft() - 5;
            dialogPadding.paddingRight = textView.getPaddingRight() - 5;
            tmpDialog.dismiss();

            // The EditText is kept on the activity so ReferrerSubmitListener can read it later.
            context.referrerInput = new EditText(context);
            context.referrerInput.setHint(context.getString(R.string.invite_placeholder_enter_referrer));
            alertDialog.setView(context.referrerInput,
                    dialogPadding.paddingLeft, 20, dialogPadding.paddingRight, 0);
            // Both buttons are registered with null listeners and wired after show(), because
            // getButton returns them only once the dialog is shown. A View click listener replaces
            // the dialog's own dismiss-on-click, so Submit keeps the dialog open until
            // ReferrerCallback dismisses it.
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    context.getString(R.string.button_submit), (DialogInterface.OnClickListener) null);
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    context.getString(R.string.button_skip), (DialogInterface.OnClickListener) null);
            alertDialog.show();
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setOnClickListener(new ReferrerSubmitListener(context));
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setOnClickListener(new ReferrerSkipListener(context, alertDialog));
            context.referrerDialog = alertDialog;
        }

        // Runs for all three outcomes, after the dialog has been shown.
        BranchLinkUtil.initBranchLinksUrl(context);
    }


    // ---------------------------------------------------------------------------------------------
    // Helpers & Utils

    private String getInviteName() {
        // Null unless an invite flow is active. SignUpResponseHandler uses that null to decide
        // whether the sign-up came through an invite.
        String ret = null;
        boolean valid = BranchUtil.getBranchLinkIsInviteFlow(this);
        if (valid) {
            ret = BranchUtil.getBranchLinkInviteName(this);
        }
        return ret;
    }

    private int getInvitePoints() {
        // 300 is used only when no invite flow is active; within a flow, BranchUtil's value is
        // used instead.
        int ret = 300;
        boolean valid = BranchUtil.getBranchLinkIsInviteFlow(this);
        if (valid) {
            ret = BranchUtil.getBranchLinkInvitePoints(this);
        }
        return ret;
    }


    // ---------------------------------------------------------------------------------------------
    // Launcher

    public static void startActivity(Activity prevActivity) {
        // All three launchers refuse when the user is already registered, and log an exception
        // through CrashUtil instead of opening the screen.
        if (!MyUtil.checkUserIsRegistered(prevActivity)) {
            Intent intent = new Intent(prevActivity, SignUpSeamLessActivity.class);
            prevActivity.startActivity(intent);
        }
        else {
            CrashUtil.log(new Exception("Trying to launch signup when user is already registered. (regular)"));
        }
    }

    public static void startActivityReorder(Activity prevActivity, boolean returnHome) {
        if (!MyUtil.checkUserIsRegistered(prevActivity)) {
            Intent signUp = new Intent(prevActivity, SignUpSeamLessActivity.class);
            signUp.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            signUp.putExtra("return_home", returnHome);
            prevActivity.startActivity(signUp);
        }
        else {
            CrashUtil.log(new Exception("Trying to launch signup when user is already registered. (front)"));
        }
    }

    /**
     * CLEAR_TASK with NEW_TASK empties the task first, so sign-up becomes the only activity. With
     * the default returnHome, Up then starts home.
     */
    public static void startActivityNewTask(Activity prevActivity) {
        if (!MyUtil.checkUserIsRegistered(prevActivity)) {
            Intent signUp = new Intent(prevActivity, SignUpSeamLessActivity.class);
            signUp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            signUp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            prevActivity.startActivity(signUp);
        }
        else {
            CrashUtil.log(new Exception("(new task) Trying to launch signup when user is already registered."));
        }
    }


    // ---------------------------------------------------------------------------------------------
    // Memory Management

    private static final class DialogPadding {
        /**
         * Left and right paddings in pixels, measured from the throwaway dialog in onSignUpResult.
         */
        int paddingRight;
        int paddingLeft;
    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps a showing progress dialog from outliving the activity's window.
        hideProgress();
        super.onDestroy();
    }

    // ---------------------------------------------------------------------------------------------
    // Listeners & Handlers

    private static class ConfirmCancelListener implements DialogInterface.OnClickListener {
        ConfirmCancelListener(SignUpSeamLessActivity context) { }

        @Override
        public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }
    }

    /** Confirmed: the form goes to the server with the invite, UTM and Branch data. */
    private static class ConfirmYesListener implements DialogInterface.OnClickListener {
        private final SignUpSeamLessActivity context;

        ConfirmYesListener(SignUpSeamLessActivity context) { this.context = context; }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // The id of the user already stored on the device is sent with the form. The password
            // is sent as typed, and the email and username after reviseInputText.
            int userId = MyUtil.getUserInfoAll(context).getUserInfo().getUserId();
            getSignUpRequest(context).beginSignUp(userId,
                    MyUtil.reviseInputText(getEmailField(context)),
                    MyUtil.reviseInputText(getUsernameField(context)),
                    getPasswordField(context).getText().toString(),
                    getInviteNameFor(context),
                    MixPanelUtil.getDistinctId(context),
                    UTMUtil.getUTMInfo(context),
                    SharedPrefString.getString(SharedPrefString.StringKey.BRANCH_RAW_DATA, context),
                    createSignUpResponse(context), context);
        }
    }

    /** The invite could not be applied: the account is made, so home. */
    private static class ErrorOkListener implements DialogInterface.OnClickListener {
        private final SignUpSeamLessActivity context;
        private final AlertDialog dialog;

        ErrorOkListener(SignUpSeamLessActivity context, AlertDialog dialog) {
            this.context = context;
            this.dialog = dialog;
        }

        @Override
        public void onClick(DialogInterface d, int which) {
            // Closes the result dialog, clears the invite flow, then leaves through goHome, which
            // finishes this screen.
            dialog.dismiss();
            disableInviteFlowFor(context);
            goHomeFrom(context);
        }
    }

    /** The invite was applied: home, as after an error. */
    private static class SuccessOkListener extends ErrorOkListener {
        /**
         * Adds no behavior of its own to ErrorOkListener.
         */
        SuccessOkListener(SignUpSeamLessActivity context, AlertDialog dialog) {
            super(context, dialog);
        }
    }

    /** The referrer entered after sign-up: saved, the reminder goes, then home. */
    private static class ReferrerCallback implements ReferrerHelper.IReferrerResponse {
        private final SignUpSeamLessActivity context;

        ReferrerCallback(SignUpSeamLessActivity context) { this.context = context; }

        @Override
        public void onStartService() { context.showProgress(context.getString(R.string.process_submitting)); }

        @Override
        public void onError(ServiceUtil.ErrorObject err) { ServiceUtil.handleError(err, context); }

        @Override
        public void onSuccess() {
            // The name is the value ReferrerSubmitListener stored just before it sent the request.
            MixPanelUtil.setOnceReferrer(getReferrerName(context), context);
            DbHome.deleteSingleReminder("reminder_enterreferrer", context);
            // The null check covers a success arriving when the referrer dialog was never created.
            if (getReferrerDialog(context) != null) {
                getReferrerDialog(context).dismiss();
            }
            goHomeFrom(context);
        }

        @Override
        public void onFinally() { context.hideProgress(); }
    }

    private static class ReferrerSkipListener implements View.OnClickListener {
        private final SignUpSeamLessActivity context;
        private final AlertDialog dialog;

        ReferrerSkipListener(SignUpSeamLessActivity context, AlertDialog dialog) {
            this.context = context;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // Skip leaves the invite flow as it is and does not remove the referrer reminder.
            dialog.dismiss();
            goHomeFrom(context);
        }
    }

    /** Sends the code typed in the referrer dialog; the dialog stays open until it is accepted. */
    private static class ReferrerSubmitListener implements View.OnClickListener {
        private final SignUpSeamLessActivity context;

        ReferrerSubmitListener(SignUpSeamLessActivity context) { this.context = context; }

        @Override
        public void onClick(View v) {
            User user = MyUtil.getUserInfoAll(context).getUserInfo();
            // setReferrerName returns the value it stores, so the name later sent to analytics is
            // the same one sent in this request.
            String referrer = setReferrerName(context, MyUtil.reviseInputText(getReferrerInput(context)));
            // Errors go through ServiceUtil.handleError and leave the dialog open for another try.
            // The username comes from the user data stored after sign-up.
            getReferrerHelper(context).initStartTask(user.getUserId(), user.getProfile().getUsername(), referrer);
        }
    }

    private static class SignUpClickListener implements View.OnClickListener {
        private final SignUpSeamLessActivity context;

        SignUpClickListener(SignUpSeamLessActivity context) { this.context = context; }

        @Override
        public void onClick(View v) { context.handleNext(); }
    }

    /**
     * Stores the registered user and badges; an invite flow reports whether the invite was
     * applied (autoInvite), with the server's message when it was not.
     */
    private static class SignUpResponseHandler implements SignUpRequest.ISignUpResponse {
        private final SignUpSeamLessActivity context;

        SignUpResponseHandler(SignUpSeamLessActivity context) { this.context = context; }

        @Override
        public void onStartService() { context.showProgress(context.getString(R.string.process_submitting)); }

        @Override
        public void onError(ServiceUtil.ErrorObject newError) { ServiceUtil.handleError(newError, context); }

        @Override
        public void onSuccess(User mUser, ArrayList<UserBadge> mUserBadges, boolean autoInvite, String autoInviteMsg) {
            // The user is stored before onSignUpResult runs, because that method reads it back
            // through MyUtil.getUserInfoAll for analytics.
            ServiceUtil.initUserInfo2(mUser, context);
            // A null badge list leaves the stored badges unchanged.
            if (mUserBadges != null) {
                SharedPrefUtil.saveBadgeList(context, mUserBadges);
            }
            // Whether this was an invite is decided by the invite name BranchUtil holds now, not
            // by autoInvite.
            boolean inviteFlow = getInviteNameFor(context) != null;
            // Example: autoInvite false with a null message gives "", which onSignUpResult still
            // treats as an error. autoInvite true gives null whatever the message.
            String errorMsg = autoInvite ? null : (autoInviteMsg != null ? autoInviteMsg : "");
            onSignUpResult(context, Integer.toString(mUser.getUserId()), inviteFlow, errorMsg);
        }

        @Override
        public void onFinally() { context.hideProgress(); }
    }

    /** Warns as soon as a character a username can't hold is typed; validateInputs still decides. */
    private static class UsernameTextWatcher implements TextWatcher {
        private final SignUpSeamLessActivity context;

        UsernameTextWatcher(SignUpSeamLessActivity context) { this.context = context; }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only the inserted range from start to start+count is checked. A paste therefore
            // shows one toast at its first bad character, and a deletion (count 0) checks nothing.
            for (int i = start; i < start + count; i++) {
                char c = s.charAt(i);
                if (!Character.isLetterOrDigit(c) && c != '_' && c != '-') {
                    MyUtil.showActivityToast(context, context.getString(R.string.auth_error_username_restrictions));
                    break;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}

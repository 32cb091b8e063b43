/*
 * Shows a sign-in screen that reads an email and password, checks them locally and sends them
 * through SignInRequest, in a flow set by a sign-in type passed as an intent extra.
 * startActivityReorder stores the caller's callbacks in static fields and launches the screen;
 * onCreate reads the type and wires the form, and the sign-in button runs attemptSignIn. On
 * success the response either offers to send a verification email, when a client user id comes
 * back, or saves the user JSON, reports to Mixpanel, calls the matching static callback and
 * finishes. Both requests show a loader while they run and an error dialog on failure.
 */
package com.belrolio.ui.other;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.belrolio.R;
import com.belrolio.core.LibResource;
import com.belrolio.http_request.SendVerifyRequest;
import com.belrolio.http_request.SignInRequest;
import com.belrolio.localcache.DbBonusPage;
import com.belrolio.localcache.LibSharedPrefJson;
import com.belrolio.model.UserLibInfo;
import com.belrolio.sdk.MixpanelUtil;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.KeyboardUtil;
import com.belrolio.util.LibUtil;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.ResourceUtil;
import com.belrolio.util.ThemeWidgetUtil;
import com.belrolio.util.ToastUtil;
import com.belrolio.util.ValidateUtil;
import com.belrolio.utils_dialog.DialogUtil;
import com.belrolio.utils_dialog.ErrorDialogUtil;
import com.belrolio.utils_dialog.LoaderDialogUtil;

/**
 * Keeps the form fields, request objects and sign-in type as instance state that onCreate,
 * attemptSignIn and the response listeners all share.
 */
public class SignInActivity extends AppCompatActivity {
    public interface IResponseBootup{
        void onLogInCompletedBootup();
    }
    public interface IResponseInsession{
        void onLogInCompletedInsession();
    }

    /**
     * Static, so they are shared by every instance; each startActivityReorder call overwrites
     * both, and either may be null.
     */
    public static IResponseBootup bootupCallback;
    public static IResponseInsession insessionCallback;
    /**
     * Assigned in onCreate. The success handlers read the email field again at the time they run,
     * not the value that was sent.
     */
    public EditText mEmailView,mPasswordView;
    public SendVerifyRequest mSendVerifyRequest;
    /**
     * Builds a new listener for each verify request. The loader is shown on start and hidden in
     * onFinally, and a success message appears in a one-button dialog that only dismisses.
     */
    public final SendVerifyRequest.IRequestResponse createVerifyResponse()
    {
        return new SendVerifyRequest.IRequestResponse() {
            @Override
            public void onStartService() {
                LoaderDialogUtil.showLoader(SignInActivity.this);
            }

            @Override
            public void onFinally() {
                LoaderDialogUtil.hideLoader();
            }

            @Override
            public void onSuccess(SendVerifyRequest.ResponseInfo responseInfoSuccess) {
                DialogUtil.showGenericAlertDialog1(null, responseInfoSuccess.successMsg, SignInActivity.this, new DialogUtil.IDialogResponse() {
                    @Override
                    public void onClickRsponse(AlertDialog alertDialog, DialogUtil.ResponseType responseType) {
                        alertDialog.dismiss();
                    }
                });
            }

            @Override
            public void onError(ErrorParseUtil.ErrorObject errorObj) {
                ErrorDialogUtil.showErrorDialog2(errorObj,SignInActivity.this);
            }
        };
    }

    public SignInRequest mSignInRequest;
    /**
     * Set in onCreate and replaced in onNewIntent; attemptSignIn and the success handler branch on
     * it.
     */
    public SignInRequest.SignInType mSignInType;
    /**
     * For INSESSION, mixpanelUsername is copied from the stored user before the request, because a
     * successful sign-in then overwrites that stored user.
     */
    public String mixpanelUsername,password;
    /**
     * Builds a new sign-in listener for each attempt, with the same loader and error handling as
     * the verify listener.
     */
    public final SignInRequest.IRequestResponse createSignInResponse()
    {
        return new SignInRequest.IRequestResponse() {
            @Override
            public void onStartService() {
                LoaderDialogUtil.showLoader(SignInActivity.this);
            }

            @Override
            public void onFinally() {
                LoaderDialogUtil.hideLoader();
            }
            @Override
            public void onSuccess(SignInRequest.ResponseInfo responseInfoSuccess) {
               final Activity activity=SignInActivity.this;
                // A non-null signInClientUserId takes the verification path: nothing is saved and
                // the screen stays open. The positive button sends a verify email for that id, and
                // the other button only dismisses.
                if(responseInfoSuccess.signInClientUserId!=null)
                {
                    DialogUtil.showGenericAlertDialog2(responseInfoSuccess.dialogTitle,
                            responseInfoSuccess.dialogMsg,
                            LocStringUtil.getLocString(R.string.button_verify_account, activity),
                            LocStringUtil.getLocString(R.string.button_later, activity), activity, new DialogUtil.IDialogResponse() {
                                @Override
                                public void onClickRsponse(AlertDialog alertDialog, DialogUtil.ResponseType responseType) {
                                    if (responseType == DialogUtil.ResponseType.POSITIVE) {
                                        alertDialog.dismiss();
                                        final String EMAIL_VERIFY = LibUtil.reviseInputText(mEmailView);
                                        mSendVerifyRequest.sendVerifyEmail(responseInfoSuccess.signInClientUserId, EMAIL_VERIFY,
                                                activity, createVerifyResponse());
                                    }
                                    else {
                                        alertDialog.dismiss();
                                    }
                                }
                            });
                }
                else{
                    // The new user JSON is saved first and then read back with getUserInfo, so
                    // Mixpanel gets the parsed stored user.
                    LibSharedPrefJson.saveUserJsonInfo(responseInfoSuccess.userJsonInfo, activity);
                    final String EMAIL_NORMALIZED = LibUtil.reviseInputText(mEmailView);
                    final UserLibInfo userLibInfo = LibSharedPrefJson.getUserInfo(activity);
                    // BOOTUP passes "N/A" as the earlier username. INSESSION passes the username
                    // captured in attemptSignIn and also deletes the "bdg_register" reminder.
                    if (mSignInType == SignInRequest.SignInType.BOOTUP) {
                        MixpanelUtil.identifyIdAndPeople(userLibInfo, activity);
                        MixpanelUtil.trackSignInEvent(userLibInfo, "N/A", EMAIL_NORMALIZED, activity);
                        // The caller, when set, is notified before this screen finishes.
                        if (bootupCallback != null)
                            bootupCallback.onLogInCompletedBootup();
                        closeScreen();
                    } else if (mSignInType == SignInRequest.SignInType.INSESSION) {
                        MixpanelUtil.identifyIdAndPeople(userLibInfo, activity);
                        MixpanelUtil.trackSignInEvent(userLibInfo, mixpanelUsername, EMAIL_NORMALIZED, activity);
                        DbBonusPage.deleteSingleReminder("bdg_register");
                        if (insessionCallback != null)
                            insessionCallback.onLogInCompletedInsession();
                        closeScreen();
                    } else {
                        // Reached only when mSignInType is neither BOOTUP nor INSESSION.
                        throw new RuntimeException("uknown signin type");
                    }
                }
            }

            @Override
            public void onError(ErrorParseUtil.ErrorObject errorObj) {
                ErrorDialogUtil.showErrorDialog2(errorObj,SignInActivity.this);
            }
        };
    }

    /**
     * Checks run in order: email validity, then empty password, then a length under 6. The first
     * failure shows a toast and stops, so "abc12" (5 characters) gets the too-short toast and no
     * request is sent.
     */
    public final void attemptSignIn() {
        // Reset errors.
        mEmailView.setError(null);
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        String email = LibUtil.reviseInputText(mEmailView);
        password = mPasswordView.getText().toString();
        // The keyboard is hidden on every attempt, whether or not validation passes.
        KeyboardUtil.hideKeyboard1(SignInActivity.this);
        final ValidateUtil.ValidateInfo validEmailInfo = ValidateUtil.validateEmail(email, SignInActivity.this);
        if(!validEmailInfo.bValid) {
            ToastUtil.showToast(validEmailInfo.errorMsg, SignInActivity.this);
        }
        else if (TextUtils.isEmpty(password)) {
            ToastUtil.showToast(LocStringUtil.getLocString(R.string.auth_error_empty_password,SignInActivity.this),SignInActivity.this);
        } else if (password.length() < 6) {
            ToastUtil.showToast(LocStringUtil.getLocString(R.string.auth_error_password_too_short, SignInActivity.this),SignInActivity.this);
        }
        else{
            password=mPasswordView.getText().toString();
            // Both branches send the same email and password and differ only in the type passed
            // and in capturing the earlier username.
            if(mSignInType==SignInRequest.SignInType.BOOTUP)
            {
                mSignInRequest.signIn(SignInRequest.SignInType.BOOTUP,email,password,createSignInResponse(), SignInActivity.this);
            }
            else if(mSignInType== SignInRequest.SignInType.INSESSION)
            {
                // Reads the user stored before this sign-in; the success handler later passes this
                // name to trackSignInEvent.
                final UserLibInfo userLibInfo = LibSharedPrefJson.getUserInfo(this);
                mixpanelUsername = userLibInfo.mixpanelUsername;
                mSignInRequest.signIn(SignInRequest.SignInType.INSESSION,email,password,createSignInResponse(), SignInActivity.this);
            }
            else{
                throw new RuntimeException("uknown signin type");
            }
        }
    }

    /**
     * Shared exit used by the back button, the app bar action and both successful sign-in paths.
     */
    public final void closeScreen()
    {
        KeyboardUtil.hideKeyboard1(SignInActivity.this);
        finish();
    }

    @Override
    public void onBackPressed() {
       closeScreen();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and every view below are looked up by resource name at runtime through
        // ResourceUtil instead of by generated ids.
        setContentView(ResourceUtil.getLayoutIdFromString("onboard_activity_sign_in", SignInActivity.this));
        final View view = findViewById(android.R.id.content);

        ThemeWidgetUtil.initStatusBarColor(SignInActivity.this);
        // The extra holds an enum constant name written with name() in startActivityReorder, and
        // Enum.valueOf needs that exact name.
        final String mSignInTypeString= getIntent().getStringExtra("sign_in_type");
         mSignInType= SignInRequest.SignInType.valueOf(mSignInTypeString);
        if(mSignInType==null)
        {
            throw new RuntimeException("uknown signin type");
        }
        ThemeWidgetUtil.initAppBarDefault(
                (AppBarLayout)ResourceUtil.getViewByString("appbar_default",view, SignInActivity.this),
                LocStringUtil.getLocString(R.string.appbar_sign_in,SignInActivity.this),
                new ThemeWidgetUtil.IAppBarResponse() {
                    @Override
                    public void onAppBarResponse() {
                        closeScreen();
                    }
                }, SignInActivity.this);

        // The top description is a localized format string filled with the app's display name.
        final String upperLimitText= LocStringUtil.getLocStringArgs(R.string.auth_sign_in_desc_consonant,
                SignInActivity.this, LibResource.getAppDisplayName(SignInActivity.this));
        ((TextView)ResourceUtil.getViewByString("sign_in_top_desc",view, SignInActivity.this)).setText(upperLimitText);

        // Set up the login form.
        final TextInputLayout emailContainer=(TextInputLayout)ResourceUtil.getViewByString("et_email_container",view, SignInActivity.this);
        emailContainer.setHint(LocStringUtil.getLocString(R.string.profile_email,SignInActivity.this));
        // Both fields use the id "text_edit_id", but each lookup is scoped to its own container,
        // so each one finds its own EditText.
        mEmailView=(EditText) ResourceUtil.getViewByString("text_edit_id",emailContainer, SignInActivity.this);

        final TextInputLayout mPasswordContainer=(TextInputLayout)ResourceUtil.getViewByString("et_password_container",view, SignInActivity.this);
        mPasswordContainer.setHint(LocStringUtil.getLocString(R.string.profile_password,SignInActivity.this));
        mPasswordView=(EditText) ResourceUtil.getViewByString("text_edit_id",mPasswordContainer, SignInActivity.this);
        // The password variation combined with the text class makes the field mask the characters
        // typed.
        mPasswordView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|
                InputType.TYPE_CLASS_TEXT);
        final Activity activity=SignInActivity.this;
        ((TextView) ResourceUtil.getViewByString("forgot_pwd", view, SignInActivity.this)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The forgot-password link opens ContainerLibActivity on its reset-password
                // fragment.
                ContainerLibActivity.startFrag(ContainerLibActivity.FragType.RESET_PASSWORD,(AppCompatActivity) activity);
            }
        });

        // Both request objects are created before the button listener is attached, so
        // attemptSignIn can use them.
        mSendVerifyRequest =new SendVerifyRequest();
        mSignInRequest=new SignInRequest();
        Button mEmailSignInButton = (Button)ResourceUtil.getViewByString("signin_btn",view, SignInActivity.this);
        mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Gives a keyboard-tap haptic on each press before validation runs.
                view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                attemptSignIn();
            }
        });


        // Records the screen view each time onCreate runs.
        MixpanelUtil.trackSignInView(SignInActivity.this);
    }

    /**
     * The static callbacks are set before launch and read in onSuccess; they are null if the
     * process was recreated, and the screen then only closes. With FLAG_ACTIVITY_REORDER_TO_FRONT
     * a running instance is brought forward, and onNewIntent gives it the new sign-in type.
     */
    public static void startActivityReorder(final SignInRequest.SignInType mSignInType, Activity activity, final IResponseBootup iResponseBootup, final IResponseInsession iResponseInsession)
    {
        // These assignments replace any callbacks left by an earlier launch.
        bootupCallback=iResponseBootup;
        insessionCallback=iResponseInsession;
        Intent intent = new Intent(activity, SignInActivity.class);
        // With this flag an existing instance is moved to the front, so its form keeps what was
        // typed and onNewIntent receives the new type.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("sign_in_type",mSignInType.name());
        activity.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent; only the sign-in type is
        // updated, and the form fields stay as they were.
        setIntent(intent);
        mSignInType = SignInRequest.SignInType.valueOf(intent.getStringExtra("sign_in_type"));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

/*
 * Runs the sign-up screen: it collects an email and a username, checks them locally, asks for
 * confirmation in a dialog, then sends the sign-up request. On success it saves the returned user
 * info and either shows an auto-invite dialog or asks for a referrer code before finishing.
 * Results reach the caller only through the static IResponse stored by startActivityReorder. The
 * back, app bar and post-sign-up paths finish the activity before calling it. The sign-up page
 * info is fetched on every resume, kept in a static field and used to prefill the two fields,
 * while each request shows the loader in onStartService and hides it in onFinally.
 */
package com.belrolio.ui.other;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.belrolio.R;
import com.belrolio.http_request.ReferrerSetRequest;
import com.belrolio.http_request.SignInRequest;
import com.belrolio.http_request.SignUpPageRequest;
import com.belrolio.http_request.SignUpRequest;
import com.belrolio.localcache.DbBonusPage;
import com.belrolio.localcache.LibSharedPrefJson;
import com.belrolio.localcache.LibSharedPrefString;
import com.belrolio.model.UserLibInfo;
import com.belrolio.sdk.AdjustUtil;
import com.belrolio.sdk.MixpanelUtil;
import com.belrolio.util.CrashlyticsLogUtil;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.InviteFlowUtil;
import com.belrolio.util.KeyboardUtil;
import com.belrolio.util.LibUtil;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.ResourceUtil;
import com.belrolio.util.TextViewUtil;
import com.belrolio.util.ThemeWidgetUtil;
import com.belrolio.util.ToastUtil;
import com.belrolio.util.ValidateUtil;
import com.belrolio.utils_dialog.DialogUtil;
import com.belrolio.utils_dialog.EnterReferrerDialogUtil;
import com.belrolio.utils_dialog.ErrorDialogUtil;
import com.belrolio.utils_dialog.LoaderDialogUtil;
import com.belrolio.utils_dialog.SignUpConfirmDialogUtil;

public class SignUpActivity extends AppCompatActivity
{
	/**
	 * Created in onCreate and reused for every confirmed attempt; each attempt gets a fresh
	 * response handler from createSignUpResponse.
	 */
	public SignUpRequest signUpRequest;
	/**
	 * Used only from the enter-referrer dialog, which appears after a sign-up succeeds without
	 * auto-invite.
	 */
	public ReferrerSetRequest referrerSetRequest;

	//ui-widgets
	public EditText emailEditText;
	public EditText usernameEditText;
	/**
	 * Set when the user submits a referrer code, so the referrer success handler can dismiss that
	 * dialog; reset to null on success or skip.
	 */
	public AlertDialog referrerDialog = null;
    /**
     * Static, so it is shared by all instances and is overwritten by each successful page fetch.
     */
    public static SignUpPageRequest.ResponseInfo signUpPageInfo = null;

	public static SignUpPageRequest.ResponseInfo getSignUpPageInfo()
	{
		return signUpPageInfo;
	}

	/**
	 * Returns the value just stored so the call can be chained, as loadSignUpPage does.
	 */
	public static SignUpPageRequest.ResponseInfo setSignUpPageInfo(SignUpPageRequest.ResponseInfo info)
	{
		signUpPageInfo = info;
		return signUpPageInfo;
	}

	/**
	 * onSignInCompleted fires when the user signs in through the link instead, navigateToHome when
	 * the sign-up flow ends, and onGoBack on back or app bar.
	 */
	public interface IResponse
	{
		void onSignInCompleted();
		void navigateToHome();
		void onGoBack();
	}

	//pass response via static, if necessary.
	public static IResponse signUpResponse;
	public static IResponse getResponseCallback()
	{
		return signUpResponse;
	}
	
	/**
	 * Does nothing when the stored user is already registered, and then the old callback is kept.
	 * REORDER_TO_FRONT brings an existing instance forward instead of stacking a new one.
	 */
	public static void startActivityReorder(Context context, IResponse signUPResponseIn)
	{
		if(!LibSharedPrefJson.getUserInfo(context).isRegistered)
		{
			signUpResponse = signUPResponseIn;
			
			Intent intent = new Intent(context, SignUpActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			context.startActivity(intent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutIdFromString("onboard_activity_sign_up", this));

		View rootView = findViewById(android.R.id.content);

		//#4-init widget (appbar)
		ThemeWidgetUtil.initStatusBarColor(this);

		AppBarLayout appBarLayout = ResourceUtil.getViewByString("appbar_default", rootView, this);
		ThemeWidgetUtil.initAppBarDefault(appBarLayout,
				LocStringUtil.getLocString(R.string.appbar_sign_up, this),
				new ThemeWidgetUtil.IAppBarResponse() {
					@Override
					public void onAppBarResponse() {
						AppCompatActivity activity = SignUpActivity.this;
						// Only the app bar path clears the invite flow; the system back handler
						// below finishes without clearing it.
						disableInviteFlow();
						activity.finish();
						if(getResponseCallback() != null)
							getResponseCallback().onGoBack();
						else {
							// Fallback logging when callback/response is not ready
							Log.e("SignUpActivity", "SIGNUP_APPBAR_NO_RESPONSE: Cannot call onGoBack - Response not ready | " +
								"File: SignUpActivity.java | " +
								"Method: onAppBarResponse | " +
								CrashlyticsLogUtil.getUserInfoForLogging(activity) + " | " +
								"Impact: App bar back handled but no callback executed | " +
								"Device: " + Build.MODEL + " API:" + Build.VERSION.SDK_INT);
						}
					}
				}, this);	
        
        //override android behaviour for onBackPressed
        final AppCompatActivity activity = this;
        // Enabled from the start, so it replaces the default back behaviour for the activity's
        // whole life.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
				activity.finish();
				if(getResponseCallback() != null)
					getResponseCallback().onGoBack();
				else {
					// Fallback logging when callback/response is not ready
					Log.e("SignUpActivity", "SIGNUP_BACK_NO_RESPONSE: Cannot call onGoBack - Response not ready | " +
						"File: SignUpActivity.java | " +
						"Method: handleOnBackPressed | " +
						CrashlyticsLogUtil.getUserInfoForLogging(activity) + " | " +
						"Impact: Back press handled but no callback executed | " +
						"Device: " + Build.MODEL + " API:" + Build.VERSION.SDK_INT);
				}
            }
        });

		//#2-init request-pojo
		signUpRequest = new SignUpRequest();
		referrerSetRequest = new ReferrerSetRequest();

		// Sent once per creation, not on each resume.
		MixpanelUtil.trackSignUpView(LibSharedPrefJson.getUserInfo(this), this);

		//#3-init common-ui-widgets + logic
		initialize(rootView);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The page is fetched again on every resume, not only on create. A successful fetch with
		// prefill values fills the fields only while both are still empty.
		handleOnResume();
	}

	public void handleOnResume()
	{
        // #1-load page status async
        loadSignUpPage();
    }

    private void loadSignUpPage()
    {
        final AppCompatActivity activity = this;
        // The stored attribution raw data and the invite-flow flag go along with the page request.
        String branchDataStr = LibSharedPrefString.getPrefString(LibSharedPrefString.StringKey.BRANCH_RAW_DATA, this);
		String adjustRawDataStr = AdjustUtil.getAdjustRawDataStr(this);
		boolean isInviteFlowFromBranch = InviteFlowUtil.getBranchLinkIsInviteFlow(this);
		new SignUpPageRequest().fetchPageSignUp(branchDataStr, adjustRawDataStr, isInviteFlowFromBranch, activity, new SignUpPageRequest.IRequestResponse()
        {
            @Override
            public void onStartService()
            {
                LoaderDialogUtil.showLoader(activity);
            }
            
            @Override
            public void onFinally()
            {
                LoaderDialogUtil.hideLoader();
            }
            
            @Override
            public void onSuccess(SignUpPageRequest.ResponseInfo info)
            {
				//Save Info
                SignUpActivity.this.setSignUpPageInfo(info);
                // The info is stored statically first and then applied; because applyPrefillInfo
                // writes only into two empty fields, a fetch on a later resume does not overwrite
                // anything the user typed.
                applyPrefillInfo(SignUpActivity.this.getSignUpPageInfo());
            }

            @Override
            public void onError(ErrorParseUtil.ErrorObject errorObject)
            {
                // On failure only the error dialog appears; the fields and the stored page info
                // stay as they were.
                ErrorDialogUtil.showErrorDialog2(errorObject, activity);
            }
        });
    }

	public void initialize(View rootView)
	{
		AppCompatActivity activity = this;
		
		//1- wordings
		TextView topDescTextView = ResourceUtil.getViewByString("sign_up_top_desc", rootView, this);
		// The literal "+50" is the format argument of the subtitle; the sign-up button uses the
		// same value.
		topDescTextView.setText(LocStringUtil.getLocStringArgs(R.string.auth_sign_up_subtitle, this,
				"+50"));

        // 2- gen fields
		TextInputLayout emailContainerView = ResourceUtil.getViewByString("et_email_container", rootView, this);
		emailContainerView.setHint(LocStringUtil.getLocString(R.string.profile_email, this));
		emailEditText = ResourceUtil.getViewByString("text_edit_id", emailContainerView, this);
		
		// username field with container
		TextInputLayout usernameContainerView = ResourceUtil.getViewByString("et_username_container", rootView, this);
		usernameContainerView.setHint(LocStringUtil.getLocString(R.string.profile_username, this));
		usernameEditText = ResourceUtil.getViewByString("text_edit_id", usernameContainerView, this);
		// The watcher only warns with a toast and never removes characters; validateInputs makes
		// the final check.
		usernameEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Not implemented
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only the newly inserted range is checked, e.g. pasting "ab!" at index 3 checks
				// indexes 3 to 5 and warns at "!". The break limits each change to one toast.
				// Letters and digits of any script, "_" and "-" pass.
				for(int i = start ; i < start+count ; i++)
				{
					System.out.println(s.charAt(i));
					System.out.println(Character.isLetterOrDigit(s.charAt(i)));
					if(!Character.isLetterOrDigit(s.charAt(i)) && !Character.toString(s.charAt(i)).equals("_") 
					&& !Character.toString(s.charAt(i)).equals("-"))
					{
						ToastUtil.showToast(LocStringUtil.getLocString(R.string.auth_error_username_restrictions,activity),activity);
						break;
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Not implemented
			}
		});

		//3- hyperlinks
		TextView agreementTextView = ResourceUtil.getViewByString("agreement", rootView, this);
		TextViewUtil.formatForHyperLink(agreementTextView, this);

		//4-buttons
        Button signUpButton = ResourceUtil.getViewByString("signup_btn", rootView, this);
        signUpButton.setText(LocStringUtil.getLocStringArgs(R.string.button_sign_up_pts, this, "+50"));
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                KeyboardUtil.hideKeyboard1(activity);
                // The keyboard is hidden first, and the confirm dialog appears only when every
                // local check passes.
                if (validateInputs()) {
                    showConfirmDialog();
                }
            }
        });

		TextView alreadyHasAccTextView = ResourceUtil.getViewByString("sign_up_sign_in_link", rootView, this);
		alreadyHasAccTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// Opens sign-in in-session and forwards its completion to this screen's stored
				// callback; this activity is not finished here.
				SignInActivity.startActivityReorder(
					SignInRequest.SignInType.INSESSION,
					activity,
					null,
					new SignInActivity.IResponseInsession() {
						@Override
						public void onLogInCompletedInsession() {
							//follow user flow of Log In Completed
							if(SignUpActivity.getResponseCallback() != null)
								SignUpActivity.getResponseCallback().onSignInCompleted();
						}
					});
				}
        });
	}
	
	public void showConfirmDialog() 
	{ 
		// These values are only shown in the confirm dialog; the confirm handler reads the fields
		// again when the user confirms.
		String email = LibUtil.reviseInputText(this.emailEditText);
        String username = LibUtil.reviseInputText(this.usernameEditText);
		SignUpConfirmDialogUtil.IDialogResponse confirmResponse = new SignUpConfirmDialogUtil.IDialogResponse() 
        {
            @Override
            public void onClickRsponse(boolean confirmed)
            {
				if(confirmed) 
				{
					// Execute signup logic here
					AppCompatActivity activity = SignUpActivity.this;
					String email = LibUtil.reviseInputText(SignUpActivity.this.emailEditText);
					String username = LibUtil.reviseInputText(SignUpActivity.this.usernameEditText);

					// save branchDataStr and pass
					String branchDataStr = LibSharedPrefString.getPrefString(LibSharedPrefString.StringKey.BRANCH_RAW_DATA, activity);
					String adjustRawDataStr = AdjustUtil.getAdjustRawDataStr(activity);
					// Stored attribution data is read at confirm time and sent with the
					// credentials.
					signUpRequest.beginSignUp(email, username, branchDataStr, adjustRawDataStr, SignUpActivity.this.createSignUpResponse(), activity);
				}
            }
        };
        SignUpConfirmDialogUtil.showSignUpConfirm(username, email, confirmResponse, this);
	}

	/**
	 * Checks run in order: email, empty username, allowed characters, then length. Only the first
	 * failure shows a toast and returns false, e.g. "a b" stops at the space, and a 16-letter name
	 * passes the character check but fails the length check.
	 */
	public boolean validateInputs()
	{
		String email = LibUtil.reviseInputText(emailEditText);
		String username = LibUtil.reviseInputText(usernameEditText);
		ValidateUtil.ValidateInfo info = ValidateUtil.validateEmail(email, this);
		boolean error = false;
		if(!info.bValid)
		{
			ToastUtil.showToast(info.errorMsg, this);
			error = true;
		}
		else if(TextUtils.isEmpty(username))
		{
			ToastUtil.showToast(LocStringUtil.getLocString(R.string.auth_error_empty_username, this), this);
			error = true;
		}
		else
		{
			for(int i = 0 ; i < username.length() ; i++)
			{
				if(!Character.isLetterOrDigit(username.charAt(i))
					&& !Character.toString(username.charAt(i)).equals("_")
					&& !Character.toString(username.charAt(i)).equals("-"))
				{
					ToastUtil.showToast(LocStringUtil.getLocString(R.string.auth_error_username_restrictions,this),this);
					error = true;
					break;
				}
			}
		}

		if(!error)
		{
			// More than 15 chars is rejected, so 15 passes and 16 fails; length counts Java chars.
			if(username.length() > 15)
			{
				ToastUtil.showToast(LocStringUtil.getLocString(R.string.auth_error_username_char_limit, this), this);
					error = true;
			}
		}
		return !error;
	}
	
	public final ReferrerSetRequest.IRequestResponse createReferrerResponse()
	{
		return new ReferrerSetRequest.IRequestResponse()
		{
			@Override
			public void onStartService()
			{
				LoaderDialogUtil.showLoader(SignUpActivity.this);
			}

			@Override
			public void onFinally()
			{
				LoaderDialogUtil.hideLoader();
			}

			@Override
			public void onSuccess(ReferrerSetRequest.ResponseInfo info)
			{
				//1-save userInfo locally
				AppCompatActivity activity = SignUpActivity.this;
				// Replaces the stored user info with the server's copy before the screen closes.
				LibSharedPrefJson.saveUserJsonInfo(info.userJsonInfo, activity);

				// referrerDialog was set in onEnterReferrer before this request was sent, so it is
				// not null here.
				referrerDialog.dismiss();
				referrerDialog = null;
				activity.finish();
				if(SignUpActivity.getResponseCallback() != null)
					SignUpActivity.getResponseCallback().navigateToHome();
			}

			@Override
			public void onError(ErrorParseUtil.ErrorObject errorObject)
			{
				// The referrer dialog stays open on error, so another code can be entered.
				ErrorDialogUtil.showErrorDialog2(errorObject, SignUpActivity.this);
			}
		};
	}

	public final SignUpRequest.IRequestResponse createSignUpResponse()
	{
		return new SignUpRequest.IRequestResponse()
		{
			@Override
			public void onStartService()
			{
				LoaderDialogUtil.showLoader(SignUpActivity.this);
			}

			@Override
			public void onFinally()
			{
				LoaderDialogUtil.hideLoader();
			}

			@Override
			public void onSuccess(SignUpRequest.ResponseInfo info)
			{
				AppCompatActivity activity = SignUpActivity.this;
                // The user info is saved before identifyIdAndPeople because that call reads it
                // back from storage.
                LibSharedPrefJson.saveUserJsonInfo(info.userJsonInfo, activity);

				//trim email
				LibUtil.reviseInputText(emailEditText);
				
				MixpanelUtil.identifyIdAndPeople(LibSharedPrefJson.getUserInfo(activity), activity);

				//delete local "register" badge from local DB (may or may not be inside DB)
				DbBonusPage.deleteSingleReminder("bdg_register");

				// With auto-invite there is no referrer step. If the dialog title or message is
				// missing, the flow skips the dialog and goes home at once. Both auto-invite
				// branches clear the invite flow; the referrer path does not.
				if(info.bAutoInvite)
				{
					if(info.autoInviteDialogTitle == null || info.autoInviteDialogMsg == null)
					{
						disableInviteFlow();
						activity.finish();
						if(SignUpActivity.getResponseCallback() != null)
							SignUpActivity.getResponseCallback().navigateToHome();
						return;
					}
					String dialogTitle = info.autoInviteDialogTitle;
					String dialogMsg = info.autoInviteDialogMsg;
					// Any button response ends the flow the same way: clear the invite flow,
					// dismiss, finish, go home.
					DialogUtil.IDialogResponse dialogResponse = new DialogUtil.IDialogResponse()
					{
						@Override
						public void onClickRsponse(AlertDialog alertDialog, DialogUtil.ResponseType responseType)
						{
							//1-invite-flow->done
							disableInviteFlow();
							alertDialog.dismiss();
							activity.finish();
							if(SignUpActivity.getResponseCallback() != null)
								SignUpActivity.getResponseCallback().navigateToHome();
						}
					};
					DialogUtil.showGenericAlertDialog1(dialogTitle, dialogMsg, activity, dialogResponse);
				}
				else
				{
					//goto enter-referrer-dialog
					launchEnterReferrer();
				}
			}

			@Override
			public void onError(ErrorParseUtil.ErrorObject errorObject)
			{
				ErrorDialogUtil.showErrorDialog2(errorObject, SignUpActivity.this);
			}
		};
	}

	/**
	 * Clears the invite flag only when it is currently set.
	 */
	public final void disableInviteFlow()
	{
		if(InviteFlowUtil.getBranchLinkIsInviteFlow(this))
		{
			InviteFlowUtil.disableInviteFlow(this);
		}
	}
	
	public final void applyPrefillInfo(SignUpPageRequest.ResponseInfo info)
	{
		// Prefill needs both server values and both fields empty, e.g. if only the email was
		// typed, neither field is filled.
		if(info != null && info.prefillEmail != null && info.prefillUsername != null
				&& TextUtils.isEmpty(emailEditText.getText()) && TextUtils.isEmpty(usernameEditText.getText()))
		{
			emailEditText.setText(info.prefillEmail);
			usernameEditText.setText(info.prefillUsername);
		}
	}
	
	public final void launchEnterReferrer()
	{
		AppCompatActivity activity = this;
		EnterReferrerDialogUtil.EnterReferrerResponse responseCallback = new EnterReferrerDialogUtil.EnterReferrerResponse()
		{
			@Override
			public void onEnterReferrer(AlertDialog alertDialog, EditText editText)
			{
				// Stored before the request so createReferrerResponse can dismiss this dialog on
				// success.
				referrerDialog = alertDialog;
				KeyboardUtil.hideKeyboard2(editText, activity);
				
				UserLibInfo userInfo = LibSharedPrefJson.getUserInfo(SignUpActivity.this);
				String enteredCode = LibUtil.reviseInputText(editText);
				// The user's own referrer code from storage is passed in along with the entered
				// code.
				ValidateUtil.ValidateInfo validationInfo = ValidateUtil.validateReferrerCode(enteredCode, userInfo.myReferrerCode, activity);
				if(validationInfo.bValid)
				{
					//referralCode-REQ-service
					referrerSetRequest.setReferrer(enteredCode, activity, createReferrerResponse());
				}
				else
				{
					//DO NOT close yet.
					ToastUtil.showToast(validationInfo.errorMsg, activity);
				}
			}

			@Override
			public void onSkip(AlertDialog alertDialog, EditText editText)
			{
				//@NOTE-done-dialog
				KeyboardUtil.hideKeyboard1(activity);
				// Skipping ends the flow without a referrer: dismiss, clear the reference, finish,
				// go home.
				alertDialog.dismiss();
				referrerDialog = null;
				activity.finish();
				if(SignUpActivity.getResponseCallback() != null)
					SignUpActivity.getResponseCallback().navigateToHome();
			}
		};
		EnterReferrerDialogUtil.showEnterReferrer(responseCallback, this);
	}
}

/*
 * Builds an onboarding screen that takes an email address and asks for a password-reset email for
 * it. onCreateView creates one PasswordResetEmailRequest in resetRequest, which every tap reuses.
 * It also sets the app bar title, with a back action that finishes the activity, and wires the
 * submit button. On each tap the listener gives haptic feedback, hides the keyboard, reads the
 * field through LibUtil.reviseInputText and validates the result with ValidateUtil. An invalid
 * address shows the validator's message and stops; a valid one is sent with callbacks from
 * createRequestResponse that show a loader, toast the success message or open an error dialog.
 */
package com.belrolio.ui.other;

import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.belrolio.R;
import com.belrolio.http_request.PasswordResetEmailRequest;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.KeyboardUtil;
import com.belrolio.util.LibUtil;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.ResourceUtil;
import com.belrolio.util.ThemeWidgetUtil;
import com.belrolio.util.ToastUtil;
import com.belrolio.util.ValidateUtil;
import com.belrolio.utils_dialog.ErrorDialogUtil;
import com.belrolio.utils_dialog.LoaderDialogUtil;

public class PasswordResetFragment extends Fragment
{
    /**
     * The text is read from this field on each tap rather than kept in a separate string field.
     */
    private EditText emailEdit;
    /**
     * Created each time the view is created and shared by every submit tap on that view.
     */
    private PasswordResetEmailRequest resetRequest;

    /**
     * Initialises the default app bar with the given title; pressing its action finishes the host
     * activity.
     */
    private static void setupAppBar(String title, final AppCompatActivity activity)
    {
        ThemeWidgetUtil.initAppBarDefault((AppBarLayout) activity.findViewById(R.id.appbar_default), title, new ThemeWidgetUtil.IAppBarResponse() {
            @Override
            public void onAppBarResponse()
            {
                activity.finish();
            }
        }, activity);
    }
    /**
     * Called on each tap, so the activity captured here is the host at tap time. onError instead
     * calls getActivity() only when the error arrives.
     */
    private PasswordResetEmailRequest.IRequestResponse createRequestResponse()
    {
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        return new PasswordResetEmailRequest.IRequestResponse() {
            @Override
            public void onStartService()
            {
                LoaderDialogUtil.showLoader(activity);
            }
            @Override
            public void onSuccess(PasswordResetEmailRequest.ResponseInfo responseInfo)
            {
                ToastUtil.showToast(responseInfo.successMsg, activity);
            }
            @Override
            public void onError(ErrorParseUtil.ErrorObject errorObj)
            {
                ErrorDialogUtil.showErrorDialog2(errorObj, getActivity());
            }
            @Override
            public void onFinally()
            {
                LoaderDialogUtil.hideLoader();
            }
        };
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        resetRequest = new PasswordResetEmailRequest();
        View v = inflater.inflate(ResourceUtil.getLayoutIdFromString("onboard_fragment_password_reset", activity), container, false);

        // actionbar
        String title = LocStringUtil.getLocString(R.string.appbar_password_reset,activity);
        setupAppBar(title, activity);

        TextInputLayout inputContainer = (TextInputLayout) ResourceUtil.getViewByString("user_email_container", v, activity);
        inputContainer.setHint(LocStringUtil.getLocString(R.string.profile_email, activity));
        // The input is looked up inside its container, because text_edit_id is the name of the
        // child EditText within the container.
        emailEdit = (EditText) ResourceUtil.getViewByString("text_edit_id", inputContainer,activity);

        ResourceUtil.getViewByString("reset_pwd_submit_btn", v,activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                KeyboardUtil.hideKeyboard2(emailEdit,activity);
                // This local shadows the activity captured in onCreateView and fetches the current
                // host again when the tap happens.
                final AppCompatActivity activity = (AppCompatActivity) getActivity();
               String email = LibUtil.reviseInputText(emailEdit);
                //Validate inputs
                ValidateUtil.ValidateInfo validateInfo = ValidateUtil.validateEmail(email, activity);
                // On failure the toast shows errorMsg supplied by the validator, and no request is
                // sent.
                if(validateInfo.bValid == false)
                {
                    ToastUtil.showToast(validateInfo.errorMsg, activity);
                    return;
                }
                // Note the argument order: email, then activity, then the freshly built callbacks.
                resetRequest.sendResetPassword(email, activity,createRequestResponse());
            }
        });
        return v;
    }
}

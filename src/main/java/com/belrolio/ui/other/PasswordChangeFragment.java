/*
 * Builds a settings screen where the user types a new password twice and submits it. onCreateView
 * inflates a layout looked up by name and sets the app bar title, with a back action that finishes
 * the host activity. It also masks both input fields. The save button's listener copies the two
 * fields into newPassword and retypePassword, then runs its checks in order and stops at the first
 * failure with a toast and a focus change. Only when every check passes does it hand the new
 * password to a PasswordChangeRequest, whose callbacks from createRequestResponse drive a loader,
 * a toast and an error dialog.
 */
package com.belrolio.ui.other;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.belrolio.R;
import com.belrolio.http_request.PasswordChangeRequest;
import com.belrolio.localcache.LibSharedPrefJson;
import com.belrolio.sdk.MixpanelUtil;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.KeyboardUtil;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.ResourceUtil;
import com.belrolio.util.ThemeWidgetUtil;
import com.belrolio.util.ToastUtil;
import com.belrolio.utils_dialog.ErrorDialogUtil;
import com.belrolio.utils_dialog.LoaderDialogUtil;

public class PasswordChangeFragment extends Fragment
{
    /**
     * Bound in onCreateView from the two TextInputLayout containers; the click listener reads them
     * again on every press.
     */
    private EditText newPasswordEdit, retypePasswordEdit;
    /**
     * Snapshots of the field text taken on each click; they fall back to empty strings when a
     * field or its text is null, so the later equals and length calls never see null.
     */
    private String newPassword, retypePassword;

    /**
     * Initialises the default app bar found in the activity's layout with the given title; its
     * response callback finishes the activity, closing this screen.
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
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The cast requires the host to be an AppCompatActivity; the click listener and the
        // request callbacks below capture this reference.
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The layout is resolved by resource name at runtime rather than through an R.layout
        // constant.
        View v = inflater.inflate(ResourceUtil.getLayoutIdFromString("settings_fragment_change_password", activity), container, false);

        // actionbar
        String title = LocStringUtil.getLocString(R.string.settings_change_password, activity);
        setupAppBar(title, activity);

        // text fields
        TextInputLayout inputContainer = (TextInputLayout) ResourceUtil.getViewByString("update_pwd_new_password1_container", v, activity);
        inputContainer.setHint(LocStringUtil.getLocString(R.string.settings_new_password, activity));
        // Both containers hold a child with the same name text_edit_id, so each lookup is scoped
        // to its own container rather than the whole view.
        newPasswordEdit = (EditText) ResourceUtil.getViewByString("text_edit_id", inputContainer, activity);
        newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        inputContainer = (TextInputLayout) ResourceUtil.getViewByString("update_pwd_new_password2_container", v, activity);
        inputContainer.setHint(LocStringUtil.getLocString(R.string.settings_retype_password, activity));
        retypePasswordEdit = (EditText) ResourceUtil.getViewByString("text_edit_id", inputContainer, activity);
        retypePasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        newPasswordEdit.setTypeface(Typeface.DEFAULT);
        // The password input type together with this transformation method makes the field show
        // masked characters instead of the typed text.
        newPasswordEdit.setTransformationMethod(new PasswordTransformationMethod());//mask password
        retypePasswordEdit.setTypeface(Typeface.DEFAULT);
        retypePasswordEdit.setTransformationMethod(new PasswordTransformationMethod());//mask password

        // button
        ResourceUtil.getViewByString("change_password_save_btn", v, activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The keyboard is hidden before any check, so it is dismissed even when validation
                // fails.
                KeyboardUtil.hideKeyboard1(activity);
                if(newPasswordEdit != null && newPasswordEdit.getText() != null)
                    newPassword = newPasswordEdit.getText().toString();
                else  newPassword = "";
                if(retypePasswordEdit != null && retypePasswordEdit.getText() != null)
                    retypePassword = retypePasswordEdit.getText().toString();
                else retypePassword = "";

                // Each check returns early with its own message. For example, with new "abc" and
                // retype "abcd", both fields are non-empty, but "abc" has length 3, which is below
                // 4, so the too-short message appears before any mismatch is reported.
                if(newPassword.equals(""))
                {
                    String s = LocStringUtil.getLocString(R.string.auth_error_empty_password, activity);
                    ToastUtil.showToast(s, getActivity());
                    newPasswordEdit.requestFocus();
                    return;
                }
                if(retypePassword.equals(""))
                {
                    String s = LocStringUtil.getLocString(R.string.auth_error_empty_password, activity);
                    ToastUtil.showToast(s, getActivity());
                    retypePasswordEdit.requestFocus();
                    return;
                }

                // The minimum length is four characters: "abcd" passes, while "abc" is rejected.
                if(newPassword.length() < 4)
                {
                    String s = LocStringUtil.getLocString(R.string.auth_error_password_too_short, activity);
                    ToastUtil.showToast(s, getActivity());
                    newPasswordEdit.requestFocus();
                    return;
                }

                // On a mismatch, focus moves to the first field rather than the retype field.
                if(!newPassword.equals(retypePassword))
                {
                    String s = LocStringUtil.getLocString(R.string.settings_error_password_mismatch, activity);
                    ToastUtil.showToast(s, getActivity());
                    newPasswordEdit.requestFocus();
                    return;
                }
                if(newPassword.length() < 4)
                {
                    String s = LocStringUtil.getLocString(R.string.auth_error_password_too_short, activity);
                    ToastUtil.showToast(s, getActivity());
                    newPasswordEdit.requestFocus();
                    return;
                }
                KeyboardUtil.hideKeyboard1(activity);
                // A new request object is created on every tap, with response handlers bound to
                // this activity by createRequestResponse.
                PasswordChangeRequest passwordChangeRequest = new PasswordChangeRequest();
                passwordChangeRequest.setPassword(newPassword, createRequestResponse(activity),activity);
            }
        });
        return v;
    }
    /**
     * Returns the request callbacks. A loader is shown in onStartService and hidden in onFinally.
     * Success records an analytics event with the cached user info and toasts the response's
     * success message, while errors open an error dialog. Nothing here closes the screen after
     * success.
     */
    private PasswordChangeRequest.IRequestResponse createRequestResponse(final Activity activity)
    {
        return new PasswordChangeRequest.IRequestResponse() {
            @Override
            public void onStartService()
            {
                LoaderDialogUtil.showLoader(activity);
            }
            @Override
            public void onSuccess(final PasswordChangeRequest.ResponseInfo responseInfo)
            {
                MixpanelUtil.trackPasswordUpdate(LibSharedPrefJson.getUserInfo(activity), activity);
                ToastUtil.showToast(responseInfo.successMsg, activity);
            }
            @Override
            public void onError(ErrorParseUtil.ErrorObject errorObj)
            {
                ErrorDialogUtil.showErrorDialog2(errorObj, activity);
            }
            @Override
            public void onFinally()
            {
                LoaderDialogUtil.hideLoader();
            }
        };
    }
}

/*
 * Shows an editable email field prefilled with the cached user email, and a save button that sends
 * the new address to the server. On a click, the listener reads and revises the input and checks
 * it with ValidateUtil. It hides the keyboard, then either starts an EmailChangeRequest or shows
 * the validation message as a toast. The request callback shows a loader while the request runs,
 * hides it in onFinally, and ends with an error dialog or a success toast. The app bar's back
 * action closes the whole host activity.
 */
package com.belrolio.ui.other;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.belrolio.R;
import com.belrolio.http_request.EmailChangeRequest;
import com.belrolio.localcache.GlobalVar;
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

public class EmailChangeFragment extends Fragment {

    /**
     * Read by the save listener at click time, so it always reflects the user's latest edit rather
     * than the prefilled value.
     */
    public EditText emailEditText;

    public EmailChangeFragment(){
    }

    /**
     * The app bar lives in the host activity's layout, not the fragment's, and its callback
     * finishes that activity, so leaving through the app bar closes the entire screen.
     */
    private static void initAppBar(String pageTitle, final AppCompatActivity parent){
        AppBarLayout appBarLayout = (AppBarLayout) parent.findViewById(R.id.appbar_default);
        ThemeWidgetUtil.IAppBarResponse appBarResponse = new ThemeWidgetUtil.IAppBarResponse() {
            @Override
            public void onAppBarResponse() {
                parent.finish();
            }
        };
        ThemeWidgetUtil.initAppBarDefault(appBarLayout, pageTitle, appBarResponse,parent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be an AppCompatActivity; any other host type throws ClassCastException on
        // this cast.
        final AppCompatActivity parent = (AppCompatActivity) getActivity();

        View view = inflater.inflate(ResourceUtil.getLayoutIdFromString("settings_fragment_change_email", parent), container, false);
        initAppBar(LocStringUtil.getLocString(R.string.settings_email_edit_title, parent), parent);


        TextInputLayout emailContainerInputLayout = (TextInputLayout) ResourceUtil.getViewByString("et_email_container", view,parent);
        emailContainerInputLayout.setHint(LocStringUtil.getLocString(R.string.profile_email, parent));

        // The EditText is looked up inside the input layout rather than the whole fragment view.
        emailEditText = (EditText) ResourceUtil.getViewByString("text_edit_id", emailContainerInputLayout, parent);

        // When no email is cached, the field starts as an empty string.
        String email = GlobalVar.sUserEmail!=null ? GlobalVar.sUserEmail : "";
        emailEditText.setText(email);

        /* save btn */
        View saveBtnView = ResourceUtil.getViewByString("update_email_save_btn", view, parent);
        saveBtnView.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                // The revised text is used for both validation and the request, so the server
                // receives exactly the string that passed validation.
                String inputEmail = LibUtil.reviseInputText(emailEditText);
                ValidateUtil.ValidateInfo validateInfo = ValidateUtil.validateEmail(inputEmail, parent);

                // The keyboard is hidden in both branches, before the toast or the request loader
                // appears.
                KeyboardUtil.hideKeyboard1(parent);

                if (validateInfo.bValid)
                {

                    EmailChangeRequest emailChangeRequest = new EmailChangeRequest();

                    emailChangeRequest.changeEmail(inputEmail, getRequestResponse(parent), parent);

                } else{

                    ToastUtil.showToast(validateInfo.errorMsg, parent);
                }

            }
        });

        return view;
    }


    /**
     * The loader is shown with the Activity passed in, while the error and success paths look up
     * getActivity() when the request completes.
     */
    public final EmailChangeRequest.IRequestResponse getRequestResponse(final Activity A){

        EmailChangeRequest.IRequestResponse requestResponse = new EmailChangeRequest.IRequestResponse() {
            @Override
            public void onStartService() {
                LoaderDialogUtil.showLoader(A);
            }

            @Override
            public void onFinally() {
                LoaderDialogUtil.hideLoader();
            }

            @Override
            public void onError(ErrorParseUtil.ErrorObject errorObject) {
                ErrorDialogUtil.showErrorDialog2(errorObject, getActivity());
            }

            @Override
            public void onSuccess(EmailChangeRequest.ResponseInfo responseInfo) {

                AppCompatActivity parent = (AppCompatActivity) getActivity();
                ToastUtil.showToast(responseInfo.successMsg, parent);

            }
        };

        return requestResponse;

    }


}

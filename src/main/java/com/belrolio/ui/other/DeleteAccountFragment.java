/*
 * Shows the account-deletion page and asks the user to retype a random security code before the
 * delete request can be sent. When resumed, the fragment reuses static page info and a static
 * code, or fetches fresh info when there is none or it has aged out. A fresh fetch also generates
 * a new code. A TextWatcher on the confirm field compares the typed text with the displayed code
 * on every change and enables or disables the submit button. Submitting checks the match again,
 * asks for confirmation in a dialog, then sends the delete request, whose callbacks manage the
 * loader and the result dialogs.
 */
package com.belrolio.ui.other;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.belrolio.R;
import com.belrolio.http_request.DeleteAccountRequest;
import com.belrolio.http_request.PageRequest;
import com.belrolio.util.ButtonUtil;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.KeyboardUtil;
import com.belrolio.util.LibUtil;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.MyMathUtil;
import com.belrolio.util.ResourceUtil;
import com.belrolio.util.ThemeWidgetUtil;
import com.belrolio.util.TimeUtil;
import com.belrolio.util.ToastUtil;
import com.belrolio.utils_dialog.DialogUtil;
import com.belrolio.utils_dialog.ErrorDialogUtil;
import com.belrolio.utils_dialog.LoaderDialogUtil;

public class DeleteAccountFragment extends Fragment {
    /**
     * View references are resolved once in onCreateView and are only valid while this fragment's
     * view exists.
     */
    public TextView messageView1;
    public TextView messageView2;
    public TextView securityCodeView;
    public EditText confirmInput;
    public Button submitButton;

    /**
     * Time in ms of the last successful page fetch; reloadPage compares it with the cache window
     * to decide whether to fetch again.
     */
    public static long sFetchTS_DeleteAccountTs;
    /**
     * Static, so the cached page info and the code below outlive a single fragment instance and
     * are shared by any later one within the cache window.
     */
    public static PageRequest.DeleteAccountInfo deleteAccountInfo;
    /**
     * Set only after a successful fetch, so the same code is shown again on every resume until the
     * cache expires.
     */
    public static String securityCode;

    //--------------------------------------- LifeCycle ---------------------------------------
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Views are looked up by resource name through ResourceUtil, not by generated ids, so the
        // names below must match the layout.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        int viewId = ResourceUtil.getLayoutIdFromString("settings_fragment_delete_account", activity);
        View rootView = inflater.inflate(viewId, container, false);
        //---------------
        TextView messageView = (TextView) ResourceUtil.getViewByString(
                "delete_account_text_id_1", rootView, activity);
        // Texts start empty and are filled by bindPageInfo once page info is available.
        messageView.setText("");
        messageView1 = messageView;
        //---------------
        TextView codeView =
                (TextView) ResourceUtil.getViewByString("delete_account_security_id", rootView, activity);
        codeView.setText("");
        securityCodeView = codeView;
        //---------------
        TextInputLayout inputLayout = (TextInputLayout) ResourceUtil.getViewByString(
                "delete_edit_text_id", rootView, activity);
        String hintTxt = LocStringUtil.getLocString(R.string.delete_account_confirm_placeholder, activity);
        inputLayout.setHint(hintTxt);
        EditText inputEditText = (EditText) ResourceUtil.getViewByString(
                "text_edit_id", rootView, activity);
        confirmInput = inputEditText;
        // Recomputes the match on every edit, so the button follows the input as it changes, e.g.
        // enabled at "407192" and disabled again after one more keystroke.
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean isEqual = isInputMatching(getSecurityCodeView(DeleteAccountFragment.this),
                        getConfirmInput(DeleteAccountFragment.this));
                DeleteAccountFragment fragment = DeleteAccountFragment.this;
                updateSubmitButton(fragment, isEqual, getSubmitButton(fragment), activity);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        //---------------
        TextView messageView2Value = (TextView) ResourceUtil.getViewByString(
                "delete_account_text_id_2", rootView, activity);
        messageView2Value.setText("");
        messageView2 = messageView2Value;
        //---------------
        Button submitBtn = (Button) ResourceUtil.getViewByString("submit_btn_id", rootView, activity);
        // The button starts disabled, because the empty input can never match.
        applySubmitButtonState(false, submitBtn, activity);
        submitButton = submitBtn;
        //---------------
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the page rechecks the cache age.
        handleOnResume();
    }

    public void handleOnResume() {
        reloadPage();
    }

    //-----------------------------------------------------------------------------
    public final DeleteAccountRequest.IRequestResponse createDeleteResponse() {
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        return new DeleteAccountRequest.IRequestResponse() {
            @Override
            public void onStartService() {
                LoaderDialogUtil.showLoader(activity);
            }

            @Override
            public void onSuccess(DeleteAccountRequest.ResponseInfo info) {
                String title = null;
                String msg = info.successMsg;
                DialogUtil.IDialogResponse dialogResponse = new DialogUtil.IDialogResponse() {
                    @Override
                    public void onClickRsponse(AlertDialog alertDialog, DialogUtil.ResponseType responseType) {
                        alertDialog.dismiss();
                        // send the app to the background
                        LibUtil.simulateHomePress(activity);
                    }
                };
                DialogUtil.showGenericAlertDialog1(title, msg, activity, dialogResponse);
            }

            @Override
            public void onError(ErrorParseUtil.ErrorObject errorObject) {
                ErrorDialogUtil.showErrorDialog2(errorObject, getActivity());
            }

            @Override
            public void onFinally() {
                LoaderDialogUtil.hideLoader();
            }
        };
    }

    /**
     * The code is decimal text that the user must type back exactly.
     */
    public static String generateSecurityCode() {
        return generateRandomCode();
    }

    /**
     * Two paths: if the cache is stale or empty, the page is cleared first so old text is not
     * shown while loading, then refetched; otherwise the cached info is bound immediately with the
     * existing code.
     */
    private void reloadPage() {
        final Activity activity = getActivity();
        // cached page info is reused for 30 minutes
        boolean isOutdated = TimeUtil.timeStampIsOutdated(1800000L, sFetchTS_DeleteAccountTs);
        if (isOutdated || deleteAccountInfo == null) {
            showPage(null);
            new PageRequest().fetchPageDeleteAccount(activity, new PageRequest.IRequestResponse() {
                @Override
                public void onStartService() {
                    LoaderDialogUtil.showLoader(activity);
                }

                @Override
                public void onSuccess(PageRequest.ResponseInfo responseInfo) {
                    // The order matters: info, timestamp and code are all stored before
                    // updateContent, because bindPageInfo reads the static code.
                    setDeleteAccountInfo(responseInfo.deleteAccountInfo);
                    sFetchTS_DeleteAccountTs = TimeUtil.getCurrentTimeMs();
                    setSecurityCode(generateSecurityCode());
                    updateContent(DeleteAccountFragment.this, getDeleteAccountInfo());
                }

                @Override
                public void onError(ErrorParseUtil.ErrorObject errorObject) {
                    ErrorDialogUtil.showErrorDialog2(errorObject, getActivity());
                }

                @Override
                public void onFinally() {
                    LoaderDialogUtil.hideLoader();
                }
            });
        } else {
            showPage(deleteAccountInfo);
        }
    }

    /**
     * Static forwarding helper used from the anonymous callback above.
     */
    public static void updateContent(DeleteAccountFragment fragment, PageRequest.DeleteAccountInfo deleteAccountInfo) {
        fragment.showPage(deleteAccountInfo);
    }
    //---------------------------------------

    public static boolean textsEqual(TextView textView1, TextView textView2) {
        // Compared as plain strings, so leading zeros count, and a code like "007192" must be
        // typed with its zeros.
        String text1 = textView1.getText().toString();
        String text2 = textView2.getText().toString();
        // Exact, case-sensitive match; an empty text never counts as equal.
        return !text1.isEmpty() && text2.equals(text1);
    }

    /**
     * Builds the code by string concatenation of six draws from MyMathUtil.getRanomInt(0, 9). For
     * example, single-digit draws 4, 0, 7, 1, 9, 2 give "407192".
     */
    public static String generateRandomCode() {
        int codeLength = 6;
        String code = "";
        for (int i = 0; i < codeLength; i++) {
            code += MyMathUtil.getRanomInt(0, 9);
        }
        return code;
    }

    /**
     * Looks up the activity's default app bar by id and sets its title. Its navigation action
     * finishes the host activity.
     */
    private static void setupAppBar(String title, final AppCompatActivity activity) {
        AppBarLayout appBarLayout = (AppBarLayout) activity.findViewById(R.id.appbar_default);
        ThemeWidgetUtil.IAppBarResponse iAppBarResponse = new ThemeWidgetUtil.IAppBarResponse() {
            @Override
            public void onAppBarResponse() {
                activity.finish();
            }
        };
        ThemeWidgetUtil.initAppBarDefault(appBarLayout, title, iAppBarResponse, activity);
    }

    /**
     * Requires the views from onCreateView and a non-null info object. The app bar title comes
     * from the fetched info, so it is empty until a fetch succeeds.
     */
    public final void bindPageInfo(PageRequest.DeleteAccountInfo deleteAccountInfo) {
        messageView1.setText(deleteAccountInfo.deleteAccountMsg1);
        messageView2.setText(deleteAccountInfo.deleteAccountMsg2);

        securityCodeView.setText(securityCode);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        setupAppBar(deleteAccountInfo.deleteAccountPageTitle, activity);
    }
    /**
     * Used while a fetch is in flight or after the cache expires; messages and app bar title
     * become empty.
     */
    private void clearPage() {
        messageView1.setText("");
        messageView2.setText("");
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        setupAppBar("", activity);
    }
    /**
     * Dispatches on null: null clears the page, anything else binds it.
     */
    public final void showPage(PageRequest.DeleteAccountInfo deleteAccountInfo) {
        if (deleteAccountInfo != null) {
            bindPageInfo(deleteAccountInfo);
        } else {
            clearPage();
        }
    }

    /**
     * Listener installed on the submit button each time the input starts matching.
     */
    public final View.OnClickListener createSubmitListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AppCompatActivity activity = (AppCompatActivity) getActivity();
                // Rechecks the match at click time instead of trusting the button state, and shows
                // a toast and stops if the texts differ.
                boolean isEqual = isInputMatching(getSecurityCodeView(DeleteAccountFragment.this),
                        getConfirmInput(DeleteAccountFragment.this));
                if (!isEqual) {
                    String errorTxt = "Mismatch detected. Please try again.";
                    ToastUtil.showToast(errorTxt, activity);
                    return;
                }

                // The keyboard is hidden before the confirmation dialog opens.
                KeyboardUtil.hideKeyboard2(getConfirmInput(DeleteAccountFragment.this), activity);

                DialogUtil.IDialogResponse dialogResponse = new DialogUtil.IDialogResponse() {
                    @Override
                    public void onClickRsponse(AlertDialog alertDialog, DialogUtil.ResponseType responseType) {
                        // Only the positive answer sends the request; any other response just
                        // closes the dialog.
                        if (responseType == DialogUtil.ResponseType.POSITIVE) {
                            alertDialog.dismiss();
                            DeleteAccountRequest deleteRequest = new DeleteAccountRequest();
                            deleteRequest.sendDelete(getDeleteResponse(DeleteAccountFragment.this), activity);
                        } else {
                            alertDialog.dismiss();
                        }
                    }
                };

                String title = null;
                // Reads the confirmation text from the static page info, so it assumes a fetch has
                // succeeded earlier.
                String msg = getDeleteAccountInfo().deleteAccountConfirmMsg;
                DialogUtil.showGenericAlertDialog2(title, msg, activity, dialogResponse);
            }
        };
    }

    /**
     * Argument order is code view first, typed input second; textsEqual rejects an empty code
     * text.
     */
    public static boolean isInputMatching(TextView codeView, TextView confirmInput) {
        return textsEqual(codeView, confirmInput);
    }
    /**
     * Enabling attaches a fresh submit listener and makes the button clickable; disabling only
     * marks it non-clickable. ButtonUtil then applies the matching look in both cases.
     */
    public final void applySubmitButtonState(boolean enabled, Button submitButton, Context context) {
        int btnStyleId = R.style.ButtonFilledFullWidth;
        // The TypedArray obtained here must be recycled, which happens at the end of the method.
        TypedArray ta = context.obtainStyledAttributes(btnStyleId, new int[]{android.R.attr.background});
        ta.getDrawable(0);

        if (enabled) {
            submitButton.setClickable(true);
            submitButton.setOnClickListener(createSubmitListener());
        } else {
            submitButton.setClickable(false);
        }
        ButtonUtil.setButtonAppearance(submitButton, enabled, context);

        ta.recycle();
    }
    //----------- getter/setter -----------
    public static TextView getSecurityCodeView(DeleteAccountFragment fragment) {
        return fragment.securityCodeView;
    }

    public static EditText getConfirmInput(DeleteAccountFragment fragment) {
        return fragment.confirmInput;
    }

    public static Button getSubmitButton(DeleteAccountFragment fragment) {
        return fragment.submitButton;
    }

    /**
     * Static bridge so the TextWatcher can toggle the button through the fragment instance.
     */
    public static void updateSubmitButton(DeleteAccountFragment fragment, boolean enabled, Button submitButton,
                                          Context context) {
        fragment.applySubmitButtonState(enabled, submitButton, context);
    }

    public static PageRequest.DeleteAccountInfo getDeleteAccountInfo() {
        return deleteAccountInfo;
    }
    /**
     * Returns its argument, so a call can store the value and use it in one expression.
     */
    public static PageRequest.DeleteAccountInfo setDeleteAccountInfo(PageRequest.DeleteAccountInfo deleteAccountInfo) {
        DeleteAccountFragment.deleteAccountInfo = deleteAccountInfo;
        return deleteAccountInfo;
    }
    /**
     * Stores the code statically; it reaches the screen on the next bindPageInfo.
     */
    public static String setSecurityCode(String securityCode) {
        DeleteAccountFragment.securityCode = securityCode;
        return securityCode;
    }
    /**
     * Each call builds a new callback object bound to the given fragment's activity.
     */
    public static DeleteAccountRequest.IRequestResponse getDeleteResponse(final DeleteAccountFragment activeObject) {
        return activeObject.createDeleteResponse();
    }
}

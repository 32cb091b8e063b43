/*
 * Shows the user's account status and obscured e-mail address and lets them request a verification
 * e-mail. onCreateView writes the address into the description and maps the stored status code to
 * a label and colour; the Verify Now button sends the request through SendVerifyRequest with a
 * VerifyResponseCallback made for that address. The callback shows and hides the progress dialog
 * through ViewUtil, passes errors to ServiceUtil.handleError and, on success, opens an alert
 * naming the address whose OK button only closes it. Success does not finish the activity, so the
 * user stays on this screen.
 */
package com.cynerix.app.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.content.DialogInterface;

import com.cynerix.app.R;
import com.cynerix.app.http_request.SendVerifyRequest;
import com.cynerix.app.model.UserData;
import com.cynerix.app.util.MyUtil;
import com.cynerix.app.util.ViewUtil;
import com.cynerix.app.model.User;
import com.cynerix.app.util.ServiceUtil;

public class UpdateStatusFragment extends Fragment {
    private AppCompatActivity activity;
    /**
     * Send Verification Email
     */
    private SendVerifyRequest sendVerifyRequest;
    /*
     * Progress Dialog
     */
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        activity = (AppCompatActivity) getActivity();
        // SendVerifyRequest gets no callback here; each send passes its own, so the address named
        // in the success dialog is the one that was sent.
        sendVerifyRequest = new SendVerifyRequest(activity);
        /*
         * Inflate layout and configure.
         */

        View myFragmentView = inflater.inflate(R.layout.fragment_update_status, container, false);
        /*
         * Configure Progress Dialog
         */
        progressDialog = ViewUtil.initProgressDialog(activity);
        progressDialog.setMessage(getString(R.string.process_submitting));

        /*
         * Add click listener for Verify Now button
         */
        View verifyBtn = myFragmentView.findViewById(R.id.verify_now_btn);

        verifyBtn.setOnClickListener(new VerifyClickListener(this));

        /*
         * Set Top Description
         */

        UserData userData = MyUtil.getUserInfoAll(getActivity());
        String email = userData.getUserInfo().getObscuredEmail();

        // Without an obscured address the description keeps the text from the layout.
        if (null != email) {
            TextView top_desc = (TextView) myFragmentView.findViewById(R.id.update_status_top_desc);
            top_desc.setText(getString(R.string.profile_verification_desc, email));
        }
        /*
         * Update Status TextView
         */
        String status = userData.getUserInfo().getStatus();

        if (null != status) {
            TextView statusText = (TextView) myFragmentView.findViewById(R.id.tv_update_status);

            // "V" and "N" use string resources, "S" and "B" get fixed English labels, and any
            // other code shows "Unknown"; a null status leaves the view as laid out.
            statusText.setText(status.equals("V") ? getString(R.string.profile_verified) : status.equals("N") ? getString(R.string.profile_unverified)
                    : status.equals("S") ? "Suspended" : status.equals("B") ? "Banned" : "Unknown");

            // Only "V" gets status_positive; every other code, "N", "S", "B" and unknown ones
            // alike, falls into a branch that sets status_negative.
            if (status.equals("V")) { statusText.setTextColor(getResources().getColor(R.color.status_positive)); }
            else if (status.equals("N") || status.equals("S")) { statusText.setTextColor(getResources().getColor(R.color.status_negative)); }
            else if (status.equals("B")) { statusText.setTextColor(getResources().getColor(R.color.status_negative)); }
            else { statusText.setTextColor(getResources().getColor(R.color.status_negative)); }
        }

        return myFragmentView;
    }

    public static SendVerifyRequest getSendVerifyRequest(UpdateStatusFragment fragment) {
        return fragment.sendVerifyRequest;
    }

    public static AppCompatActivity getParentActivity(UpdateStatusFragment fragment) {
        return fragment.activity;
    }

    public static ProgressDialog getProgressDialog(UpdateStatusFragment fragment) {
        return fragment.progressDialog;
    }

    /**
     * Binds the address to the callback so onSuccess can name it in the dialog.
     */
    public static SendVerifyRequest.ISendVerifyResponse createVerifyResponseCallback(UpdateStatusFragment fragment, String email) {

        return new VerifyResponseCallback(fragment, email);

    }

    /**
     * Uses the activity stored in onCreateView and fills the address into the message resource.
     */
    public static void showVerificationSentDialog(UpdateStatusFragment fragment, String email) {

        Activity activity = fragment.activity;
        AlertDialog verifiedEmailDialog = new AlertDialog.Builder(activity).create();
        verifiedEmailDialog.setMessage(activity.getString(R.string.profile_sucess_verification_email_sent, email));
        // The OK button's listener only dismisses the alert.
        verifiedEmailDialog.setButton(activity.getString(R.string.button_ok), new VerifyDialogClickListener(fragment));
        verifiedEmailDialog.show();
    }

    /** Sends the verification e-mail to the stored (obscured) address. */
    private static class VerifyClickListener implements View.OnClickListener {
        private final UpdateStatusFragment fragment;

        VerifyClickListener(UpdateStatusFragment fragment) { this.fragment = fragment; }

        @Override
        public void onClick(View v) {
            // The user is read again from stored data at click time, and the same obscured address
            // goes to both the request and its callback.
            User user = MyUtil.getUserInfoAll(getParentActivity(fragment)).getUserInfo();
            String email = user.getObscuredEmail();
            getSendVerifyRequest(fragment).sendVerifyEmail(user.getUserId(), null, email,
                    createVerifyResponseCallback(fragment, email));
        }
    }

    private static class VerifyDialogClickListener implements DialogInterface.OnClickListener {
        VerifyDialogClickListener(UpdateStatusFragment fragment) { }

        @Override
        public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }
    }

    private static class VerifyResponseCallback implements SendVerifyRequest.ISendVerifyResponse {
        private final UpdateStatusFragment fragment;
        private final String email;

        VerifyResponseCallback(UpdateStatusFragment fragment, String email) {
            this.fragment = fragment;
            this.email = email;
        }

        @Override
        public void onStartService() { ViewUtil.safeShowProgress(getProgressDialog(fragment)); }

        @Override
        public void onError(ServiceUtil.ErrorObject newError) { ServiceUtil.handleError(newError, getParentActivity(fragment)); }

        /**
         * On success only the alert is shown; the status label on screen is left as it was.
         */
        @Override
        public void onSuccess() { showVerificationSentDialog(fragment, email); }

        @Override
        public void onFinally() { ViewUtil.safeHideProgress(getProgressDialog(fragment)); }
    }
}

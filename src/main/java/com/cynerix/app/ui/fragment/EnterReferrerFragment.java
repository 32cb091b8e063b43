/*
 * Lets the signed-in user send an inviter code. onCreateView builds the form, a ReferrerHelper and
 * a progress dialog, and wires the submit button to ReferrerSubmitClickListener. A tap sets the
 * shared submitting flag and hands the user id, username and revised input text to the helper. The
 * helper's callbacks in ReferrerResponseListener show and hide the dialog and clear the flag on
 * error so the code can be sent again. On success they record the referrer, delete the stored
 * reminder and finish the host activity. The static accessors give the two static nested listeners
 * their only way into the fragment's private fields.
 */
package com.cynerix.app.ui.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cynerix.app.R;
import com.cynerix.app.http_request.ReferrerHelper;
import com.cynerix.app.util.ViewUtil;
import com.cynerix.app.localcache.database.DbHome;
import com.cynerix.app.model.User;
import com.cynerix.app.sdk.MixPanelUtil;
import com.cynerix.app.util.MyUtil;
import com.cynerix.app.util.ServiceUtil;

public class EnterReferrerFragment extends Fragment {
    //All the views
    private EditText inviterInput;

    /**
     * Guards against double submission: set true on each accepted tap, and set back to false only
     * on error or when the view is created again.
     */
    private boolean submitting;

    //Helper Classes
    private ProgressDialog progressDialog;
    private ReferrerHelper referrerHelper;
    //parent Activity
    private AppCompatActivity hostActivity;

    /**
     * These static accessors exist because the nested listeners are static classes that hold only
     * a fragment reference.
     */
    public static boolean getSubmitting(EnterReferrerFragment fragment) {
        return fragment.submitting;
    }

    /**
     * Returns the value it was given, so the call can also be used as an expression.
     */
    public static boolean setSubmitting(EnterReferrerFragment fragment, boolean submitting) {
        fragment.submitting = submitting;
        return submitting;
    }

    public static EditText getInviterInput(EnterReferrerFragment fragment) {
        return fragment.inviterInput;
    }

    public static ReferrerHelper getReferrerHelper(EnterReferrerFragment fragment) {
        return fragment.referrerHelper;
    }

    public static AppCompatActivity getHostActivity(EnterReferrerFragment fragment) {
        return fragment.hostActivity;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset on every view creation, so a rebuilt view starts out accepting taps even if a
        // request was pending before.
        submitting = false;
        // Throws ClassCastException if the host is not an AppCompatActivity.
        hostActivity = (AppCompatActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_enter_referrer, container, false);
        // The helper keeps this listener, and its callbacks drive both the dialog and the
        // submitting flag.
        referrerHelper = new ReferrerHelper(getActivity(), new ReferrerResponseListener(this));

        //init progress dialog.. key: hostActivity
        progressDialog = ViewUtil.initProgressDialog(hostActivity);
        // The dialog is only configured here; onStartService shows it and onFinally dismisses it.
        progressDialog.setMessage(getString(R.string.process_submitting));

        //All views
        inviterInput = (EditText) view.findViewById(R.id.new_inviter);
        // Both containers are forced visible here, whatever the layout's defaults are.
        view.findViewById(R.id.enter_referrer_input).setVisibility(View.VISIBLE);
        view.findViewById(R.id.enter_referrer_top_container).setVisibility(View.VISIBLE);

        //Submit button
        View submitBtn = view.findViewById(R.id.enter_referrer_submit_btn);
        submitBtn.setOnClickListener(new ReferrerSubmitClickListener(this));
        return view;
    }

    //************* PROGRESS DIALOG *******************//
    public static void showProgressDialog(EnterReferrerFragment fragment) {
        if (fragment.progressDialog != null) {
            fragment.progressDialog.show();
        }
    }

    public static void dismissProgressDialog(EnterReferrerFragment fragment) {
        if (fragment.progressDialog != null) {
            fragment.progressDialog.dismiss();
        }
    }

    /** The referrer is saved: the reminder goes and the page closes. */
    private static class ReferrerResponseListener implements ReferrerHelper.IReferrerResponse {
        private final EnterReferrerFragment fragment;

        ReferrerResponseListener(EnterReferrerFragment fragment) { this.fragment = fragment; }

        @Override
        public void onStartService() { showProgressDialog(fragment); }

        @Override
        public void onError(ServiceUtil.ErrorObject err) {
            // Clearing the flag lets the user correct the code and tap submit again; the error
            // itself is reported through ServiceUtil against the host activity.
            setSubmitting(fragment, false);
            ServiceUtil.handleError(err, getHostActivity(fragment));
        }

        @Override
        public void onSuccess() {
            AppCompatActivity activity = getHostActivity(fragment);
            // The code is read again from the input field at success time rather than kept from
            // the tap.
            MixPanelUtil.setOnceReferrer(MyUtil.reviseInputText(getInviterInput(fragment)), activity);
            // Removes the locally stored reminder entry under the key "reminder_enterreferrer"
            // before the page closes.
            DbHome.deleteSingleReminder("reminder_enterreferrer", activity);
            // After finish, submitting stays true because the page is going away and no further
            // taps are expected.
            activity.finish();
        }

        @Override
        public void onFinally() { dismissProgressDialog(fragment); }
    }

    /** One submission at a time; a refused code can be sent again. */
    private static class ReferrerSubmitClickListener implements View.OnClickListener {
        private final EnterReferrerFragment fragment;

        ReferrerSubmitClickListener(EnterReferrerFragment fragment) { this.fragment = fragment; }

        @Override
        public void onClick(View v) {
            // A tap while a request is pending returns at once and sends nothing.
            if (getSubmitting(fragment)) {
                return;
            }
            // The flag is set before the request starts, so a quick second tap is already refused.
            setSubmitting(fragment, true);
            // The user id and profile username come from the cached user info and are sent with
            // the code.
            User user = MyUtil.getUserInfoAll(getHostActivity(fragment)).getUserInfo();
            getReferrerHelper(fragment).initStartTask(user.getUserId(), user.getProfile().getUsername(),
                    MyUtil.reviseInputText(getInviterInput(fragment)));
        }
    }
}

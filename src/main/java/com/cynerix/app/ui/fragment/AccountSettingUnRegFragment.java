/*
 * Shows settings for an unregistered user, limited to a notification row that opens
 * UpdateMainActivity and the app version text. onCreateView binds both views and fills the
 * version, and onResume fills it again. onDestroyView clears the fields so the next view is bound
 * afresh. The protected progress helpers act only on an updateDialog that this class never sets.
 */
package com.cynerix.app.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynerix.app.R;
import com.cynerix.app.util.SafeAsyncTask;
import com.cynerix.app.ui.activity.UpdateMainActivity;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class AccountSettingUnRegFragment extends Fragment {

        Activity activity;
        private TextView versionValue;
        private RelativeLayout notificationLayout;
        /**
         * Left null by this class, so hideProgress and showProgress do nothing until a subclass or
         * caller sets it.
         */
        protected ProgressDialog updateDialog;
        protected SafeAsyncTask<Boolean> updateTask;

        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
        }

        public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
                View accountView = inflater.inflate(R.layout.fragment_account_unreg_main, container, false);
                activity = getActivity();
                // Lookups run only while the field is null; the fields are cleared when the view
                // is destroyed.
                if(notificationLayout == null) {
                        notificationLayout = (RelativeLayout) accountView.findViewById(R.id.setting_notification_layout);
                }
                if(versionValue == null) {
                        versionValue = (TextView) accountView.findViewById(R.id.setting_version_value);
                }
                setValues();
                notificationLayout.setOnClickListener(new UnRegNotificationClickListener(this));
                return accountView;
        }
        /**
         * Safe to call before the view exists or after it is destroyed, since versionValue is
         * checked for null first.
         */
        public void setValues() {
                if (versionValue != null) {
                        try {
                                PackageInfo pinfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                                versionValue.setText("version " + pinfo.versionName);
                        } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                                versionValue.setText("version unknown");
                        }
                }
        }

        @Override
        public void onDestroyView() {
                // Clearing makes the next onCreateView look the views up in its new layout instead
                // of keeping stale ones.
                notificationLayout = null;
                versionValue = null;
                super.onDestroyView();
        }

        @Override
        public void onResume() {
                // The version is refreshed before super.onResume each time the fragment returns.
                setValues();
                super.onResume();
        }

        protected void hideProgress() {
                // Both helpers are no-ops while updateDialog is null.
                if (updateDialog != null)
                        updateDialog.dismiss();
        }

        protected void showProgress() {
                if(updateDialog != null)
                        updateDialog.show();
        }

        private static class UnRegNotificationClickListener implements View.OnClickListener {
                private final AccountSettingUnRegFragment fragment;

                UnRegNotificationClickListener(AccountSettingUnRegFragment fragment) {
                        this.fragment = fragment;
                }

                @Override
                public void onClick(View v) {
                        // Opens the notification page of UpdateMainActivity with the default
                        // return type.
                        UpdateMainActivity.startActivity(fragment.getActivity(), UpdateMainActivity.UpdateType.NOTIFICATION, UpdateMainActivity.ReturnType.DEFAULT);
                }
        }
}

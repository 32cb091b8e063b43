/*
 * Shows account settings for a registered user: the obscured email, the app version, and rows that
 * open email, notification and password pages of UpdateMainActivity. onCreateView binds the views
 * and fills them, and onResume fills them again from the stored user info. onDestroyView clears
 * the view fields so the next onCreateView binds to the new layout. Photo results returning from
 * an activity are passed on to photoHandler.
 */
package com.cynerix.app.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynerix.app.R;
import com.cynerix.app.localcache.preference.SharedPrefUtil;
import com.cynerix.app.model.UserData;
import com.cynerix.app.util.MyUtil;
import com.cynerix.app.util.PhotoHandler;
import com.cynerix.app.util.ProfileUtil;
import com.cynerix.app.ui.activity.UpdateMainActivity;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class AccountSettingFragment extends Fragment {
	private static final boolean assertionsDisabled;
	private PhotoHandler photoHandler;
	private Bitmap facebookPicture;
	Activity activity;
	private TextView emailValue;
	private TextView versionValue;
	private RelativeLayout emailLayout;
	private RelativeLayout notificationLayout;
	private RelativeLayout changePwdLayout;

	static {
		assertionsDisabled = true;
	}

	public AccountSettingFragment() {
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View accountView = inflater.inflate(R.layout.fragment_account_reg_main, container, false);
		UserData userData = MyUtil.getUserInfoAll(getActivity());
		activity = getActivity();
		if (!assertionsDisabled && accountView == null) {
			throw new AssertionError();
		}
		// Each lookup runs only while the field is still null; the fields are cleared when the
		// view is destroyed.
		if (emailValue == null) {
			emailValue = (TextView) accountView.findViewById(R.id.setting_email_value);
		}
		if (emailLayout == null) {
			emailLayout = (RelativeLayout) accountView.findViewById(R.id.setting_email_layout);
		}
		if (notificationLayout == null) {
			notificationLayout = (RelativeLayout) accountView.findViewById(R.id.setting_notification_layout);
		}
		if (changePwdLayout == null) {
			changePwdLayout = (RelativeLayout) accountView.findViewById(R.id.setting_change_pwd_layout);
		}
		if (versionValue == null) {
			versionValue = (TextView) accountView.findViewById(R.id.setting_version_value);
		}
		userData.getUserInfo().getProfile().getPhoto();
		SharedPrefUtil.getUserPhotoFile(getActivity());
		setValues();
		// Each row opens its own UpdateMainActivity page through a listener subclass that fixes
		// the page type.
		emailLayout.setOnClickListener(new EmailSettingClickListener(this));
		notificationLayout.setOnClickListener(new NotificationSettingClickListener(this));
		changePwdLayout.setOnClickListener(new ChangePasswordClickListener(this));
		return accountView;
	}

	public void setValues() {
		// User info is re-read on every call, so values stored while the fragment was away appear
		// on resume.
		String email = MyUtil.getUserInfoAll(getActivity()).getUserInfo().getObscuredEmail();
		int textColor = getResources().getColor(R.color.status_inactive);
		// emailValue must already be bound here; only versionValue is null-guarded.
		emailValue.setText(email);
		emailValue.setTextColor(textColor);
		PackageInfo pinfo = null;
		if (versionValue != null) {
			try {
				// Flags 0 is enough to read versionName, which is shown after a "version " prefix.
				// Any exception, such as the package not being found, shows "version unknown"
				// instead.
				pinfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
				versionValue.setText(new StringBuilder("version ").append(pinfo.versionName).toString());
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
				versionValue.setText("version unknown");
			}
		}
	}

	public void getFacebookProfilePicture(String userId) {
		facebookPicture = ProfileUtil.getFacebookProfilePicture(userId);
	}

	public void onResume() {
		// Values are refreshed before super.onResume on every return to the fragment.
		setValues();
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}

	public void onDestroyView() {
		// Without clearing, the null checks in onCreateView would keep views from the destroyed
		// layout and setValues would write to them.
		emailValue = null;
		emailLayout = null;
		notificationLayout = null;
		changePwdLayout = null;
		versionValue = null;
		super.onDestroyView();
	}

	public void onDestroy() {
		super.onDestroy();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results and other request codes are ignored.
		if(resultCode == Activity.RESULT_OK && (requestCode == 291 || requestCode == 294)) {
			photoHandler.onActivityResult(requestCode, data, getActivity());
		}
	}

	/**
	 * Opens one settings page of UpdateMainActivity.
	 */
	private static class UpdatePageClickListener implements View.OnClickListener {
		private final AccountSettingFragment fragment;
		private final UpdateMainActivity.UpdateType updateType;

		UpdatePageClickListener(AccountSettingFragment fragment, UpdateMainActivity.UpdateType updateType) {
			this.fragment = fragment;
			this.updateType = updateType;
		}

		@Override
		public void onClick(View v) {
			// Every page opens with ReturnType.DEFAULT, and the host activity is read at click
			// time.
			UpdateMainActivity.startActivity(fragment.getActivity(), updateType, UpdateMainActivity.ReturnType.DEFAULT);
		}
	}

	private static class EmailSettingClickListener extends UpdatePageClickListener {
		EmailSettingClickListener(AccountSettingFragment fragment) {
			super(fragment, UpdateMainActivity.UpdateType.EMAIL);
		}
	}

	private static class NotificationSettingClickListener extends UpdatePageClickListener {
		NotificationSettingClickListener(AccountSettingFragment fragment) {
			super(fragment, UpdateMainActivity.UpdateType.NOTIFICATION);
		}
	}

	private static class ChangePasswordClickListener extends UpdatePageClickListener {
		ChangePasswordClickListener(AccountSettingFragment fragment) {
			super(fragment, UpdateMainActivity.UpdateType.PASSWORD);
		}
	}
}

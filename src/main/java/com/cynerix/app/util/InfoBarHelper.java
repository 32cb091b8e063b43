/*
 * Fills and drives the home info bar: badge progress, balance, reward level with its boost
 * percent, and a busy indicator. The constructor looks up the views in the given parent once,
 * hides the progress bar and the three loader labels, sets up the click handlers, and fills the
 * values through refreshAll. refreshAll can be called again whenever the user data changes.
 * tryShowProgress shows the bar and schedules the attached TimerObject, while tryHideProgress
 * hides it only when there is no internet.
 */
package com.cynerix.app.util;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynerix.app.R;
import com.cynerix.app.core.MyDefines;
import com.cynerix.app.model.UserData;
import com.cynerix.app.sdk.CrashUtil;
import com.cynerix.app.ui.activity.ShowBadgeActivity;

public class InfoBarHelper {
	private Activity activity;
	TextView badgeCompletedText;
	TextView balanceText;
	ProgressBar progressBar;
	private TextView dummyLoader;
	private TextView offerLoader;
	private TextView appLoader;
	private RelativeLayout balanceContainer;
	private RelativeLayout rewardLevelContainer;

	/**
	 * Default delay passed to the timer's tryPostDelay; attachTimer sets loaderTimeoutMs back to
	 * this value.
	 */
	public static final int LOADER_TIMEOUT_DURATION = 25000;
	private int loaderTimeoutMs;
	private TimerObject timer;

	/**
	 * The parent must contain every id looked up here; refreshAll runs before the timer fields are
	 * set, and it does not use them.
	 */
	public InfoBarHelper(View parent, Activity activity) {
		this.activity = activity;
		this.badgeCompletedText =
			(TextView) parent.findViewById(R.id.badge_completed_value);
		this.balanceText =
			(TextView) parent.findViewById(R.id.home_balance_bar_pts);

		this.progressBar = (ProgressBar) parent.findViewById(R.id.home_view_header_busy_progress);
		this.dummyLoader = (TextView) parent.findViewById(R.id.dummy_loader);
		offerLoader = (TextView) parent.findViewById(R.id.offer_loader);
		appLoader = (TextView) parent.findViewById(R.id.app_loader);
		this.progressBar.setVisibility(View.INVISIBLE);
		dummyLoader.setVisibility(View.INVISIBLE);
		offerLoader.setVisibility(View.INVISIBLE);
		appLoader.setVisibility(View.INVISIBLE);

		this.balanceContainer =
			(RelativeLayout) parent.findViewById(R.id.home_balance_click_container);
		balanceContainer.setOnClickListener(MyUtil.initClickPtsListener(this.activity));

		RelativeLayout badgeContainer =
			(RelativeLayout) parent.findViewById(R.id.infobar_badge_completed_container);
		badgeContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through the static getActivity to reach this helper's activity from the
				// anonymous listener.
				ShowBadgeActivity.startActivity(getActivity(InfoBarHelper.this));
			}
		});

		this.rewardLevelContainer =
			(RelativeLayout) parent.findViewById(R.id.infobar_reward_level_container);

		refreshAll(activity);

		this.loaderTimeoutMs = LOADER_TIMEOUT_DURATION;
		this.timer = null;
	}
	public static Activity getActivity(InfoBarHelper infoHelper) {return infoHelper.activity;}

	/**
	 * A timer has to be attached for tryShowProgress to schedule anything; without one, showing
	 * progress only changes the bar's visibility.
	 */
	public void attachTimer(Runnable timerLogic) {
		this.loaderTimeoutMs = LOADER_TIMEOUT_DURATION;
		this.timer = new TimerObject(timerLogic);
	}

	public void disableTimer() {
		if(this.timer != null) { this.timer.disable(); }
	}

	/**
	 * The badge and balance steps each catch their own exceptions, so one missing value does not
	 * stop the other; a badge failure is ignored, while a balance failure is logged.
	 */
	public void refreshAll(Activity activity) {
		UserData userData = MyUtil.getUserInfoAll(activity);

		try {
			String completedValue = userData.getUserInfo().getBadgeFractionAchieved();
			badgeCompletedText.setText(completedValue);
		} catch (Exception e) {}

		try {
			String balance = MyUtil.getBalanceStringPlain(userData.getUserInfo().getCurrentBalance());
			balanceText.setText(balance);
		} catch (Exception e) {
			CrashUtil.log(e);
		}

		//reward level
		UserData userData3 = MyUtil.getUserInfoAll(activity);
		RelativeLayout rewardLevelContainer = this.rewardLevelContainer;
		// findViewById also matches the view's own id, so this returns the same container when
		// that container carries this id.
		rewardLevelContainer = (RelativeLayout) rewardLevelContainer.findViewById(R.id.infobar_reward_level_container);
		// A new listener is set on every refresh, replacing the previous one.
		rewardLevelContainer.setOnClickListener(new RewardLevelClickListener(activity));
		int rewardLevel = userData3.getUserInfo().getRewardLevel();
		TextView rewardValue = (TextView) rewardLevelContainer.findViewById(R.id.infobar_reward_level_value);
		rewardValue.setText(Integer.toString(rewardLevel));
		float rawRewardPercent = userData3.getUserInfo().getRewardPercent();
		int rewardBoost = Math.round(rawRewardPercent);
		// The raw percent is shown with one decimal, so 12.34 becomes "+12.3%" and is displayed as
		// "(+12.3%)"; String.format uses the default locale, so the decimal separator can differ.
		String boostText = "+" + String.format("%.1f", rawRewardPercent) + "%";
		TextView rewardBoostValue = (TextView) rewardLevelContainer.findViewById(R.id.infobar_reward_level_percent);
		rewardBoostValue.setText("(" + boostText + ")");
	}

	//Progress bar=======================================
	public void tryHideProgress(MyDefines.ProgressType progressType, boolean hasInternet, boolean showNewPts) {
		// Only hasInternet decides here: with no connection the bar is hidden and the timer
		// disabled, and with a connection nothing changes.
		if(!hasInternet) {
			setProgressVisible(false);
			if(this.timer != null) { this.timer.disable(); }
		}
	}

	public void tryShowProgress(MyDefines.ProgressType progressType) {
		setProgressVisible(true);

		// With a timer attached, its logic is posted after loaderTimeoutMs each time progress is
		// shown.
		if(this.timer != null) {
			this.timer.tryPostDelay(this.loaderTimeoutMs);
		}
	}

	private void setProgressVisible(boolean visible) {
		if(visible) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.INVISIBLE);
		}
	}

	private static class RewardLevelClickListener implements View.OnClickListener {
		private final Activity activity;

		RewardLevelClickListener(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Opens the reward info popup with null as its first argument.
			ViewUtil.showRewardInfoPopup(null, activity);
		}
	}
}

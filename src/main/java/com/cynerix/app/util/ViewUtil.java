/*
 * Static helpers for the app's Android screens: they wire terms and privacy links, handle shared
 * options-menu actions, and show or hide sign-in, sign-up and inviter items by registration state.
 * They also build a set of custom dialogs from layouts: limit, reward, reward info, consent,
 * location alerts and critical update. Each dialog gets a private nested listener that holds the
 * dialog and any caller callback. Listeners that carry a callback dismiss their dialog first and
 * then invoke it. Other helpers wrap progress dialogs, paint count badges on menu icons and bind a
 * TabLayout to a ViewPager. The only shared state read is SharedPreferences, for the one-time
 * refresh notice and the location alert texts.
 */
package com.cynerix.app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynerix.app.R;
import com.cynerix.app.localcache.preference.SharedPrefString;
import com.cynerix.app.localcache.preference.SharedPrefUtil;
import com.cynerix.app.sdk.CrashUtil;
import com.cynerix.app.ui.activity.InSessionSignInActivity;
import com.cynerix.app.ui.other.ContainerActivity;
import com.belrolio.widget.MyBadgeDrawable;
import com.cynerix.app.util.ImageUtil;

/**
 * Holds only static members and nested types; the private constructor keeps it from being
 * instantiated.
 */
public class ViewUtil
{
	/**
	 * Callback run after the reward dialog's OK button has closed that dialog.
	 */
	public static interface RewardConfirmClick
	{
		public void onClick();
	}

	/**
	 * Callback from the consent dialog: true when the next button is pressed, false when the
	 * cancel text is pressed.
	 */
	public static interface OguryConsentResponse
	{
		public void onOguryClick(boolean isAccept);
	}

	/**
	 * Callback run only from the OK button of the disabled-location alert, after that alert is
	 * dismissed.
	 */
	public static interface IPrePermissionResponse
	{
		public void onDismiss();
	}

	private ViewUtil()
	{
	}

	/**
	 * Each call installs a fresh listener that opens the TERMS fragment through ContainerActivity,
	 * replacing any listener already on the view.
	 */
	public static void initClickTOS(TextView tosBtn, final Activity act)
	{
		tosBtn.setOnClickListener(new TosClickListener(act));
	}

	public static void initClickPrivacy(View privacyBtn, final Activity act)
	{
		privacyBtn.setOnClickListener(new PrivacyClickListener(act));
	}

	/**
	 * Acts as Up/back: pops one fragment back-stack entry if there is one, otherwise finishes the
	 * activity. It always returns true so menu handling reports the event as consumed.
	 */
	public static boolean optionReturnBack(Activity act)
	{
		// Uses the platform FragmentManager, so entries pushed on a support-library fragment
		// manager are not counted here.
		if (act.getFragmentManager().getBackStackEntryCount() > 0)
		{
			act.getFragmentManager().popBackStackImmediate();
		} else
		{
			act.finish();
		}
		return true;
	}

	/**
	 * Routes the menu items shared by several screens and returns true for the ones it handles.
	 * Any other id is handed to the activity's own onOptionsItemSelected, whose result is
	 * returned.
	 */
	public static boolean handleCommonNavItemSelected(Activity act, MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.action_settings:
				ContainerActivity.startFragSettings(act);
				return true;
			case R.id.action_help:
				ContainerActivity.startFrag(ContainerActivity.FragType.HELP_MAIN, act);
				return true;
			case R.id.action_signin:
				act.startActivity(new Intent(act, InSessionSignInActivity.class));
				return true;
			case R.id.action_signup:
				MyUtil.startSignupActivity(act);
				return true;
			// The Up arrow shares the back-stack logic of optionReturnBack.
			case android.R.id.home:
				return ViewUtil.optionReturnBack(act);
			default:
				break;
		}
		return act.onOptionsItemSelected(item);
	}

	/**
	 * Both items follow one flag: registered users see neither, unregistered users see both.
	 */
	public static void handleVisibilitySignInAndUp(Activity act, Menu menu)
	{
		if (MyUtil.checkUserIsRegistered(act))
		{
			ViewUtil.setMenuItemVisibility(menu, R.id.action_signin, false);
			ViewUtil.setMenuItemVisibility(menu, R.id.action_signup, false);
		} else
		{
			ViewUtil.setMenuItemVisibility(menu, R.id.action_signin, true);
			ViewUtil.setMenuItemVisibility(menu, R.id.action_signup, true);
		}
	}

	/**
	 * The inviter item shows for unregistered users, and for registered users whose stored
	 * referrer name is null. It is hidden only for a registered user who already has a referrer.
	 */
	public static void handleVisibilityEnterReferrer(Activity act, Menu menu)
	{
		boolean isReg = MyUtil.checkUserIsRegistered(act);
		if (!isReg || (isReg && ReferrerUtil.getReferrerName(act) == null))
		{
			ViewUtil.setMenuItemVisibility(menu, R.id.action_enter_inviter, true);
		} else
		{
			ViewUtil.setMenuItemVisibility(menu, R.id.action_enter_inviter, false);
		}
	}

	/**
	 * Menu.findItem returns null for an id that is not in this menu; the resulting exception is
	 * swallowed, so callers can pass ids that only some menus contain.
	 */
	public static void setMenuItemVisibility(Menu menu, int itemIdInt, boolean isVisible)
	{
		try
		{
			menu.findItem(itemIdInt).setVisible(isVisible);
		} catch (Exception e)
		{
		}
	}

	/**
	 * Shows the refresh-offer notice at most once per preference key.
	 */
	public static void handleShowRefreshNotice(String prefkey, Activity act)
	{
		SharedPreferences prefs = SharedPrefUtil.getSharedPrefSettings(act);
		SharedPreferences.Editor ed = prefs.edit();
		// A missing key reads as true, so the first call for a new key counts as the first time.
		boolean isFirstLogin = prefs.getBoolean(prefkey, true);

		if (isFirstLogin)
		{
			// The flag is cleared before the dialog is shown, so the notice does not return even
			// if the dialog is never acknowledged. apply writes asynchronously.
			ed.putBoolean(prefkey, false);
			ed.apply();

			AlertDialog mAlertDialog = new AlertDialog.Builder(act).create();
			mAlertDialog.setMessage(act.getString(R.string.offer_refresh_msg));
			mAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, act.getString(R.string.button_ok), new DialogOkListener());
			mAlertDialog.show();
		}
	}

	/**
	 * Picks the theme-aware getDrawable on API 21 and above, resolving against the application
	 * context's theme rather than the activity's theme. Older devices use the single-argument
	 * form.
	 */
	public static Drawable getImageDrawable(int drawableInt, Activity act)
	{
		int sdk = android.os.Build.VERSION.SDK_INT;
		if (sdk >= Build.VERSION_CODES.LOLLIPOP)
		{
			return act.getResources().getDrawable(drawableInt, act.getApplicationContext().getTheme());
		} else
		{
			return act.getResources().getDrawable(drawableInt);
		}
	}

	/**
	 * Sets a StateListDrawable as the layout background, using the API 16 setter when available.
	 */
	public static void setBackground(RelativeLayout ll, StateListDrawable rd)
	{
		int sdk = android.os.Build.VERSION.SDK_INT;
		if (sdk >= Build.VERSION_CODES.JELLY_BEAN)
		{
			ll.setBackground(rd);
		} else
		{
			ll.setBackgroundDrawable(rd);
		}
	}

	/**
	 * Bonus is 5% of earned points, truncated toward zero by intValue. For example, 250 gives
	 * 12.5, so the text is "Redeem Bonus: +12 pts", and 19 gives 0.95, so the text is "+0 pts".
	 */
	public static String determineRedeemTxt(int earned)
	{
		int redeemPoint = new Double(earned * 0.05).intValue();
		return "Redeem Bonus: +" + redeemPoint + " pts";
	}

	/**
	 * Finds a child view by its resource name rather than its generated R.id constant. The name is
	 * resolved at runtime against the "id" type in this app's package, then searched under v.
	 */
	public static View getViewByString(String id, View v, Activity act)
	{
		int resId = act.getResources().getIdentifier(id, "id", act.getPackageName());
		return v.findViewById(resId);
	}

	/**
	 * Returns the dialog without showing it. It cannot be dismissed by back or outside touch, so
	 * the caller must hide it, for example with safeHideProgress.
	 */
	public static ProgressDialog initProgressDialog(Context c)
	{
		ProgressDialog pd = new ProgressDialog(c);
		pd.setIndeterminate(true);
		pd.setCancelable(false);
		pd.setMessage(c.getString(R.string.process_loading));
		return pd;
	}

	/**
	 * Inflated with a null parent, so the layout's root layout params are not applied until
	 * setView attaches it.
	 */
	public static void showReachedLimitNotice(String message, String type, Activity act)
	{
		LayoutInflater layoutInflater = act.getLayoutInflater();
		View view = layoutInflater.inflate(R.layout.dialog_limit_reached, null);

		AlertDialog dialog = new AlertDialog.Builder(act).create();

		View okBtn = view.findViewById(R.id.limit_dialog_ok_btn);
		TextView titleTxt = null;
		ImageView img = (ImageView) view.findViewById(R.id.limit_dialog_img);
		Drawable d = null;

		// Only the exact type "type_complete_offer" selects the limit-reached icon. Null or any
		// other value falls back to the cone icon; the null check comes first, so a null type is
		// harmless.
		if (type != null && type.equals("type_complete_offer"))
		{
			d = ViewUtil.getImageDrawable(R.drawable.icon_limit_reached, act);
		} else
		{
			d = ViewUtil.getImageDrawable(R.drawable.icon_cone, act);
		}

		img.setImageDrawable(d);

		// A null message leaves whatever text the layout already defines.
		if (message != null)
		{
			titleTxt = (TextView) view.findViewById(R.id.limit_reached_txt);
			titleTxt.setText(message);
		}

		okBtn.setOnClickListener(new LimitDialogOkListener(dialog));

		dialog.setView(view);
		dialog.show();
	}

	/**
	 * The title shows the result with a leading plus, for example 50 becomes "+50", passed into
	 * the points format string. The message fills the body.
	 */
	public static void showRewardedPopup(int result, String message, final RewardConfirmClick pop, Activity act)
	{
		String resultStr = Integer.toString(result);

		LayoutInflater layoutInflater = act.getLayoutInflater();
		View view = layoutInflater.inflate(R.layout.dialog_get_rewarded, null);

		TextView msgTv = (TextView) view.findViewById(R.id.offer_dialog_title);
		msgTv.setText(act.getString(R.string.general_xyz_karma_points, "+" + resultStr));

		msgTv = (TextView) view.findViewById(R.id.offer_dialog_msg);
		msgTv.setText(message);

		Button okBtn = (Button) view.findViewById(R.id.reward_btn_ok);

		final AlertDialog dialog = new AlertDialog.Builder(act).create();

		// With cancel disabled, back and outside touches cannot close the dialog, so it closes
		// only through the OK button. That button also runs pop.
		dialog.setCancelable(false);

		okBtn.setOnClickListener(new RewardConfirmListener(dialog, pop));

		dialog.setView(view);
		dialog.show();
	}

	/**
	 * The three safe* helpers do nothing for a null dialog, so callers can pass a dialog that was
	 * never created.
	 */
	public static void safeShowProgressMsg(final ProgressDialog pd, String msg)
	{
		if (pd != null)
		{
			pd.setMessage(msg);
			pd.show();
		}
	}

	public static void safeShowProgress(final ProgressDialog pd)
	{
		if (pd != null)
		{
			pd.show();
		}
	}

	public static void safeHideProgress(final ProgressDialog pd)
	{
		if (pd != null)
		{
			pd.dismiss();
		}
	}

	/**
	 * The optional message is parsed as HTML. A null message hides the extra line completely
	 * (GONE), so it takes no space in the layout.
	 */
	public static void showRewardInfoPopup(String message, Activity act)
	{
		LayoutInflater layoutInflater = act.getLayoutInflater();
		View view = layoutInflater.inflate(R.layout.dialog_reward_level, null);

		Button okBtn = (Button) view.findViewById(R.id.reward_info_btn_ok);
		final AlertDialog dialog = new AlertDialog.Builder(act).create();

		dialog.setCancelable(false);

		TextView extraTextView = (TextView) view.findViewById(R.id.offer_dialog_msg_extra);
		if (message != null)
		{
			extraTextView.setVisibility(View.VISIBLE);
			extraTextView.setText(Html.fromHtml(message));
		} else
		{
			extraTextView.setVisibility(View.GONE);
		}

		okBtn.setOnClickListener(new RewardInfoOkListener(dialog));

		dialog.setView(view);
		dialog.show();
	}

	/**
	 * Touching outside the dialog cancels it, and the attached cancel listener then dismisses it.
	 */
	public static void initCancelOnOutside(Dialog d)
	{
		d.setCanceledOnTouchOutside(true);
		d.setOnCancelListener(new CancelDialogListener());
	}

	/**
	 * Guards the badge and menu-invalidation helpers, which do nothing below this level.
	 */
	private static boolean isAtLeastApi16()
	{
		// 16 is Android 4.1 Jelly Bean
		return android.os.Build.VERSION.SDK_INT >= 16 ? true : false;
	}

	/**
	 * Red and blue variants differ only in the colour resource passed to setBadgeOnMenuItem.
	 */
	public static void handleSetBadgeOnMenuItemRed(int menuItemId, int count, Menu menu, Activity act)
	{
		if (isAtLeastApi16())
		{
			int colorInt = act.getResources().getColor(R.color.notificationBadge_bg);
			setBadgeOnMenuItem(menuItemId, menu, count, colorInt, act);
		}
	}

	public static void handleSetBadgeOnMenuItemBlue(int menuItemId, int count, Menu menu, Activity act)
	{
		if (isAtLeastApi16())
		{
			int colorInt = act.getResources().getColor(R.color.notificationBadge_bg_blue);
			setBadgeOnMenuItem(menuItemId, menu, count, colorInt, act);
		}
	}

	/**
	 * The item's icon must be a LayerDrawable for MyBadgeDrawable to draw onto. A missing item or
	 * any other icon type throws inside the try and is only logged through CrashUtil, leaving the
	 * icon unchanged.
	 */
	private static void setBadgeOnMenuItem(int menuItemId, Menu menu, int count, int colorInt, Activity act)
	{
		try
		{
			MenuItem itemCart = menu.findItem(menuItemId);
			LayerDrawable icon = (LayerDrawable) itemCart.getIcon();
			MyBadgeDrawable.setBadgeCount(act, icon, count, colorInt);
		} catch (Exception e)
		{
			CrashUtil.log(e);
		}
	}

	/**
	 * invalidateOptionsMenu makes the activity rebuild its options menu, which gives the badge and
	 * visibility helpers a chance to run again.
	 */
	public static void handleInvalidateOptionsForIcons(Activity act)
	{
		if (isAtLeastApi16())
		{
			act.invalidateOptionsMenu();
		}
	}

	/**
	 * Both buttons dismiss before reporting the choice. The dialog stays cancelable, so the back
	 * key closes it without calling response.
	 */
	public static void showOguryConsent(final OguryConsentResponse response, Activity act)
	{
		LayoutInflater layoutInflater = act.getLayoutInflater();
		View view = layoutInflater.inflate(R.layout.dialog_ogury_consent, null);

		AlertDialog dialog = new AlertDialog.Builder(act).create();

		Button nextBtn = (Button) view.findViewById(R.id.ogury_consent_btn_next);
		TextView cancelTxt = (TextView) view.findViewById(R.id.ogury_consent_btn_cancel);

		nextBtn.setOnClickListener(new OguryConsentAcceptListener(dialog, response));
		cancelTxt.setOnClickListener(new OguryConsentCancelListener(dialog, response));

		dialog.setView(view);
		dialog.show();
	}

	/**
	 * Icon URL, title and subtitle come from stored string preferences. The literal arguments are
	 * used when a key has no stored value, and the icon URL defaults to null.
	 */
	public static void showInmarketLocationAlert_Active(Activity act)
	{
		LayoutInflater layoutInflater = act.getLayoutInflater();
		View view = layoutInflater.inflate(R.layout.dialog_prepermission_location, null);

		AlertDialog dialog = new AlertDialog.Builder(act).create();

		String imgUrl = SharedPrefString.getWithDefaultString(SharedPrefString.StringKey.INMARKET_ALERT_ICONURL, null, act);
		String title = SharedPrefString.getWithDefaultString(SharedPrefString.StringKey.INMARKET_ALERT_TITLE_ACTIVE, "Location Rewards is currently active", act);
		String subtitle = SharedPrefString
				.getWithDefaultString(
						SharedPrefString.StringKey.INMARKET_ALERT_SUBTITLE_ACTIVE,
						"Earn rewards when you are near a partner retailer when they are running a special deal (Walmart, Target, and hundreds more ..) You will need to enable Location Service for PointJar [Settings > Apps > App permissions > Location] to activate this feature.",
						act);

		ImageView imgView = (ImageView) view.findViewById(R.id.dialog_permission_icon);
		// The stored URL, or null, is handed to ImageUtil to fill the icon view.
		ImageUtil.displayImageWhiteIcon(imgUrl, imgView, act);

		TextView txtTitle = (TextView) view.findViewById(R.id.dialog_permission_title);
		txtTitle.setText(title);

		TextView txtDesp = (TextView) view.findViewById(R.id.dialog_permission_msg);
		txtDesp.setText(subtitle);

		ImageButton cancelBtn = (ImageButton) view.findViewById(R.id.dialog_cancel_btn);
		cancelBtn.setOnClickListener(new ActiveAlertCancelListener(dialog));

		View okBtn = view.findViewById(R.id.dialog_ok_btn);
		okBtn.setOnClickListener(new ActiveAlertOkListener(dialog));

		// Not cancelable, so only the close and OK buttons end this dialog; both simply dismiss
		// it.
		dialog.setCancelable(false);
		dialog.setView(view);
		dialog.show();
	}

	/**
	 * Same layout and preference-driven texts as the active alert, with the disabled keys. Here
	 * only the OK button calls response.onDismiss; the close button just dismisses.
	 */
	public static void showInmarketLocationAlert_Disabled(final IPrePermissionResponse response, Activity act)
	{
		LayoutInflater layoutInflater = act.getLayoutInflater();
		View view = layoutInflater.inflate(R.layout.dialog_prepermission_location, null);

		AlertDialog dialog = new AlertDialog.Builder(act).create();

		String imgUrl = SharedPrefString.getWithDefaultString(SharedPrefString.StringKey.INMARKET_ALERT_ICONURL, null, act);
		String title = SharedPrefString.getWithDefaultString(SharedPrefString.StringKey.INMARKET_ALERT_TITLE_DISABLED, "Location Rewards is currently disabled", act);
		String subtitle = SharedPrefString
				.getWithDefaultString(
						SharedPrefString.StringKey.INMARKET_ALERT_SUBTITLE_DISABLED,
						"Earn rewards when you are near a partner retailer when they are running a special deal (Walmart, Target, and hundreds more ..) You will need to enable Location Service for PointJar [Settings > Apps > App permissions > Location] to activate this feature.",
						act);

		ImageView imgView = (ImageView) view.findViewById(R.id.dialog_permission_icon);
		ImageUtil.displayImageWhiteIcon(imgUrl, imgView, act);

		TextView txtTitle = (TextView) view.findViewById(R.id.dialog_permission_title);
		txtTitle.setText(title);

		TextView txtDesp = (TextView) view.findViewById(R.id.dialog_permission_msg);
		txtDesp.setText(subtitle);

		ImageButton cancelBtn = (ImageButton) view.findViewById(R.id.dialog_cancel_btn);
		cancelBtn.setOnClickListener(new DisabledAlertCancelListener(dialog));

		View okBtn = view.findViewById(R.id.dialog_ok_btn);
		okBtn.setOnClickListener(new DisabledAlertOkListener(dialog, response));

		dialog.setCancelable(false);
		dialog.setView(view);
		dialog.show();
	}

	/**
	 * Each null argument is replaced by a default: the critical-update title and message
	 * resources, and the store listing address for domain.
	 */
	public static void showCriticalUpdate(String title, String msg, String domain, Activity act)
	{
		if (title == null)
			title = act.getString(R.string.alert_update_critical_title);

		if (msg == null)
			msg = act.getString(R.string.alert_update_critical_msg);

		if (domain == null)
			domain = "http://play.google.com/store/apps/details?id=com.cynerix.app";

		final String url = domain;

		LayoutInflater layoutInflater = act.getLayoutInflater();
		View view = layoutInflater.inflate(R.layout.dialog_upgrade_critical, null);

		ImageButton cancelBtn = (ImageButton) view.findViewById(R.id.dialog_cancel_btn);
		// With the close button hidden and cancel disabled, no control in this dialog dismisses
		// it; the upgrade button only opens the link.
		cancelBtn.setVisibility(View.GONE);

		TextView txtTitle = (TextView) view.findViewById(R.id.dialog_title);
		txtTitle.setText(title);

		TextView txtDesp = (TextView) view.findViewById(R.id.dialog_msg);
		txtDesp.setText(msg);

		LinearLayout upgradeBtn = (LinearLayout) view.findViewById(R.id.dialog_upgrade_btn);

		// A plain Dialog with a full-screen style, sized to match the parent, with no title, the
		// full-screen window flag and a transparent window background.
		final Dialog dialog = new Dialog(act, R.style.Dialog_Fullscreen);
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// requestFeature has to run before setContentView below, or the platform throws.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
		dialog.getWindow().setBackgroundDrawable(colorDrawable);
		dialog.setCancelable(false);

		cancelBtn.setOnClickListener(new CriticalDismissListener(dialog));

		upgradeBtn.setOnClickListener(new CriticalUpgradeListener(dialog, url, act));

		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * Tabs are added in the order of tabTitles, and tab i selects pager page i, so titles must
	 * follow the adapter's page order. This listener only moves the pager when a tab is chosen.
	 */
	public static TabLayout initTabLayout(int tabLayoutIdInt, Activity act, ViewPager mViewPager, String... tabTitles)
	{
		int primaryColor = act.getResources().getColor(R.color.krmlib_appbar_color);

		TabLayout tabLayout = (TabLayout) act.findViewById(tabLayoutIdInt);
		tabLayout.setBackgroundColor(primaryColor);

		// An empty varargs list adds no tabs but still styles the layout and attaches the
		// listener.
		for (int i = 0; i < tabTitles.length; i++)
		{
			tabLayout.addTab(tabLayout.newTab().setText(tabTitles[i]));
		}

		tabLayout.addOnTabSelectedListener(new ViewPagerTabListener(mViewPager));
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		tabLayout.setTabMode(TabLayout.MODE_FIXED);

		return tabLayout;
	}

	/**
	 * Keeps the links of a page inside its WebView; the older info pages' clients extend it.
	 */
	public static class InPageWebViewClient extends WebViewClient
	{
		/**
		 * Loads every clicked link in the same WebView; returning true tells the WebView the load
		 * was handled here.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			view.loadUrl(url);
			return true;
		}
	}

	/**
	 * Holds the activity so the click can start the TERMS fragment through ContainerActivity;
	 * PrivacyClickListener below does the same for PRIVACY.
	 */
	private static class TosClickListener implements View.OnClickListener
	{
		private final Activity act;

		TosClickListener(Activity act)
		{
			this.act = act;
		}

		@Override
		public void onClick(View v)
		{
			ContainerActivity.startFrag(ContainerActivity.FragType.TERMS, act);
		}
	}

	private static class PrivacyClickListener implements View.OnClickListener
	{
		private final Activity act;

		PrivacyClickListener(Activity act)
		{
			this.act = act;
		}

		@Override
		public void onClick(View v)
		{
			ContainerActivity.startFrag(ContainerActivity.FragType.PRIVACY, act);
		}
	}

	/**
	 * Positive-button handler of the refresh notice; it only closes the dialog.
	 */
	private static class DialogOkListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			dialog.dismiss();
		}
	}

	/**
	 * Closes the dialog it was built with; the limit, reward-info and location-alert buttons.
	 */
	private static class DismissClickListener implements View.OnClickListener
	{
		/**
		 * Base class for buttons whose only job is to close the dialog they were built with. The
		 * subclasses below add no behaviour and only give each button its own listener type.
		 */
		private final Dialog dialog;

		DismissClickListener(Dialog dialog)
		{
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v)
		{
			dialog.dismiss();
		}
	}

	private static class LimitDialogOkListener extends DismissClickListener
	{
		LimitDialogOkListener(AlertDialog dialog)
		{
			super(dialog);
		}
	}

	private static class RewardInfoOkListener extends DismissClickListener
	{
		RewardInfoOkListener(AlertDialog dialog)
		{
			super(dialog);
		}
	}

	private static class ActiveAlertCancelListener extends DismissClickListener
	{
		ActiveAlertCancelListener(AlertDialog dialog)
		{
			super(dialog);
		}
	}

	private static class ActiveAlertOkListener extends DismissClickListener
	{
		ActiveAlertOkListener(AlertDialog dialog)
		{
			super(dialog);
		}
	}

	private static class DisabledAlertCancelListener extends DismissClickListener
	{
		DisabledAlertCancelListener(AlertDialog dialog)
		{
			super(dialog);
		}
	}

	private static class CriticalDismissListener extends DismissClickListener
	{
		CriticalDismissListener(Dialog dialog)
		{
			super(dialog);
		}
	}

	/**
	 * Closes the reward dialog, then runs the caller's callback.
	 */
	private static class RewardConfirmListener implements View.OnClickListener
	{
		private final AlertDialog dialog;
		private final RewardConfirmClick pop;

		RewardConfirmListener(AlertDialog dialog, RewardConfirmClick pop)
		{
			this.dialog = dialog;
			this.pop = pop;
		}

		@Override
		public void onClick(View v)
		{
			dialog.dismiss();
			pop.onClick();
		}
	}

	/**
	 * Used by initCancelOnOutside; on cancel it dismisses the dialog.
	 */
	private static class CancelDialogListener implements DialogInterface.OnCancelListener
	{
		@Override
		public void onCancel(DialogInterface dialog)
		{
			dialog.dismiss();
		}
	}

	/**
	 * Pairs the dismissal of the disabled-location alert with the caller's onDismiss callback, in
	 * that order.
	 */
	private static class DisabledAlertOkListener implements View.OnClickListener
	{
		private final AlertDialog dialog;
		private final IPrePermissionResponse response;

		DisabledAlertOkListener(AlertDialog dialog, IPrePermissionResponse response)
		{
			this.dialog = dialog;
			this.response = response;
		}

		@Override
		public void onClick(View v)
		{
			dialog.dismiss();
			response.onDismiss();
		}
	}

	/**
	 * Opens the store link; the dialog stays, as the old version can't be used any more.
	 */
	private static class CriticalUpgradeListener implements View.OnClickListener
	{
		/**
		 * Holds the resolved store address and the activity needed to open it through
		 * MyUtil.gotoBrowserLink.
		 */
		private final String url;
		private final Activity act;

		CriticalUpgradeListener(Dialog dialog, String url, Activity act)
		{
			this.url = url;
			this.act = act;
		}

		@Override
		public void onClick(View v)
		{
			MyUtil.gotoBrowserLink(url, act);
		}
	}

	private static class ViewPagerTabListener implements TabLayout.OnTabSelectedListener
	{
		private final ViewPager viewPager;

		ViewPagerTabListener(ViewPager viewPager)
		{
			this.viewPager = viewPager;
		}

		@Override
		public void onTabSelected(TabLayout.Tab tab)
		{
			// The tab position maps directly to the pager index.
			viewPager.setCurrentItem(tab.getPosition());
		}

		/**
		 * Unselect and reselect need no action; only a new selection moves the pager.
		 */
		@Override
		public void onTabUnselected(TabLayout.Tab tab)
		{
		}

		@Override
		public void onTabReselected(TabLayout.Tab tab)
		{
		}
	}

	/**
	 * Accept path of the consent dialog: dismiss, then report true.
	 */
	private static class OguryConsentAcceptListener implements View.OnClickListener
	{
		private final AlertDialog dialog;
		private final OguryConsentResponse response;

		OguryConsentAcceptListener(AlertDialog dialog, OguryConsentResponse response)
		{
			this.dialog = dialog;
			this.response = response;
		}

		@Override
		public void onClick(View v)
		{
			dialog.dismiss();
			response.onOguryClick(true);
		}
	}

	/**
	 * Decline path of the consent dialog: dismiss, then report false.
	 */
	private static class OguryConsentCancelListener implements View.OnClickListener
	{
		private final AlertDialog dialog;
		private final OguryConsentResponse response;

		OguryConsentCancelListener(AlertDialog dialog, OguryConsentResponse response)
		{
			this.dialog = dialog;
			this.response = response;
		}

		@Override
		public void onClick(View v)
		{
			dialog.dismiss();
			response.onOguryClick(false);
		}
	}
}

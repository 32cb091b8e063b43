package com.belrolio.ui.entry_view_util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrolio.R;
import com.belrolio.karmatime.permissions.GaidValidationUtil;
import com.belrolio.karmatime.permissions.UsageAccessPermissionManager;
import com.belrolio.model.CategoryKarmaTimeOfferDataHoriz;
import com.belrolio.ui.home.HorizKarmaTimeOfferAdapter;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.RecyclerViewUtil;
import com.belrolio.utils_dialog.KarmaTimePermissionDialogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Utility class for displaying KarmaTime offers in category entries.
 * 
 * This class manages KarmaTime offer display within category containers,
 * including RecyclerView setup, empty states, and usage permission prompts.
 */
public class CategoryKarmaTimeHorizEntryViewUtil {

	// Cache for RecyclerView adapters
	public static HashMap adapterCache = new HashMap();

	/**
	 * Entry point that GaidResultRunnable calls on the UI thread when the GAID check fails.
	 */
	public static void showGaidWarning(RecyclerView recyclerView, View emptyView, Context context) {
		showGaidWarningView(recyclerView, emptyView, context);
	}

	/**
	 * Called by GaidResultRunnable only after the GAID check passed and the list holds at least
	 * one offer.
	 */
	public static void showKarmaTimeOffers(RecyclerView recyclerView, View emptyView, ArrayList list, CategoryKarmaTimeOfferDataHoriz horiz, Context context, Activity activity, HorizKarmaTimeOfferAdapter.IClickResponse response) {
		populateKarmaTimeList(recyclerView, emptyView, list, horiz, context, activity, response);
	}

	/**
	 * Called by GaidResultRunnable when the GAID is valid but the list is null or empty.
	 */
	public static void showEmptyEntry(RecyclerView recyclerView, View emptyView, Context context) {
		showEmptyView(recyclerView, emptyView, context);
	}

	/**
	 * Loads KarmaTime offers for a category entry.
	 * Checks the GAID on a background thread and then shows the offers,
	 * the empty view or the GAID warning on the UI thread.
	 */
	public static void loadKarmaTimeOffers(RecyclerView recyclerView, View emptyView, ArrayList list, CategoryKarmaTimeOfferDataHoriz horiz, Context context, Activity activity, HorizKarmaTimeOfferAdapter.IClickResponse response) {
		// The GAID lookup runs off the main thread. GaidCheckTask posts its result back through
		// activity.runOnUiThread, so every view change still happens on the UI thread. Each call
		// starts its own thread, and overlapping calls apply their results in whatever order the
		// checks finish.
		Runnable task = new GaidCheckTask(context, activity, recyclerView, emptyView, list, horiz, response);
		new Thread(task).start();
	}

	/**
	 * Both callbacks are empty and the tag is not read. The listener only exists so the grid setup
	 * receives one.
	 */
	public static RecyclerView.OnScrollListener createScrollListener(String tag) {
		return new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			}
		};
	}

	/**
	 * Shows the empty view when there are no KarmaTime offers available.
	 */
	public static void showEmptyView(RecyclerView recyclerView, View emptyView, Context context) {
		// Only one of the list and the empty view is visible at a time. Every state method in this
		// class sets both.
		recyclerView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		emptyView.setOnClickListener(null);

		// Set empty state content using ResourceUtil for consistency
		String titleText = LocStringUtil.getLocString(R.string.karmatime_empty_item_title, context);
		String subtitleText = LocStringUtil.getLocString(R.string.karmatime_empty_item_subtitle, context);
		// The three views below are looked up by name and used without a null check, so emptyView
		// must contain views with these names.
		int emptyImageId = com.belrolio.util.ResourceUtil.getDrawableIdFromString("img_empty_item_karmatime", context);

		((ImageView)com.belrolio.util.ResourceUtil.getViewByString("empty_item_generic_img", emptyView, context)).setImageResource(emptyImageId);
		((TextView)com.belrolio.util.ResourceUtil.getViewByString("empty_item_generic_primary_text", emptyView, context)).setText(titleText);
		((TextView)com.belrolio.util.ResourceUtil.getViewByString("empty_item_generic_secondary_text", emptyView, context)).setText(subtitleText);
	}

	/**
	 * Shows the GAID warning view when no valid GAID is available.
	 * A click on the view opens the GAID settings.
	 */
	public static void showGaidWarningView(RecyclerView recyclerView, View emptyView, Context context) {
		recyclerView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);

		// Add click handler to open GAID settings
		emptyView.setOnClickListener(new View.OnClickListener() {
			// This listener stays on emptyView until another state replaces it. showEmptyView
			// clears it when the empty state is shown.
			public void onClick(View view) {
				GaidValidationUtil.openGaidSettings(context);
			}
		});

		// Set GAID warning content using ResourceUtil for consistency
		String titleText = LocStringUtil.getLocString(R.string.alert_missing_gaid_title, context);
		String messageText = LocStringUtil.getLocString(R.string.alert_missing_gaid_msg, context);
		int warningImageId = com.belrolio.util.ResourceUtil.getDrawableIdFromString("img_warning_dialog", context);

		((ImageView)com.belrolio.util.ResourceUtil.getViewByString("empty_item_generic_img", emptyView, context)).setImageResource(warningImageId);
		((TextView)com.belrolio.util.ResourceUtil.getViewByString("empty_item_generic_primary_text", emptyView, context)).setText(titleText);
		((TextView)com.belrolio.util.ResourceUtil.getViewByString("empty_item_generic_secondary_text", emptyView, context)).setText(messageText);
	}

	/**
	 * Populates the RecyclerView with KarmaTime offers.
	 * Sets up horizontal grid layout with snap scrolling and initializes the adapter.
	 * 
	 * @param recyclerView RecyclerView to populate
	 * @param emptyView Empty view to hide when content is loaded
	 * @param list List of KarmaTime offers to display
	 * @param horiz Category configuration (row count, title, etc.)
	 * @param context Context for the adapter
	 * @param activity Hosting activity
	 * @param response Click response handler
	 */
	public static void populateKarmaTimeList(RecyclerView recyclerView, View emptyView, ArrayList list, CategoryKarmaTimeOfferDataHoriz horiz, Context context, Activity activity, HorizKarmaTimeOfferAdapter.IClickResponse response) {
		recyclerView.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);

		// Get or create adapter from cache
		WeakReference<?> cachedRef = (WeakReference<?>)adapterCache.get("karmatime_dummy_tag");
		HorizKarmaTimeOfferAdapter horizAdapter = cachedRef == null ? null : (HorizKarmaTimeOfferAdapter)cachedRef.get();
		// The cached adapter is reused only while it is still attached to this recyclerView. On
		// the first call, or for another RecyclerView, a new adapter is built and replaces the
		// entry. The map is static with one fixed key, so it holds at most one KarmaTime adapter
		// across all categories.
		if (horizAdapter == null || recyclerView.getAdapter() != horizAdapter) {
			// maxRowCount is passed to the grid setup as its row/span count.
			int columnCount = horiz.maxRowCount;

			horizAdapter = new HorizKarmaTimeOfferAdapter(horiz, context, response);
			// list.size() reaches the grid setup only when the adapter is created. A reused
			// adapter keeps the layout from the first call even if the list size changes.
			RecyclerViewUtil.initRecyclerViewHorizontalSnapGrid(recyclerView, horizAdapter, columnCount, list.size(), null, activity, createScrollListener("karmatime_dummy_tag"), null);
			adapterCache.put("karmatime_dummy_tag", new WeakReference<HorizKarmaTimeOfferAdapter>(horizAdapter));
		}

		// Update adapter data and refresh UI
		horizAdapter.setDataList(null, list);
		// Data is replaced and fully redrawn on every call, including right after the adapter was
		// created.
		horizAdapter.notifyDataSetChanged();
	}

	/**
	 * Shows usage permission prompt when Usage Access permission is not granted.
	 * A click on the view opens the permission dialog with the category's texts.
	 * 
	 * @param recyclerView RecyclerView to hide
	 * @param emptyView Empty view to show with permission prompt
	 * @param horiz Category configuration with permission text
	 * @param context Context for the views and dialog
	 */
	public static void showUsagePermissionPrompt(RecyclerView recyclerView, View emptyView, CategoryKarmaTimeOfferDataHoriz horiz, Context context) {
		recyclerView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);

		// Add click handler to open permission dialog
		emptyView.setOnClickListener(new View.OnClickListener() {
			// Both dialog callbacks are empty, so a grant does not reload offers here. The prompt
			// stays until initCategorViewHomePage runs again.
			public void onClick(View view) {
				// Show permission dialog with custom text
				KarmaTimePermissionDialogUtil.showPermissionDialog(context, new KarmaTimePermissionDialogUtil.IDialogResponse() {
					@Override
					public void onPermissionGranted() {
					}

					@Override
					public void onPermissionDenied() {
					}
				}, horiz.permissionTitle, horiz.permissionExplanation);
			}
		});

		// Set permission prompt content using ResourceUtil for consistency
		String titleText = LocStringUtil.getLocString(R.string.alert_need_app_usage_title, context);
		String messageText = LocStringUtil.getLocString(R.string.alert_need_app_usage_msg, context);
		int warningImageId = com.belrolio.util.ResourceUtil.getDrawableIdFromString("img_warning_dialog", context);

		((ImageView)com.belrolio.util.ResourceUtil.getViewByString("empty_item_generic_img", emptyView, context)).setImageResource(warningImageId);
		((TextView)com.belrolio.util.ResourceUtil.getViewByString("empty_item_generic_primary_text", emptyView, context)).setText(titleText);
		((TextView)com.belrolio.util.ResourceUtil.getViewByString("empty_item_generic_secondary_text", emptyView, context)).setText(messageText);
	}

	/**
	 * Initializes the KarmaTime category view for the home page.
	 * 
	 * The layout consists of:
	 * 1. Header section with category title and subtitle
	 * 2. RecyclerView with horizontal scrolling for KarmaTime offers
	 * 3. Empty view for no data, missing GAID or permission states
	 * 
	 * State management:
	 * - No permission: Shows the usage permission prompt
	 * - No valid GAID: Shows the GAID warning
	 * - No data: Shows the empty state
	 * - Has data: Shows RecyclerView with horizontal scrolling
	 * 
	 * @param view The root view holding the category views
	 * @param horiz CategoryKarmaTimeOfferDataHoriz containing category title
	 * @param activity The calling activity
	 * @param response The click listener for KarmaTime items
	 */
	public static void initCategorViewHomePage(View view, CategoryKarmaTimeOfferDataHoriz horiz, Activity activity, HorizKarmaTimeOfferAdapter.IClickResponse response) {
		// Get category container for click handling
		RelativeLayout categoryContainer = (RelativeLayout)com.belrolio.util.ResourceUtil.getViewByString("category_container_id1", view, activity);
		
		// Set up category header
		TextView categoryTitle = (TextView)com.belrolio.util.ResourceUtil.getViewByString("category_title_id1", view, activity);
		categoryTitle.setText(horiz.categoryTitle);
		categoryTitle.setVisibility(View.VISIBLE);
		
		// Handle subtitle display
		View subtitleContainer = com.belrolio.util.ResourceUtil.getViewByString("category_subtitle_container", view, activity);
		TextView categorySubtitle = (TextView)com.belrolio.util.ResourceUtil.getViewByString("category_subtitle", view, activity);
		View chevronBg = com.belrolio.util.ResourceUtil.getViewByString("category_icon_chevron_bg", view, activity);
		// A null subtitle hides the container and clears its animation, so a pulse started by an
		// earlier bind of the same view stops.
		if (horiz.categorySubtitle != null) {
			subtitleContainer.setVisibility(View.VISIBLE);
			categorySubtitle.setText(horiz.categorySubtitle);
			// Start pulsing animation on the subtitle
			android.view.animation.Animation pulseAnimation = android.view.animation.AnimationUtils.loadAnimation(activity, R.anim.cta_pulse);
			subtitleContainer.startAnimation(pulseAnimation);
		} else {
			subtitleContainer.setVisibility(View.GONE);
			subtitleContainer.clearAnimation();
		}
		
		// Hide chevron and make the header non-clickable
		chevronBg.setVisibility(View.GONE);
		// The KarmaTime header is never clickable, unlike the chevron variant in
		// CategoryOfferEntryViewUtil.
		categoryContainer.setClickable(false);
		
		// Get KarmaTime data list
		java.util.ArrayList<com.belrolio.model.KarmaTimeData> karmatimeList = horiz.karmatimeDataList;
		
		// Get UI components
		RecyclerView recyclerView = (RecyclerView)com.belrolio.util.ResourceUtil.getViewByString("recycler_view_id", view, activity);
		View emptyView = com.belrolio.util.ResourceUtil.getViewByString("empty_item_id", view, activity);

		// Check Usage Access permission first
		if (!UsageAccessPermissionManager.hasUsageAccessPermission(activity)) {
			// Show permission prompt instead of loading offers
			showUsagePermissionPrompt(recyclerView, emptyView, horiz, activity);
			return;
		}

		// Check the GAID asynchronously, then show the offers
		loadKarmaTimeOffers(recyclerView, emptyView, karmatimeList, horiz, activity, activity, response);
	}
}

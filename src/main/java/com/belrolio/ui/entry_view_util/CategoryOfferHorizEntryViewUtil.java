package com.belrolio.ui.entry_view_util;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrolio.model.CategoryPromotedOfferData;
import com.belrolio.model.OfferData;
import com.belrolio.ui.home.HorizPromotedOfferAdapter;
import com.belrolio.util.RecyclerViewUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Category view utility for displaying promoted HORIZONTAL offers with RecyclerView.
 * 
 * This utility provides category display with:
 * - Category header with title and subtitle
 * - Horizontal scrolling RecyclerView with configurable rows
 * - Click handling for individual promoted offers
 */
public class CategoryOfferHorizEntryViewUtil {

	// Cache for RecyclerView adapters to avoid recreation
	public static HashMap adapterCache = new HashMap();
	
	/**
	 * Creates a scroll listener for the RecyclerView.
	 */
	public static RecyclerView.OnScrollListener createScrollListener(String tag) {
		// Both callbacks are empty and the tag is not read.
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
	 * Initializes the category view for promoted offers on the home page.
	 * 
	 * The layout consists of:
	 * 1. Category container with header (title + subtitle) and RecyclerView below
	 * 2. Horizontal scrolling RecyclerView with HorizPromotedOfferAdapter for promoted offers
	 * 3. Empty view, kept hidden
	 * 
	 * @param view The root view of the parent Fragment/Activity
	 * @param categoryData The CategoryPromotedOfferData containing offers and category info
	 * @param activity The calling Activity
	 * @param response The callback for handling promoted offer clicks
	 */
	public static void initCategorViewHomePage(View view, CategoryPromotedOfferData categoryData, final Activity activity, HorizPromotedOfferAdapter.IClickResponse response) {
		final RelativeLayout category = (RelativeLayout)com.belrolio.util.ResourceUtil.getViewByString("category_container_id1", view, activity);
		
		// Set up category content
		final TextView categoryTitle = (TextView)com.belrolio.util.ResourceUtil.getViewByString("category_title_id1", view, activity);
		// The title is set as given, with no offer count, unlike CategoryOfferEntryViewUtil.
		categoryTitle.setText(categoryData.categoryTitle);
		categoryTitle.setVisibility(View.VISIBLE);
		
		final ImageView subtitleImage = (ImageView)com.belrolio.util.ResourceUtil.getViewByString("category_subtitle_image", view, activity);
		final TextView subtitle = (TextView)com.belrolio.util.ResourceUtil.getViewByString("category_subtitle", view, activity);
		if (categoryData.categorySubtitle != null) {
			// Show subtitle with icon
			subtitleImage.setVisibility(View.VISIBLE);
			subtitle.setVisibility(View.VISIBLE);
			subtitle.setText(categoryData.categorySubtitle);
		} else {
			subtitleImage.setVisibility(View.GONE);
			subtitle.setVisibility(View.GONE);
		}
		
		// Hide chevron for horizontal view
		View chevronView = com.belrolio.util.ResourceUtil.getViewByString("category_icon_chevron_bg", view, activity);
		chevronView.setVisibility(View.GONE);
		
		// Keep category container non-clickable
		category.setClickable(false);
		
		// Get offer list and RecyclerView components
		ArrayList<OfferData> offerList = categoryData.offerDataList;
		RecyclerView recyclerView = (RecyclerView)com.belrolio.util.ResourceUtil.getViewByString("recycler_view_id", view, activity);
		View emptyItemView = com.belrolio.util.ResourceUtil.getViewByString("empty_item_id", view, activity);

		// offerDataList must be non-null, since size() is called on it directly. An empty list
		// hides both the list and the empty view, leaving only the header.
		if (offerList.size() > 0) {
			// Show RecyclerView with horizontal scrolling
			recyclerView.setVisibility(View.VISIBLE);
			emptyItemView.setVisibility(View.GONE);

			// Get or create adapter from cache to avoid recreation
			WeakReference<?> cachedRef = (WeakReference<?>)adapterCache.get("promo_dummy_tag");
			HorizPromotedOfferAdapter horizAdapter = cachedRef == null ? null : (HorizPromotedOfferAdapter)cachedRef.get();
			// Same reuse rule as the KarmaTime view, but with its own static map. The single key
			// "promo_dummy_tag" keeps one promoted adapter across all categories.
			if (horizAdapter == null || recyclerView.getAdapter() != horizAdapter) {
				// maxRowCount is the grid's row/span count. offerList.size() is used only when the
				// adapter is created.
				int maxCount = categoryData.maxRowCount;

				// Create new adapter and set up RecyclerView
				horizAdapter = new HorizPromotedOfferAdapter(categoryData, activity, response);
				RecyclerViewUtil.initRecyclerViewHorizontalSnapGrid(recyclerView, horizAdapter, maxCount, offerList.size(), null, activity, createScrollListener("promo_dummy_tag"), null);
				adapterCache.put("promo_dummy_tag", new WeakReference<HorizPromotedOfferAdapter>(horizAdapter));
			}

			// Update adapter data and refresh
			horizAdapter.setDataList(offerList);
			// Data is replaced and fully redrawn on every call.
			horizAdapter.notifyDataSetChanged();
		} else {
			// Hide content when no data available
			recyclerView.setVisibility(View.GONE);
			emptyItemView.setVisibility(View.GONE);
		}
	}
}

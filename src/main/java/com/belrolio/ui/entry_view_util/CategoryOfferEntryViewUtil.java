/*
 * Binds a regular offer category onto home-page views looked up by resource name: a header with
 * the filtered offer count, an optional subtitle, an optional chevron and an empty view. Both
 * initCategorViewHomePageLite overloads delegate to bindCategoryOffer, passing no fragment.
 * bindCategoryOffer first calls hasCategoryOffers, which reads the cached home list. When any
 * entry carries tagged horizontal offers, the category and its search, list and empty views are
 * hidden and nothing else is bound. Otherwise the header may open the offer page, gated by a
 * shared-preference flag, and a zero filtered count routes empty-view clicks to
 * IResposeCategoryOffer.emptyWallClick.
 */
package com.belrolio.ui.entry_view_util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belrolio.R;
import com.belrolio.localcache.DbHome;
import com.belrolio.localcache.DbOffer;
import com.belrolio.localcache.LibSharedPrefBool;
import com.belrolio.model.CategoryOfferData;
import com.belrolio.model.HomeData;
import com.belrolio.model.OfferPageData;
import com.belrolio.ui.home.OfferPageActivity;
import com.belrolio.util.HomeUtil;
import com.belrolio.util.LibUtil;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.StringUtil;
import com.belrolio.util.ToastUtil;

import java.util.ArrayList;

/**
 * Category view utility for offer entries.
 * 
 * Shows the category header with the filtered offer count, an optional chevron
 * that opens the offer page, and an empty view when no offers are left.
 * The category is hidden when the home list already holds tagged horizontal offers.
 */
public class CategoryOfferEntryViewUtil {
	/**
	 * Reads DbHome on every call and returns true at the first non-null entry whose
	 * mCategoryTaggedOfferDataHoriz is set. A null list, an empty list or a list of only null
	 * entries gives false.
	 */
	public static boolean hasCategoryOffers(Activity activity) {
		ArrayList<HomeData> homeDataList = DbHome.getHomeList(activity);
		if (homeDataList == null)
			return false;

		for (HomeData homeData : homeDataList) {
			if (homeData == null)
				continue;
			if (homeData.mCategoryTaggedOfferDataHoriz != null)
				return true;
		}
		return false;
	}

	/**
	 * The host implements this to react to a click on the empty view, which is shown only when the
	 * filtered count is zero.
	 */
	public interface IResposeCategoryOffer {
		public void emptyWallClick();
	}

	/**
	 * Same as the overload below with showChevron false, so the chevron is hidden and no header
	 * click handler is attached.
	 */
	public static void initCategorViewHomePageLite(View view, final CategoryOfferData categoryData, final Activity activity, IResposeCategoryOffer response) {
		bindCategoryOffer(view, categoryData, null, activity, response, false);
	}

	/**
	 * Lite initialization with optional chevron display.
	 */
	public static void initCategorViewHomePageLite(View view, final CategoryOfferData categoryData, final Activity activity, IResposeCategoryOffer response, boolean showChevron) {
		bindCategoryOffer(view, categoryData, null, activity, response, showChevron);
	}

	/**
	 * Binds category offer data to the regular (non-KarmaTime) offer UI.
	 */
	public static void bindCategoryOffer(View view, final CategoryOfferData categoryData, final Fragment fragment, final Activity activity, final IResposeCategoryOffer response, boolean showChevron) {
		// Clickable, focusable and the ripple foreground are set before the early return below, so
		// they stay on the container even when it is then hidden.
		final RelativeLayout category = (RelativeLayout)com.belrolio.util.ResourceUtil.getViewByString("category_container_id1", view, activity);
		category.setClickable(true);
		category.setFocusable(true);
		category.setForeground(activity.getResources().getDrawable(com.belrolio.util.ResourceUtil.getDrawableIdFromString("category_bg_ripple", activity)));

		// If tagged horizontal offers exist, this category gives way to them. The three related
		// views are looked up by name and may be absent from this layout, hence the null checks.
		if (hasCategoryOffers(activity)) {
			category.setVisibility(View.GONE);
			View searchAndTagContainerView = com.belrolio.util.ResourceUtil.getViewByString("search_and_tag_container_view_id", view, activity);
			View vertRecyclerView = com.belrolio.util.ResourceUtil.getViewByString("vert_recycler_view_id", view, activity);
			View emptyView = com.belrolio.util.ResourceUtil.getViewByString("empty_item_id", view, activity);
			if (searchAndTagContainerView != null) {
				searchAndTagContainerView.setVisibility(View.GONE);
			}
			if (vertRecyclerView != null) {
				vertRecyclerView.setVisibility(View.GONE);
			}
			if (emptyView != null) {
				emptyView.setVisibility(View.GONE);
			}
			return;
		}
		
		final TextView categoryTitle = (TextView)com.belrolio.util.ResourceUtil.getViewByString("category_title_id1", view, activity);
		// With a null categoryTitle the TextView keeps whatever text it had but is still made
		// visible. Example: title "Offers" with a filtered count of 4 passes "Offers" and "4" to
		// StringUtil.createResultString.
		if (categoryData.categoryTitle != null) {
			String numOfOffers = Integer.toString(categoryData.getFilteredCount());
			categoryTitle.setText(StringUtil.createResultString(categoryData.categoryTitle, numOfOffers));
		}
		categoryTitle.setVisibility(View.VISIBLE);
		
		final ImageView subtitleImage = (ImageView)com.belrolio.util.ResourceUtil.getViewByString("category_subtitle_image", view, activity);
		final TextView subtitle = (TextView)com.belrolio.util.ResourceUtil.getViewByString("category_subtitle", view, activity);
		View chevronView = com.belrolio.util.ResourceUtil.getViewByString("category_icon_chevron_bg", view, activity);
		if (showChevron) {
			chevronView.setVisibility(View.VISIBLE);
		} else {
			chevronView.setVisibility(View.GONE);
		}
		if (categoryData.categorySubtitle != null) {
			subtitleImage.setVisibility(View.VISIBLE);
			subtitle.setVisibility(View.VISIBLE);
			subtitle.setText(categoryData.categorySubtitle);
		} else {
			subtitleImage.setVisibility(View.GONE);
			subtitle.setVisibility(View.GONE);
		}

		// The handler is attached only with the chevron; without it the container stays clickable
		// from the setup above, but this method gives it no listener.
		if (showChevron) {
			LibUtil.enableButton(category, new View.OnClickListener() {
	 			@Override
	 			public void onClick(View view) {
	 				// The flag is read on each click rather than at bind time, so a change to
	 				// ENABLE_ADDITIONAL_OFFERS takes effect without rebinding.
	 				boolean unLock = LibSharedPrefBool.getBooleanFlagDefault1(LibSharedPrefBool.BoolKey.ENABLE_ADDITIONAL_OFFERS, false, activity);
	 				if (unLock) {
	 					ArrayList<OfferPageData> offerListData = DbOffer.getViewMoreOfferList(null);
	 					if (offerListData == null) {
	 						Log.e("CategoryOfferEntryViewUtil", "EDGE_CASE_FIX_7: ViewMoreOfferList null in category header click | " +
	 								"File: CategoryOfferEntryViewUtil.java | Method: categoryContainer onClick | " +
	 								"Action: User clicked category header for View All Offers | " +
	 								"Impact: Will show Offers (0) - tracking if this scenario actually occurs");
	 					}
	 					// A null list counts as zero but still opens the page. The title is the
	 					// localized general_offers text plus the count in parentheses, so 12
	 					// entries give a title ending in " (12)".
	 					int offersAvailable = offerListData != null ? offerListData.size() : 0;
	 					String activityHeaderTitle = LocStringUtil.getLocString(R.string.general_offers, activity);
	 					OfferPageActivity.startOfferPage(null, offerListData, activityHeaderTitle + " (" + offersAvailable + ")", activity);
	 				} else {
	 					// While additional offers are locked, the click only shows a toast and the
	 					// offer page is not opened.
	 					ToastUtil.showToast(LocStringUtil.getLocString(R.string.offer_complete_offer_to_unlock, (Context) activity), (Context) activity);
	 				}
	 			}
	 		});
		}
		
		View emptyItemView = com.belrolio.util.ResourceUtil.getViewByString("empty_item_id", view, activity);
		// The filtered count, not a raw list size, decides the empty state: a positive count hides
		// the empty view, and zero or less shows it with a click handler.
		if (categoryData.getFilteredCount() > 0) {
			RecyclerView recyclerView = (RecyclerView)com.belrolio.util.ResourceUtil.getViewByString("vert_recycler_view_id", view, activity);
			emptyItemView.setVisibility(View.GONE);
		} else {
			emptyItemView.setVisibility(View.VISIBLE);
			HomeUtil.initEmptyView(emptyItemView, activity, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					response.emptyWallClick();
				}
			});
		}
	}
}

/*
 * Binds one horizontal category section on the home page: a header with title, optional offer
 * count and subtitle, a horizontally scrolling list of offers, and a header tap that opens the
 * full offer page. initCategorViewHomePage fills the header views from the
 * CategoryTaggedOfferDataHoriz. It then reuses the adapter cached in adapterMap for the section's
 * tagId, or builds a new one, and pushes the current offer list into it. The header tap reads the
 * server offer list from DbHome at click time, filters it to the section's category and hands the
 * result to OfferPageActivity. A section with no offers hides its whole header container.
 */
package com.belrolio.ui.entry_view_util;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrolio.localcache.DbHome;
import com.belrolio.model.CategoryTaggedOfferDataHoriz;
import com.belrolio.model.HomeData;
import com.belrolio.model.OfferData;
import com.belrolio.model.OfferPageData;
import com.belrolio.ui.home.HorizTaggedOfferSectionAdapter;
import com.belrolio.ui.home.OfferPageActivity;
import com.belrolio.util.ClientSideCategoryUtil;
import com.belrolio.util.CrashlyticsLogUtil;
import com.belrolio.util.RecyclerViewUtil;
import com.belrolio.util.ResourceUtil;
import com.belrolio.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class CategoryTaggedOfferSectionEntryViewUtil {


    /**
     * Adapters keyed by tagId, so rebinding the same section can reuse its adapter. The map is
     * static and holds them weakly, so an adapter goes with the RecyclerView that holds it.
     */
    public static HashMap adapterMap = new HashMap<>();

    /**
     * Builds the scroll listener handed to RecyclerViewUtil when a section's list is set up; both
     * callbacks have empty bodies, so scrolling triggers nothing here.
     */
    public static RecyclerView.OnScrollListener newScrollListener(String tagId){
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) { }
        };
    }

    /**
     * Views are looked up by resource name through ResourceUtil, so each id string must exist in
     * the layout under categoryContainer, and the casts assume the declared widget types.
     */
    public static void initCategorViewHomePage(View categoryContainer, CategoryTaggedOfferDataHoriz data,  Activity activity,
                                               HorizTaggedOfferSectionAdapter.IClickResponse clickListener) {
        RelativeLayout containerView = (RelativeLayout) ResourceUtil.getViewByString("category_container_id1", categoryContainer, activity);

        TextView categoryTitle = (TextView) ResourceUtil.getViewByString("category_title_id1", categoryContainer, activity);
        categoryTitle.setText(data.categoryTitle);
        categoryTitle.setVisibility(View.VISIBLE);
        TextView categoryTitleOfferCount = (TextView) ResourceUtil.getViewByString("category_title_offer_count", categoryContainer, activity);
        int offerCount = data.numTaggedOffers;
        // A negative numTaggedOffers hides the count, while zero still shows "0".
        if(offerCount < 0){
            categoryTitleOfferCount.setVisibility(View.GONE);
        } else {
            categoryTitleOfferCount.setText(String.valueOf(offerCount));
            categoryTitleOfferCount.setVisibility(View.VISIBLE);
        }
        ImageView categorySubtitleImage = (ImageView)  ResourceUtil.getViewByString("category_subtitle_image",categoryContainer,activity);
        TextView categorySubtitle = (TextView) ResourceUtil.getViewByString("category_subtitle",categoryContainer,activity);
        View categoryIconChevronBg =ResourceUtil.getViewByString("category_icon_chevron_bg",categoryContainer,activity);
        // The subtitle text and its image appear or hide together, keyed only on a null subtitle,
        // so an empty string still shows both.
        if(data.categorySubtitle != null) {
            categorySubtitleImage.setVisibility(View.VISIBLE);
            categorySubtitle.setVisibility(View.VISIBLE);
            categorySubtitle.setText(data.categorySubtitle);
        } else {
            categorySubtitleImage.setVisibility(View.GONE);
            categorySubtitle.setVisibility(View.GONE);
        }
        categoryIconChevronBg.setVisibility(View.VISIBLE);
        containerView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The offer list is read when the header is tapped, not when the section is bound,
                // so the page reflects whatever DbHome holds at that moment.
                ArrayList<HomeData> offerData = DbHome.getServerOfferList();
                // With no list to filter, the tap logs the category id, title, count and user
                // info, shows a toast and opens no page.
                if (offerData == null) {
                    String userInfo = CrashlyticsLogUtil.getUserInfoForLogging(activity);
                    Log.e("CategoryTaggedOfferSectionEntryViewUtil", "EDGE_CASE_FIX_1: ServerOfferList null in category header click | File: CategoryTaggedOfferSectionEntryViewUtil.java | Method: categoryContainer onClick | CategoryId: " + data.tagId + " | CategoryTitle: " + data.categoryTitle + " | NumTaggedOffers: " + data.numTaggedOffers + " | " + userInfo + " | Action: User clicked category header to view all offers | Impact: Prevented crash, showed user error message");
                    ToastUtil.showToast("Unable to load offers. Please refresh the page.", activity);
                    return;
                }
                ArrayList<OfferData> categoryOffers;
                // The "others" section is built by extractUncategorizedOffers, which also receives
                // DbHome's category config list; every other tagId filters offerData by that tag.
                if ("others".equals(data.tagId)) {
                    categoryOffers = ClientSideCategoryUtil.extractUncategorizedOffers(offerData, DbHome.getCategoryConfigList());
                } else {
                    categoryOffers = ClientSideCategoryUtil.extractOffersForCategory(offerData, data.tagId);
                }
                ArrayList<OfferPageData> offerList = OfferPageData.convertToOfferPageDataList(categoryOffers);
                // The title carries the count from the section data, not the size of the filtered
                // list; for example, title "Games" with numTaggedOffers 12 gives "Games (12)".
                String titleWithCount = data.categoryTitle + " (" + data.numTaggedOffers + ")";
                OfferPageActivity.startOfferPage(data.tagId, offerList, titleWithCount, activity);
            }
        });

        ArrayList<OfferData> offerDataList = data.offerDataList;

        RecyclerView recyclerView = (RecyclerView) ResourceUtil.getViewByString("recycler_view_id", categoryContainer, activity);
        View emptyTextView = ResourceUtil.getViewByString("empty_item_id", categoryContainer, activity);

        // offerDataList must be non-null, since size() is read on it in every case.
        if (offerDataList.size() > 0) {
            containerView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            emptyTextView.setVisibility(View.GONE);
            // Adapter
            String tagId = data.tagId;
            // A missing map entry and a reference whose adapter has been collected both leave
            // adapter null.
            WeakReference<?> cachedRef = (WeakReference<?>) adapterMap.get(tagId);
            HorizTaggedOfferSectionAdapter adapter = cachedRef == null ? null : (HorizTaggedOfferSectionAdapter) cachedRef.get();
            // A new adapter is built and the RecyclerView is set up again when nothing is cached
            // or the view holds a different adapter; otherwise only the data is refreshed.
            if (adapter == null || recyclerView.getAdapter() != adapter) {
                adapter = new HorizTaggedOfferSectionAdapter(data, activity, clickListener);
                RecyclerViewUtil.initRecyclerViewHorizontal(false, recyclerView, adapter, null, activity, newScrollListener(tagId), null);
                // put replaces any earlier entry for tagId, so at most one adapter per tagId is
                // cached.
                adapterMap.put(tagId, new WeakReference<HorizTaggedOfferSectionAdapter>(adapter));
            }
            // New and reused adapters alike receive the list and a full refresh, so a reused
            // adapter shows the latest offers.
            adapter.setDataList(offerDataList);
            adapter.notifyDataSetChanged();
        } else {
            recyclerView.setVisibility(View.GONE);
            // The empty placeholder stays hidden here too, so an empty section shows neither a
            // list nor a message.
            emptyTextView.setVisibility(View.GONE);
            // Hide the header container as well if offers are empty
            View categoryTitleTextView = ResourceUtil.getViewByString("category_container_id1", categoryContainer, activity);
            if(categoryTitleTextView != null) {
                categoryTitleTextView.setVisibility(View.GONE);
            }
        }

    }
}

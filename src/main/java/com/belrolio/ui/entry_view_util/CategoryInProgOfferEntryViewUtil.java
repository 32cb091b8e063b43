/*
 * Binds the home-page category row for in-progress offers. The row has a tappable header with an
 * offer count, and below it either a horizontal offer list or, when there are no offers, an
 * empty-state card. Tapping the header opens InProgressOfferActivity with a callback, and that
 * callback passes each updated offer, this category's list and the home adapter to PageUtil for
 * removal. As in the other category rows, the horizontal adapter, its decoration and the last list
 * sit in static fields shared by all binds, with the adapter held through a WeakReference. Each
 * bind also hands the package names of this category's KARMA_TIME offers to
 * InProgressKarmaTimeHomeEntryViewUtil.cleanupTrackedApps.
 */
package com.belrolio.ui.entry_view_util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrolio.R;
import com.belrolio.model.CategoryInProgOfferData;
import com.belrolio.model.InProgressOfferData;
import com.belrolio.model.OfferModel;
import com.belrolio.ui.home.HorizInprogAdapter;
import com.belrolio.ui.home.InProgressOfferActivity;
import com.belrolio.util.CrashLogUtil;
import com.belrolio.util.LibUtil;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.PageUtil;
import com.belrolio.util.RecyclerViewItemSpacingUtil;
import com.belrolio.util.RecyclerViewUtil;
import com.belrolio.util.ResourceUtil;
import com.belrolio.util.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CategoryInProgOfferEntryViewUtil {
    public static WeakReference<HorizInprogAdapter> offerAdapter;
    public static ArrayList cachedOfferDataList;
    public static RecyclerViewItemSpacingUtil.EdgePaddingHorizontalItemDecoration itemDecoration;
    /**
     * Holds the row position from the most recent bind that had offers, and the horizontal
     * adapter's callback reads it. Being static, one value serves every row built here.
     */
    private static int boundPosition;

    public static void initCategorViewHomePage(View entryView, CategoryInProgOfferData data,
                                               Activity activity, int position, RecyclerView.Adapter adapter) {
        RelativeLayout categoryContainerView = (RelativeLayout) ResourceUtil.getViewByString("category_container_id1", entryView, activity);
        // The container is made clickable and focusable with a ripple foreground, so the whole
        // header acts as the button that is enabled further down.
        categoryContainerView.setClickable(true);
        categoryContainerView.setFocusable(true);
        categoryContainerView.setForeground(activity.getResources().getDrawable(ResourceUtil.getDrawableIdFromString("category_bg_ripple", activity)));

        TextView categoryTitleView = (TextView) ResourceUtil.getViewByString("category_title_id1", entryView, activity);
        String categoryTitle = data.categoryTitle;

        if (categoryTitle != null) {
            // The count comes from inProgressOfferDataList. Binding calls size() on this list here
            // and again below, so it expects a non-null list; only the cleanup method handles
            // null.
            String countStr = Integer.toString(data.inProgressOfferDataList.size());
            String resultStr = StringUtil.createResultString(categoryTitle, countStr);
            categoryTitleView.setText(resultStr);
        }
        // Hidden when there is no title, so a reused view does not show its earlier text.
        categoryTitleView.setVisibility(categoryTitle != null ? View.VISIBLE : View.GONE);

        ImageView categorySubtitleImage = (ImageView) ResourceUtil.getViewByString("category_subtitle_image", entryView, activity);
        TextView categorySubtitleView = (TextView) ResourceUtil.getViewByString("category_subtitle", entryView, activity);
        View categoryChevronView = ResourceUtil.getViewByString("category_icon_chevron_bg", entryView, activity);
        // In this row the subtitle image and text are always hidden and the chevron is always
        // shown.
        categorySubtitleImage.setVisibility(View.GONE);
        categorySubtitleView.setVisibility(View.GONE);
        categoryChevronView.setVisibility(View.VISIBLE);

        // A new listener is created on each bind, so it holds this bind's data and home adapter.
        LibUtil.enableButton(categoryContainerView, new OfferClickListener(activity, data, adapter));

        ArrayList<InProgressOfferData> offerDataList = data.inProgressOfferDataList;
        RecyclerView recyclerView = (RecyclerView) ResourceUtil.getViewByString("recycler_view_id", entryView, activity);
        View emptyItemView = ResourceUtil.getViewByString("empty_item_id", entryView, activity);

        // Cleanup tracked apps for KarmaTime offers in this category
        cleanupCategoryTrackedApps(data, activity);

        // With zero offers the RecyclerView is hidden and the empty card is shown; with one or
        // more offers it is the reverse.
        if (offerDataList.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyItemView.setVisibility(View.GONE);

            // This is set before the adapter check, so a reused adapter's callback notifies the
            // position bound last.
            boundPosition = position;
            HorizInprogAdapter horizAdapter = offerAdapter == null ? null : offerAdapter.get();
            if (horizAdapter == null || recyclerView.getAdapter() != horizAdapter) {
                if (itemDecoration != null) {
                    recyclerView.removeItemDecoration(itemDecoration);
                }

                // The callback uses the position from the latest bind that reuses this adapter. The
                // home adapter is the same on every reuse, as this RecyclerView is one of its rows.
                horizAdapter = new HorizInprogAdapter(activity, new HorizInprogAdapter.IResponse() {
                    @Override
                    public void updateOfferCategoryEntry() {
                        adapter.notifyItemChanged(boundPosition);
                    }
                });
                offerAdapter = new WeakReference<HorizInprogAdapter>(horizAdapter);
                cachedOfferDataList = offerDataList;
                RecyclerViewUtil.initRecyclerViewHorizontal(false, recyclerView, horizAdapter, null, activity, null, null);

                int edgePaddingHorizontalSize = activity.getResources().getDimensionPixelSize(R.dimen.page_generic_padding);
                int itemSpacing = activity.getResources().getDimensionPixelSize(R.dimen.spacing_between_horiz_item);
                itemDecoration = new RecyclerViewItemSpacingUtil.EdgePaddingHorizontalItemDecoration(edgePaddingHorizontalSize, itemSpacing);
                recyclerView.addItemDecoration(itemDecoration);
            }
            // The whole category object is handed to the adapter, not only its offer list.
            horizAdapter.setDataList(data);
            horizAdapter.notifyDataSetChanged();
        } else { // show empty item
            recyclerView.setVisibility(View.GONE);
            emptyItemView.setVisibility(View.VISIBLE);

            // The empty card opens the same screen but passes null instead of a response callback,
            // unlike the header click.
            emptyItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InProgressOfferActivity.startInProgressOffer(activity, null);
                }
            });

            int emptyPageImgDrawableId = ResourceUtil.getDrawableIdFromString("img_empty_item_progress", activity);
            String offerCategoryTitleStr = LocStringUtil.getLocString(R.string.inprog_empty_item_title, activity);
            String offerCategorySubtitleStr = LocStringUtil.getLocString(R.string.inprog_empty_item_subtitle, activity);
            ImageView emptyPageImgView = (ImageView) ResourceUtil.getViewByString("empty_item_generic_img", emptyItemView, activity);
            emptyPageImgView.setImageResource(emptyPageImgDrawableId);

            TextView primaryTextView = (TextView) ResourceUtil.getViewByString("empty_item_generic_primary_text", emptyItemView, activity);
            primaryTextView.setText(offerCategoryTitleStr);

            TextView secondaryTextView = (TextView) ResourceUtil.getViewByString("empty_item_generic_secondary_text", emptyItemView, activity);
            secondaryTextView.setText(offerCategorySubtitleStr);
        }
    }

    /**
     * Cleans up tracked apps for KarmaTime offers in a category
     */
    public static void cleanupCategoryTrackedApps(CategoryInProgOfferData data, Context context) {
        // Any exception from collecting the names or from the cleanup call is logged and recorded
        // through CrashLogUtil instead of being thrown, so the row still binds.
        try {
            // Extract package names from KarmaTime offers in the category
            ArrayList<String> karmaTimePackages = new ArrayList<>();
            
            if (data != null && data.inProgressOfferDataList != null) {
                for (InProgressOfferData offer : data.inProgressOfferDataList) {
                    // Only KARMA_TIME offers that have a package name are collected, and
                    // duplicates are kept. For example, three offers of which two are KARMA_TIME,
                    // one of those with a null packageName, give a one-entry list.
                    if (offer.rewardTypeEnum == OfferModel.RewardType.KARMA_TIME && offer.packageName != null) {
                        karmaTimePackages.add(offer.packageName);
                    }
                }
                Log.d("KarmaTime", "[Cleanup] Found " + karmaTimePackages.size() + " KarmaTime offers in category");
            } else {
                // A null category or list still reaches the cleanup call below, with an empty
                // list.
                Log.d("KarmaTime", "[Cleanup] Category data is null, calling cleanup with empty list");
            }
            
            // Call cleanup with the list of KarmaTime package names in this category
            InProgressKarmaTimeHomeEntryViewUtil.cleanupTrackedApps(karmaTimePackages, context);
        } catch (Exception e) {
            Log.e("KarmaTime", "[Cleanup] Failed in cleanupTrackedAppsFromCategory: " + e.getMessage());
            CrashLogUtil.logAppend("CategoryInProgOfferEntryViewUtil: Failed to cleanup tracked apps", e);
        }
    }

    //MARK - <OfferClickListener>
    private static class OfferClickListener implements View.OnClickListener {
        /**
         * These are captured at bind time, so the response callback works on the same offer list
         * and the same home adapter that this bind used.
         */
        private Activity activity;
        private CategoryInProgOfferData data;
        private RecyclerView.Adapter adapter;

        OfferClickListener(Activity activity, CategoryInProgOfferData data, RecyclerView.Adapter adapter) {
            this.activity = activity;
            this.data = data;
            this.adapter = adapter;
        }

        @Override
        public void onClick(View view) {
            // A new callback is created for each tap.
            InProgressOfferActivity.IResponse responseCb = new OfferResponseCallback(this);
            InProgressOfferActivity.startInProgressOffer(activity, responseCb);
        }

        //MARK - <OfferResponseCallback>
        private static class OfferResponseCallback implements InProgressOfferActivity.IResponse {
            /**
             * The callback reads data and adapter through this listener when the response arrives.
             */
            private final OfferClickListener clickListener;

            private OfferResponseCallback(OfferClickListener cl) {
                this.clickListener = cl;
            }

            @Override
            public void onUpdateHomeInProgCategory(InProgressOfferData updatedOfferData) {
                // Passes the updated offer, this category's offer list held by the listener, and
                // the home adapter to PageUtil.removeEntryInProgOffer.
                PageUtil.removeEntryInProgOffer(updatedOfferData, clickListener.data.inProgressOfferDataList, clickListener.adapter);
            }
        }
    }
}

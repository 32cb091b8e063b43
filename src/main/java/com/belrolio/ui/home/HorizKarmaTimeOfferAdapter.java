/*
 * Shows a horizontal, column-major grid of karma time cards, filled from a KarmaTimeData list when
 * it has items and otherwise from an OfferData list. setDataList supplies both lists.
 * getItemCount, onCreateViewHolder and onBindViewHolder all apply the same precedence and use
 * category.maxRowCount to work out how many columns there are, which sets item width and the
 * start, end and top margins. A tap opens a confirm dialog and a long press opens a share or
 * remove menu. Both routes end in the IClickResponse given to the constructor, and karma time
 * items are first turned into OfferData with reward type KARMA_TIME, so the callback always
 * receives OfferData.
 */
package com.belrolio.ui.home;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belrolio.model.CategoryKarmaTimeOfferDataHoriz;
import com.belrolio.model.KarmaTimeData;
import com.belrolio.model.OfferData;
import com.belrolio.model.OfferModel;
import com.belrolio.ui.entry_view_util.KarmaTimeEntryViewUtil;
import com.belrolio.util.DeviceUtil;
import com.belrolio.util.ResourceUtil;
import com.belrolio.utils_dialog.KarmaTimeConfirmDialogUtil;

import java.util.ArrayList;
import com.belrolio.utils_dialog.LongPressMenuDialogUtil;
import com.belrolio.utils_dialog.OfferConfirmDialogUtil;

public class HorizKarmaTimeOfferAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String LOG_TAG = HorizKarmaTimeOfferAdapter.class.getSimpleName();

    /**
     * Receives the user's final choices from this adapter: onResponse after Continue in the tap
     * dialog, and onSuccessRemove after a removal confirmed from the tap dialog or from the
     * long-press menu. Karma time items arrive already converted to OfferData.
     */
    public interface IClickResponse {
        void onResponse(OfferData offerData);

        void onSuccessRemove(OfferData offerData);
    }

    /**
     * Holds the inflated item root, and cardView is that same view, so bind code sets listeners
     * and visibility on the whole item.
     */
    public class KarmaTimeViewHolder extends RecyclerView.ViewHolder {
        public final View cardView;

        public KarmaTimeViewHolder(View v) {
            super(v);
            this.cardView = v;
        }
    }

    /**
     * Type ids are enum ordinals. OFFER is the only constant, so getItemViewType always returns 0
     * and onCreateViewHolder throws for any other id.
     */
    public enum ViewType {
        OFFER;

        public int getTypeId() {
            return this.ordinal();
        }
    }


    /**
     * Raw lists whose elements are cast to OfferData and KarmaTimeData when bound. Once
     * setDataList has run, offerDataList is non-null, but karmaTimeDataList may still be null, so
     * readers null-check both.
     */
    public ArrayList offerDataList;
    public ArrayList karmaTimeDataList;
    public Context context;
    public IClickResponse clickResponse;
    /**
     * Supplies maxRowCount, the number of rows the items are stacked into, and
     * karmatimeLevelPreviewCount for the karma time dialog.
     */
    public CategoryKarmaTimeOfferDataHoriz category;

    public HorizKarmaTimeOfferAdapter(final CategoryKarmaTimeOfferDataHoriz category, final Context context, final HorizKarmaTimeOfferAdapter.IClickResponse clickResponse) {
        this.category = category;
        this.context = context;
        this.clickResponse = clickResponse;
    }

    public static CategoryKarmaTimeOfferDataHoriz getCategory(HorizKarmaTimeOfferAdapter adapter) {
        return adapter.category;
    }

    /**
     * Static accessor used by the static nested listener classes, which hold the adapter as a
     * field rather than an outer-instance reference.
     */
    public static IClickResponse getClickResponse(HorizKarmaTimeOfferAdapter adapter) {
        return adapter.clickResponse;
    }

    public final boolean matchesViewType(int typeIdFromClient, final ViewType viewType) {
        return typeIdFromClient == viewType.getTypeId();
    }


    @Override
    public int getItemCount() {
        // Karma time items take precedence: when that list has any entries, its size is the count
        // and offers are not shown at all. Only when it is null or empty does the offer list
        // count. Example: 3 karma time items and 7 offers give 3.
        int karmaTimeCount = karmaTimeDataList != null ? karmaTimeDataList.size() : 0;
        int offerCount = offerDataList != null ? offerDataList.size() : 0;
        return karmaTimeCount > 0 ? karmaTimeCount : offerCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Only offers are supported
        return ViewType.OFFER.getTypeId();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        KarmaTimeData karmaTimeData = null;
        OfferData offerData = null;

        // Each list is read at the position independently, with a bounds check because the two
        // lists can differ in length. When both yield an item, the karma time one is the one bound
        // below.
        karmaTimeData = karmaTimeDataList != null && position < karmaTimeDataList.size() ? (KarmaTimeData) karmaTimeDataList.get(position) : null;
        offerData = offerDataList != null && position < offerDataList.size() ? (OfferData) offerDataList.get(position) : null;

        Context context = this.context;

        // Column count is computed from the same list that getItemCount counts. A maxRowCount of
        // 0 or less is treated as 1. Example: 5 offers with maxRowCount 2
        // give numCols = ceil(5/2) = 3, and position 3 lands in column 1, row 1.
        int listSize = getItemCount();
        // Guards against dividing by zero when the category gives no positive row count.
        int maxRowCount = category.maxRowCount > 0 ? category.maxRowCount : 1;

        int numCols = (int) Math.ceil((double) listSize / maxRowCount);
        // Items fill each column top to bottom before moving right, so the column is the position
        // divided by the row count and the row is the remainder.
        int currentCol = position / maxRowCount;
        int currentRow = position % maxRowCount;

        // Get LayoutParams
        ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();

        // Apply margins
        int startEndMarginPx = context.getResources().getDimensionPixelSize(
                context.getResources().getIdentifier("page_generic_padding", "dimen", context.getPackageName()));
        // Dimension ids are resolved by name through getIdentifier on every bind. Each name must
        // exist as a dimen resource in the app package, or getDimensionPixelSize throws.
        int middleMarginPx = context.getResources().getDimensionPixelSize(
                context.getResources().getIdentifier("spacing_between_horiz_item", "dimen", context.getPackageName()));
        int topMarginPx = context.getResources().getDimensionPixelSize(
                context.getResources().getIdentifier("promoted_offers_vertical_spacing", "dimen", context.getPackageName()));

        // Set top margin
        if (currentRow == 0) {
            // The first row of each column sits flush at the top, and every lower row is pushed
            // down by the vertical spacing, which forms the gap between stacked items.
            layoutParams.topMargin = 0; // First row
        } else {
            layoutParams.topMargin = topMarginPx; // Vertical spacing
        }

        // Set start and end margins based on column position
        if (numCols == 1) { // Single item gets both margins
            if (layoutParams != null) {
                // With a single column the item is full width (see onCreateViewHolder), so it gets
                // the page padding on both sides.
                layoutParams.leftMargin = startEndMarginPx;
                layoutParams.rightMargin = startEndMarginPx;
            }
        } else {
            if (layoutParams != null) {
                // Horizontal gaps come only from right margins. The first column gets page padding
                // on the left and the item gap on the right, middle columns get just the gap on
                // the right, and the last column gets page padding on the right. Example: with 3
                // columns, column 0 gets start padding and the gap, column 1 the gap only, and
                // column 2 end padding only.
                if (currentCol == 0) {
                    layoutParams.leftMargin = startEndMarginPx;
                    layoutParams.rightMargin = middleMarginPx;
                } else if (currentCol == numCols - 1) {
                    layoutParams.leftMargin = 0;
                    layoutParams.rightMargin = startEndMarginPx;
                } else {
                    layoutParams.leftMargin = 0;
                    layoutParams.rightMargin = middleMarginPx;
                }
            }
        }

        // The margins are changed on the existing params object and set back on the view so they
        // are applied at layout. Each branch sets every margin, so a recycled view carries no
        // stale values.
        holder.itemView.setLayoutParams(layoutParams);

        int itViewType = holder.getItemViewType();

        // onCreateViewHolder only ever returns KarmaTimeViewHolder, so this cast holds for every
        // holder.
        final KarmaTimeViewHolder karmaTimeViewHolder = (KarmaTimeViewHolder) holder;
        if (matchesViewType(itViewType, ViewType.OFFER)) {
            // Final copies let the click listeners below capture this bind's items, and each bind
            // replaces the previous listeners on the recycled view.
            final KarmaTimeData finalKarmaTimeData = karmaTimeData;
            final OfferData finalOfferData = offerData;

            View cardView = karmaTimeViewHolder.cardView;

            // Both item kinds go through the initKarmaTimeView overloads, and a position with
            // neither item hides the card.
            if (finalKarmaTimeData != null) {
                KarmaTimeEntryViewUtil.initKarmaTimeView(cardView, karmaTimeData, context);
            } else if (finalOfferData != null) {
                KarmaTimeEntryViewUtil.initKarmaTimeView(cardView, offerData, context);

            } else {
                cardView.setVisibility(View.GONE);
            }

            // A tap opens a confirm dialog for whichever item was bound, karma time first. The
            // dialog's Continue and remove callbacks are forwarded to clickResponse.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                    public void onClick(final View v) {
                    if (finalKarmaTimeData != null) {
                        // The karma time overload also takes the category's level preview count.
                        KarmaTimeConfirmDialogUtil.showOfferSelectPopup(finalKarmaTimeData, context, true,
                                category.karmatimeLevelPreviewCount,
                                new KarmaTimeConfirmDialogUtil.IOfferResponse() {
                                    @Override
                                    public void onClick() {
                                        Log.d("KarmaTimeFlow", "Dialog Continue clicked - karmaTimeData: " + (finalKarmaTimeData != null ? finalKarmaTimeData.uniqueId : "null"));

                                        // Convert the KarmaTimeData to an OfferData and pass it on to the click response
                                        if (finalKarmaTimeData != null) {
                                            // The conversion fills the OfferData fields that have
                                            // a KarmaTimeData source and passes null, false or a
                                            // new empty list for the rest. The same mapping
                                            // appears in onSuccessRemove below and in
                                            // OfferRemoveResponse, so any change to it must be
                                            // made in all three places.
                                            OfferData offerDataFromKarmaTime = new OfferData(
                                                    OfferModel.RewardType.KARMA_TIME,
                                                    finalKarmaTimeData.uniqueId,
                                                    finalKarmaTimeData.title,
                                                    finalKarmaTimeData.desc,
                                                    finalKarmaTimeData.karmatimeTotalPointsStr,
                                                    finalKarmaTimeData.strikeThroughPointsStr,
                                                    null,
                                                    finalKarmaTimeData.trackingLink,
                                                    finalKarmaTimeData.iconUrl,
                                                    null,
                                                    finalKarmaTimeData.totalRewardedStr,
                                                    finalKarmaTimeData.userCountStr,
                                                    new ArrayList<>(),
                                                    finalKarmaTimeData.tagOfferPointsBoostPercentStr,
                                                    finalKarmaTimeData.tagDataList,
                                                    null,
                                                    null,
                                                    null,
                                                    finalKarmaTimeData.popupDisclaimer,
                                                    null,
                                                    false,
                                                    finalKarmaTimeData.onDeviceStr,
                                                    finalKarmaTimeData.offerJsonDataStr,
                                                    false,
                                                    null
                                            );
                                            Log.d("KarmaTimeFlow", "Created OfferData from KarmaTimeData, calling precheck for: " + offerDataFromKarmaTime.uniqueId);
                                            // The listener receives the converted OfferData, not
                                            // the KarmaTimeData itself.
                                            clickResponse.onResponse(offerDataFromKarmaTime);
                                        } else {
                                            Log.e("KarmaTimeFlow", "KarmaTimeData is null - cannot create OfferData for precheck");
                                        }
                                    }
                                },
                                new KarmaTimeConfirmDialogUtil.IRemoveResponse() {
                                    @Override
                                    public void onSuccessRemove() {
                                        if (finalKarmaTimeData != null) {
                                            OfferData offerDataFromKarmaTime = new OfferData(
                                                    OfferModel.RewardType.KARMA_TIME,
                                                    finalKarmaTimeData.uniqueId,
                                                    finalKarmaTimeData.title,
                                                    finalKarmaTimeData.desc,
                                                    finalKarmaTimeData.karmatimeTotalPointsStr,
                                                    finalKarmaTimeData.strikeThroughPointsStr,
                                                    null,
                                                    finalKarmaTimeData.trackingLink,
                                                    finalKarmaTimeData.iconUrl,
                                                    null,
                                                    finalKarmaTimeData.totalRewardedStr,
                                                    finalKarmaTimeData.userCountStr,
                                                    new ArrayList<>(),
                                                    finalKarmaTimeData.tagOfferPointsBoostPercentStr,
                                                    finalKarmaTimeData.tagDataList,
                                                    null,
                                                    null,
                                                    null,
                                                    finalKarmaTimeData.popupDisclaimer,
                                                    null,
                                                    false,
                                                    finalKarmaTimeData.onDeviceStr,
                                                    finalKarmaTimeData.offerJsonDataStr,
                                                    false,
                                                    null
                                            );
                                            // Removal of a karma time item is reported in the same
                                            // converted shape as onResponse.
                                            clickResponse.onSuccessRemove(offerDataFromKarmaTime);
                                        }
                                    }
                                });
                    } else if (finalOfferData != null) {
                        // Offer items use the dialog overload without a preview count and are
                        // passed to the callbacks unchanged.
                        KarmaTimeConfirmDialogUtil.showOfferSelectPopup(finalOfferData, context, true, new KarmaTimeConfirmDialogUtil.IOfferResponse() {
                                            @Override
                                            public void onClick() {
                                                clickResponse.onResponse(finalOfferData);

                                            }
                                        },
                                new KarmaTimeConfirmDialogUtil.IRemoveResponse() {
                                    @Override
                                    public void onSuccessRemove() {
                                        clickResponse.onSuccessRemove(finalOfferData);
                                    }
                                });
                    }
                }
            });

            // The long-press listener is given both items from this bind, and OfferRemoveResponse
            // decides which one is reported on removal.
            cardView.setOnLongClickListener(new OfferLongClickListener(this, context, offerData, karmaTimeData));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = this.context;
        KarmaTimeViewHolder vh;
        // Only the OFFER id is accepted; any other view type is logged and rejected with a
        // RuntimeException.
        if (viewType == ViewType.OFFER.getTypeId()) {

            // Get screen width
            int sliderWidth = DeviceUtil.getScreenWidth(context);

            // The layout id is looked up by resource name at run time.
            int karmatime_item = ResourceUtil.getLayoutIdFromString("karmatime_item", context);

            // Inflating with the parent but without attaching gives the root
            // RecyclerView.LayoutParams, which the casts below rely on.
            View entryLayout = LayoutInflater.from(parent.getContext())
                    .inflate(karmatime_item, parent, false);

            // The same list precedence as getItemCount decides the item count and, from it, the
            // column count, so the width chosen here matches the margins chosen at bind.
            int length = karmaTimeDataList != null && !karmaTimeDataList.isEmpty() ? karmaTimeDataList.size()
                    : (offerDataList != null ? offerDataList.size() : 0);

            int listSize = length;
            int maxRowCount = category.maxRowCount > 0 ? category.maxRowCount : 1;
            int numCols = (int) Math.ceil((double) listSize / maxRowCount);

            // A single column fills the width, otherwise items take part of the screen width
            if (numCols == 1) {
                ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) entryLayout.getLayoutParams();
                layoutParams.width = RecyclerView.LayoutParams.MATCH_PARENT;
                layoutParams.height = RecyclerView.LayoutParams.MATCH_PARENT;

                entryLayout.setLayoutParams(layoutParams);
            } else {
                ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) entryLayout.getLayoutParams();
                // With several columns, each item is 85 percent of the screen width, for example
                // 918 px on a 1080 px screen. A single column takes the parent's full width.
                layoutParams.width = Math.round(sliderWidth * 0.85F);
                layoutParams.height = RecyclerView.LayoutParams.MATCH_PARENT;

                entryLayout.setLayoutParams(layoutParams);
            }

            vh = new KarmaTimeViewHolder(entryLayout);
        } else {
            Log.e(LOG_TAG, "error_unhandled_view_type " + viewType);
            throw new RuntimeException("error_unhandled_view_type " + viewType);
        }

        return vh;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull final RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Replaces both lists by reference without notifying the RecyclerView, so callers must trigger
     * the refresh themselves. A null offer list becomes an empty list. A null karma time list is
     * kept, and the count then falls back to offers.
     */
    public void setDataList(ArrayList<OfferData> offerDataList, ArrayList<KarmaTimeData> karmaTimeDataList) {
        this.offerDataList = offerDataList != null ? offerDataList : new ArrayList<OfferData>();
        this.karmaTimeDataList = karmaTimeDataList;
    }

    /**
     * Opens the long-press menu for one bound card. It keeps the adapter, context and both items
     * so the menu and removal handlers further down the chain can reach them.
     */
    public static class OfferLongClickListener implements View.OnLongClickListener {
        public final Context context;
        public final OfferData offerData;
        public final KarmaTimeData karmaTimeData;
        public final HorizKarmaTimeOfferAdapter adapter;

        public OfferLongClickListener(final HorizKarmaTimeOfferAdapter adapter, Context context, OfferData offerData, KarmaTimeData karmaTimeData) {
            this.adapter = adapter;
            this.context = context;
            this.offerData = offerData;
            this.karmaTimeData = karmaTimeData;
        }

        @Override
        public boolean onLongClick(final View v) {
            LongPressMenuDialogUtil.showMenuOffer(context, new LongPressMenuResponse(this));
            // Returning true consumes the long press, so the card's tap listener does not also
            // fire.
            return true;
        }
    }

    /**
     * Handles the menu choice by entry id: shared_id shares the item, remove_offer_id starts the
     * removal confirmation, and any other id does nothing.
     */
    public static class LongPressMenuResponse implements LongPressMenuDialogUtil.IResponse {

        public final OfferLongClickListener offerLongClickListener;

        public LongPressMenuResponse(final OfferLongClickListener offerLongClickListener) {
            this.offerLongClickListener = offerLongClickListener;
        }

        @Override
        public void onClick(final LongPressMenuDialogUtil.MenuChoiceData data) {
            if (data.entryId.equals("shared_id")) {
                OfferConfirmDialogUtil.handleShare(offerLongClickListener.offerData, offerLongClickListener.karmaTimeData, offerLongClickListener.context);

            } else if (data.entryId.equals("remove_offer_id")) {
                // Both items are passed on, and OfferRemoveResponse reports the result back
                // through the adapter's click response.
                OfferConfirmDialogUtil.handleOfferRemove(offerLongClickListener.offerData, offerLongClickListener.karmaTimeData, offerLongClickListener.context, new OfferRemoveResponse(this));
            }
        }
    }

    /**
     * Final link of the long-press chain, which reaches the listener and the adapter through
     * LongPressMenuResponse to report a confirmed removal.
     */
    public static class OfferRemoveResponse implements OfferConfirmDialogUtil.IRemoveResponse {

        public final LongPressMenuResponse longPressMenuResponse;

        public OfferRemoveResponse(final LongPressMenuResponse longPressMenuResponse) {
            this.longPressMenuResponse = longPressMenuResponse;
        }

        @Override
        public void onSuccessRemove() {
            // Karma time data takes precedence over offer data. A karma time item is converted to
            // OfferData with reward type KARMA_TIME, using the same field mapping as
            // HorizKarmaTimeOfferAdapter, so the callback gets the same shape from both paths. If both
            // items are null, nothing is reported.
            if (longPressMenuResponse.offerLongClickListener.offerData != null && longPressMenuResponse.offerLongClickListener.karmaTimeData == null) {
                // An offer is reported as is only when no karma time item was bound for the card.
                HorizKarmaTimeOfferAdapter.getClickResponse(longPressMenuResponse.offerLongClickListener.adapter).onSuccessRemove(longPressMenuResponse.offerLongClickListener.offerData);

            } else if (longPressMenuResponse.offerLongClickListener.karmaTimeData != null) {
                // In Karma Time UI, we convert the KarmaTimeData to a OfferData and pass this back as a OfferData
                OfferData offerData = new OfferData(OfferModel.RewardType.KARMA_TIME, longPressMenuResponse.offerLongClickListener.karmaTimeData.uniqueId,
                        longPressMenuResponse.offerLongClickListener.karmaTimeData.title, longPressMenuResponse.offerLongClickListener.karmaTimeData.desc,
                        longPressMenuResponse.offerLongClickListener.karmaTimeData.karmatimeTotalPointsStr, longPressMenuResponse.offerLongClickListener.karmaTimeData.strikeThroughPointsStr, null, longPressMenuResponse.offerLongClickListener.karmaTimeData.trackingLink,
                        longPressMenuResponse.offerLongClickListener.karmaTimeData.iconUrl, null, longPressMenuResponse.offerLongClickListener.karmaTimeData.totalRewardedStr, longPressMenuResponse.offerLongClickListener.karmaTimeData.userCountStr,
                        new ArrayList<>(), longPressMenuResponse.offerLongClickListener.karmaTimeData.tagOfferPointsBoostPercentStr, longPressMenuResponse.offerLongClickListener.karmaTimeData.tagDataList,
                        null, null, null, longPressMenuResponse.offerLongClickListener.karmaTimeData.popupDisclaimer, null, false, longPressMenuResponse.offerLongClickListener.karmaTimeData.onDeviceStr,
                        longPressMenuResponse.offerLongClickListener.karmaTimeData.offerJsonDataStr, false, null);

                HorizKarmaTimeOfferAdapter.getClickResponse(longPressMenuResponse.offerLongClickListener.adapter).onSuccessRemove(offerData);
            }

        }
    }
}

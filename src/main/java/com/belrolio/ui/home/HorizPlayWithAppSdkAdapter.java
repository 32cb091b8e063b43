/*
 * Shows PlayWithAppSdkData items as one row of cards, with margins and widths derived from the
 * item count, and passes a tapped item to the IClickResponse from the constructor. The row count
 * is fixed at 1, so each item is its own column. A lone item fills the width with page padding on
 * both sides, while several items each take 85 percent of the screen width. setDataList supplies
 * the list. getItemViewType classifies each item by which SDK data field is set, though
 * onCreateViewHolder inflates the same layout for every type.
 */
package com.belrolio.ui.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belrolio.model.PlayWithAppSdkData;
import com.belrolio.ui.entry_view_util.PlayWithAppEntryViewUtil;
import com.belrolio.util.DeviceUtil;
import com.belrolio.util.ResourceUtil;

import java.util.ArrayList;

public class HorizPlayWithAppSdkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives the tapped PlayWithAppSdkData unchanged.
     */
    public interface IClickResponse {
        void onResponse(PlayWithAppSdkData playWithAppSdkData);
    }

    public class PlayWithAppViewHolder extends RecyclerView.ViewHolder {
        public final View cardView;

        public PlayWithAppViewHolder(View v) {
            super(v);
            this.cardView = v;
        }
    }

    public enum PlayWithAppViewType {
        ADJOE_PLAYTIME, MAF_MYCHIPS, ViewTypeEnum {};

        public int getTypeId() {
            return this.ordinal();
        }
    }


    /**
     * Stored by reference from setDataList and may be null, which getItemCount treats as empty.
     */
    public ArrayList<PlayWithAppSdkData> dataList;
    public Context context;
    public IClickResponse clickResponse;

    public HorizPlayWithAppSdkAdapter(final Context context, final HorizPlayWithAppSdkAdapter.IClickResponse clickResponse) {
        this.context = context;
        this.clickResponse = clickResponse;

    }

    public static IClickResponse getClickResponse(HorizPlayWithAppSdkAdapter adapter) {
        return adapter.clickResponse;
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // An item with mAdjoePlaytimeData set maps to ADJOE_PLAYTIME, otherwise one with
        // mMyChipsData set maps to MAF_MYCHIPS, and an item with neither gets -1. When both are
        // set, ADJOE_PLAYTIME wins.
        int answer = -1;

        PlayWithAppSdkData playWithAppSdkData = dataList.get(position);
        if (playWithAppSdkData.mAdjoePlaytimeData != null) {
            answer = PlayWithAppViewType.ADJOE_PLAYTIME.ordinal();
        } else if (playWithAppSdkData.mMyChipsData != null) {
            answer = PlayWithAppViewType.MAF_MYCHIPS.ordinal();
        }
        return answer;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final PlayWithAppSdkData playWithAppSdkData = dataList.get(position);

        Context context = this.context;
        int listSize = dataList != null ? dataList.size() : 0;
        // The row count is fixed at 1, so the column count equals the item count and the column
        // equals the position. Example: 3 items give numCols 3. Position 0 then gets start padding
        // and the gap, position 1 the gap only, and position 2 end padding only.
        int maxRowCount = 1;

        int numCols = (int) Math.ceil((double) listSize / maxRowCount);
        int currentCol = position / maxRowCount;

        // Get LayoutParams
        ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();

        // Apply margins
        int startEndMarginPx = context.getResources().getDimensionPixelSize(
                context.getResources().getIdentifier("page_generic_padding", "dimen", context.getPackageName()));
        // Both dimens are resolved by name on every bind and must exist as dimen resources in the
        // app package, or getDimensionPixelSize throws.
        int middleMarginPx = context.getResources().getDimensionPixelSize(
                context.getResources().getIdentifier("spacing_between_horiz_item", "dimen", context.getPackageName()));


        // Set start and end margins based on column position
        if (numCols == 1) { // Single item gets both margins
            if (layoutParams != null) {
                layoutParams.leftMargin = startEndMarginPx;
                layoutParams.rightMargin = startEndMarginPx;
            }
        } else {
            if (layoutParams != null) {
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

        // Every branch sets both horizontal margins, so recycled views carry none over. No top
        // margin is set here, as there is only one row.
        holder.itemView.setLayoutParams(layoutParams);

        holder.getItemViewType();

        PlayWithAppViewHolder playWithAppViewHolder;
        playWithAppViewHolder = (PlayWithAppViewHolder) holder;

        View cardView = playWithAppViewHolder.cardView;

        // The card content is filled the same way for every view type.
        PlayWithAppEntryViewUtil.initPlayWithAppCardView(cardView, playWithAppSdkData, context);

        // The listener captures this bind's item and replaces any earlier listener on the recycled
        // card.
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                clickResponse.onResponse(playWithAppSdkData);
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = this.context;
        PlayWithAppViewHolder vh;


        // The width decision uses the list size at the moment the holder is created: one item
        // means full width, and more means 85 percent of the screen, for example 918 px on 1080
        // px.
        int listSize = dataList != null ? dataList.size() : 0;
        int maxRowCount = 1;

        int numCols = (int) Math.ceil((double) listSize / maxRowCount);

        // The viewType argument is not consulted, so every type, including -1, inflates the
        // playtime_item layout.
        int layoutId = ResourceUtil.getLayoutIdFromString("playtime_item", context);
        View entryLayout = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);

        // Get screen width
        int sliderWidth = DeviceUtil.getScreenWidth(context);
        ViewGroup.MarginLayoutParams layoutParams;
        if (numCols == 1) {
            layoutParams = (RecyclerView.LayoutParams) entryLayout.getLayoutParams();
            layoutParams.width = RecyclerView.LayoutParams.MATCH_PARENT;
            layoutParams.height = RecyclerView.LayoutParams.MATCH_PARENT;

            entryLayout.setLayoutParams(layoutParams);
        } else {
            layoutParams = (RecyclerView.LayoutParams) entryLayout.getLayoutParams();
            layoutParams.width = Math.round(sliderWidth*0.85f);
            layoutParams.height = RecyclerView.LayoutParams.MATCH_PARENT;

            entryLayout.setLayoutParams(layoutParams);
        }

        vh = new PlayWithAppViewHolder(entryLayout);
        return vh;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull final RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Stores the list by reference and does not notify the RecyclerView. Null is allowed and shows
     * no items.
     */
    public void setDataList(ArrayList<PlayWithAppSdkData> dataList) {
        this.dataList = dataList;
    }

}

/*
 * Feeds one category's offers into a horizontal RecyclerView and lays them out as columns of up to
 * maxRowCount items. The caller builds the adapter with a category and a click callback, then must
 * call setDataList before item counts or binding mean anything. getItemCount and getItemViewType
 * decide whether a trailing chevron slot exists, and onCreateViewHolder sizes card views by column
 * count. onBindViewHolder sets margins by position and wires clicks: a tap goes to the callback, a
 * long press opens a menu through LongPressListener, and the chevron opens the full offer page.
 */
package com.belrolio.ui.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belrolio.model.CategoryOfferDataHoriz;
import com.belrolio.model.OfferData;
import com.belrolio.model.OfferPageData;
import com.belrolio.ui.entry_view_util.OfferEntryViewUtil;
import com.belrolio.util.DeviceUtil;
import com.belrolio.util.ResourceUtil;

import java.util.ArrayList;

public class HorizOfferAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface IClickResponse {
        void onResponse(OfferData offerData);
        void onSuccessRemove(OfferData offerData);
    }

    /**
     * Ids are ordinals, so reordering the constants changes the numbers that getItemViewType
     * returns.
     */
    public static enum ViewType {
        OFFER, CHEVRON;

        public int getViewTypeId() {
            return ordinal();
        }
    }

    public final boolean matchesViewType(int inViewType, HorizOfferAdapter.ViewType viewType) {
        int testViewType = viewType.getViewTypeId();
        return inViewType == testViewType;
    }

    public class OfferViewHolder extends RecyclerView.ViewHolder {

        public final View contentView;

        public OfferViewHolder(@NonNull View contentView) {
            super(contentView);
            this.contentView = contentView;
        }
    }

    public Context context;
    public CategoryOfferDataHoriz categoryOffer;
    public IClickResponse clickResponse;
    public ArrayList<OfferData> dataList;

    public HorizOfferAdapter(
            CategoryOfferDataHoriz categoryOffer, Context context,
            IClickResponse clickResponse) {
        this.categoryOffer = categoryOffer;
        this.context = context;
        this.clickResponse = clickResponse;
    }


    /**
     * For a tagged category, positions below maxNumShowOffers are cards and the slot after them is
     * the chevron; with a limit of 5, for example, position 5 is the chevron.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType;
        if (categoryOffer.checkIsPromoted()) {
            viewType = ViewType.OFFER.getViewTypeId();
        } else {
            if (position < categoryOffer.maxNumShowOffers) {
                viewType = ViewType.OFFER.getViewTypeId();
            } else {
                viewType = ViewType.CHEVRON.getViewTypeId();
            }
        }

        return viewType;
    }

    public void setDataList(ArrayList<OfferData> dataArrayList){
        dataList = dataArrayList;
    }

    /**
     * Stays zero until setDataList has been called. For a tagged category with a limit of 5, four
     * offers give 4 slots and eight offers give 6, which is five cards plus the chevron. A limit
     * of -1 yields zero slots, because no list size is at most -1.
     */
    @Override
    public int getItemCount() {
        int size = 0;
        if (dataList != null){
            if (categoryOffer.checkIsPromoted()) {
                size = dataList.size();
            } else {
                if (dataList.size() <= categoryOffer.maxNumShowOffers) {
                    size = dataList.size();
                } else {
                    // one extra slot for the chevron item
                    size = categoryOffer.maxNumShowOffers + 1;
                }
            }
        }
        return size;
    }


    /**
     * Returns null for a view type id that matches neither constant.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent, int viewType) {
        Context context = this.context;
        View view;
        if(viewType == ViewType.OFFER.getViewTypeId()) {
            int screenWidth = DeviceUtil.getScreenWidth(context);
            int offerLayoutId;
            if (categoryOffer.checkIsPromoted()) {
                offerLayoutId = ResourceUtil.getLayoutIdFromString("offer_item_promoted", context);
            } else {
                offerLayoutId = ResourceUtil.getLayoutIdFromString("offer_item_promoted", context);
            }
            view = LayoutInflater.from(parent.getContext()).inflate(offerLayoutId, parent, false);
            // Columns are computed from the full data list, not the shown count. Seven offers in 3
            // rows give ceil(7/3) = 3 columns, so each card takes 85% of the screen width; three
            // offers in 3 rows give one column that fills the width.
            int dataSize = (dataList != null) ? dataList.size() : 0;
            int maxRowCount = (categoryOffer.maxRowCount > 0) ? categoryOffer.maxRowCount : 1;
            int totalColumns = (int)Math.ceil(dataSize / (double)maxRowCount);
            ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams)view.getLayoutParams();;
            // a single column fills the width, otherwise items leave room to peek at the next one
            if (totalColumns == 1) {
                params.width = FrameLayout.LayoutParams.MATCH_PARENT;
                params.height = FrameLayout.LayoutParams.MATCH_PARENT;
            } else {
                params.width = Math.round(screenWidth * 0.85f);
                params.height = FrameLayout.LayoutParams.MATCH_PARENT;
            }

            view.setLayoutParams(params);
            return new HorizOfferAdapter.OfferViewHolder(view);
        } else if(viewType == ViewType.CHEVRON.getViewTypeId()) {
            int chevronLayoutId = ResourceUtil.getLayoutIdFromString("profile_include_chevron", context);
            view = LayoutInflater.from(parent.getContext()).inflate(chevronLayoutId, parent, false);
            return new HorizOfferAdapter.OfferViewHolder(view);
        }
        return null;
    }


    /**
     * The chevron slot also reads dataList.get(position). This stays in range because the chevron
     * exists only when the list is longer than the limit, so its position is a real offer index.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        OfferData offerData = dataList.get(position);
        Context context = this.context;

        int dataSize = dataList.size();
        int maxRowCount = categoryOffer.maxRowCount;
        int maxRowCountActual = (maxRowCount <= 0) ? 1 : maxRowCount;
        final int totalColumns = (int)Math.ceil(dataSize / (double)maxRowCountActual);
        // With maxRowCount 3, positions 0, 3 and 6 give index 0 and get a zero top margin.
        int columnIndex = position % maxRowCountActual;
        ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams)holder.itemView.getLayoutParams();

        if (columnIndex == 0) {
            params.topMargin = 0;
        }

        int resPaddingLeft  = context.getResources().getIdentifier(
                "page_generic_padding", "dimen", context.getPackageName());
        int fixedPadding  = context.getResources().getDimensionPixelSize(resPaddingLeft);

        int resDataPoint  = context.getResources().getIdentifier(
                "spacing_between_horiz_item", "dimen", context.getPackageName());
        int leftMarginWithData  = context.getResources().getDimensionPixelSize(resDataPoint);

        // Outer edges get page padding and inner gaps get the item spacing. With 7 offers in 3
        // rows (3 columns), positions 0 to 2 have rowIndex 0 and get page padding on the left.
        // Positions 3 to 5 get spacing on the right only. Position 6 has rowIndex 2, which equals
        // totalColumns - 1, so it gets page padding on the right.
        if (totalColumns == 1) {
            if (params != null) {
                params.leftMargin = fixedPadding;
                params.rightMargin = fixedPadding;
            }
        } else {
            if (params != null) {
                int rowIndex = position / maxRowCountActual;
                if (rowIndex == 0) {
                    params.leftMargin = fixedPadding;
                    params.rightMargin = leftMarginWithData;
                } else if (rowIndex == totalColumns - 1) {
                    params.leftMargin = 0;
                    params.rightMargin = fixedPadding;
                } else {
                    params.leftMargin = 0;
                    params.rightMargin = leftMarginWithData;
                }
            }
        }

        holder.itemView.setLayoutParams(params);

        int itemViewType = holder.getItemViewType();

        if (matchesViewType(itemViewType, ViewType.OFFER)) {
            HorizOfferAdapter.OfferViewHolder offerHolder = (HorizOfferAdapter.OfferViewHolder)holder;

            {
                View itemView = offerHolder.contentView;
                // Listeners are set again on every bind because holders are recycled across
                // positions, and each listener captures the offer bound at this position.
                OfferEntryViewUtil.initOfferView(itemView, offerData, context, true);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickResponse.onResponse(offerData);
                    }
                });

                // Here this is the adapter instance, since the surrounding braces form a plain
                // block, not an inner class.
                itemView.setOnLongClickListener( new LongPressListener( this, context, offerData ) );
            }

        } else if(matchesViewType(itemViewType, ViewType.CHEVRON)) {
            HorizOfferAdapter.OfferViewHolder offerHolder = (HorizOfferAdapter.OfferViewHolder)holder;

            {
                View itemView = offerHolder.contentView;
                View chevronArrowView = ResourceUtil.getViewByString(
                        "chevron_arrow_id", itemView, context);

                chevronArrowView.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Converts the whole data list, including offers beyond the limit, so the
                        // opened page lists every offer under the category's tag id.
                        ArrayList<OfferPageData> offerPageDataArray =
                                OfferPageData.convertToOfferPageDataList(dataList);

                        OfferPageActivity.startOfferPage(
                                categoryOffer.tagId, offerPageDataArray, context);
                    }
                });

            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

}

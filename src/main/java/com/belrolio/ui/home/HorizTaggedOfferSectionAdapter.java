/*
 * Shows one tagged category as a horizontal strip of offer cards, with a chevron cell after them
 * when the category has more offers than the section may show. getItemCount and getItemViewType
 * both take their limits from the CategoryTaggedOfferDataHoriz given to the constructor. The list
 * comes from setDataList; while it is null the strip has no items. onCreateViewHolder sizes each
 * card from the screen width, and onBindViewHolder sets margins and click handlers. A long press
 * goes through OfferLongClickListener, MenuChoiceListener and RemoveConfirmListener, which end by
 * calling onSuccessRemove on clickResponse with the offer.
 */
package com.belrolio.ui.home;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belrolio.localcache.DbHome;
import com.belrolio.model.CategoryTaggedOfferDataHoriz;
import com.belrolio.model.HomeData;
import com.belrolio.model.OfferData;
import com.belrolio.model.OfferPageData;
import com.belrolio.ui.entry_view_util.OfferEntryViewUtil;
import com.belrolio.util.ClientSideCategoryUtil;
import com.belrolio.util.CrashlyticsLogUtil;
import com.belrolio.util.DeviceUtil;
import com.belrolio.util.ResourceUtil;
import com.belrolio.util.ToastUtil;

import java.util.ArrayList;
import com.belrolio.utils_dialog.LongPressMenuDialogUtil;

public class HorizTaggedOfferSectionAdapter extends RecyclerView.Adapter< RecyclerView.ViewHolder>{

    public static final String TAG = "HorizTaggedOfferSectionAdapter";
    public Context context;
    public ArrayList<OfferData> dataList;
    public CategoryTaggedOfferDataHoriz taggedOfferData;
    public IClickResponse clickResponse;
    /**
     * Callbacks to the host: onResponse runs on a tap of an offer card, and onSuccessRemove runs
     * through RemoveConfirmListener once a removal from the long-press menu is confirmed.
     */
    public interface IClickResponse{
        void onResponse(OfferData offerData);
        void onSuccessRemove(OfferData offerData);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public final View contentView;
        public ItemViewHolder (View contentView){
            super(contentView);
            this.contentView = contentView;
        }
    }

    /**
     * View type ids are the constants' ordinals, so reordering the constants changes the ids that
     * getItemViewType and onCreateViewHolder agree on.
     */
    public enum ViewType{
        OFFER,
        CHEVRON,
        ViewTypeEnum;

        public int getTypeId(){return ordinal();}

        public static ViewType[]  getAllTypes(){
            return new ViewType[]{ OFFER, CHEVRON, ViewTypeEnum};
        }
    }

    /**
     * Only stores the reference and does not notify the adapter, so the strip changes only when
     * the RecyclerView is refreshed separately.
     */
    public void setDataList(ArrayList<OfferData> dataList){
        this.dataList = dataList;
    }

    public HorizTaggedOfferSectionAdapter(CategoryTaggedOfferDataHoriz data, Context context, IClickResponse clickResponse) {
        taggedOfferData = data;
        this.context = context;
        this.clickResponse = clickResponse;


    }


    /**
     * Compares a raw view type id from the RecyclerView with the ordinal of the given constant.
     */
    public final boolean isType (int viewType, ViewType type){
        int typeId = type.getTypeId();
        return (viewType == typeId);
    }


    @Override
    public int getItemCount() {
        int listSize = 0;
        if(dataList != null){
            // With maxNumShowOffers 5 and numTaggedOffers 8 the count is 6: five offers plus the
            // chevron; with numTaggedOffers 4 it is the list size.
            if(taggedOfferData.numTaggedOffers <= taggedOfferData.maxNumShowOffers )
                listSize = dataList.size();
            else
                listSize = taggedOfferData.maxNumShowOffers +1;
        }
        return listSize;
    }

    @Override
    public int getItemViewType(int position) {

        int viewType = ViewType.OFFER.ordinal();
        // Positions below maxNumShowOffers are offers; with a limit of 5, position 5 is the
        // chevron cell.
        if(position < taggedOfferData.maxNumShowOffers){
            viewType = ViewType.OFFER.ordinal();
        }
        else
            viewType = ViewType.CHEVRON.ordinal();


        return viewType;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        ArrayList<OfferData> dataList =  HorizTaggedOfferSectionAdapter.this.dataList;

        final Context context = HorizTaggedOfferSectionAdapter.this.context;
        int viewType = viewHolder.getItemViewType();

        // === Offer Items ===
        OfferData dataOffer = null;
        // The size check leaves dataOffer null when the item count runs past the list, and such a
        // cell is then not bound as an offer.
        if(isType(viewType,ViewType.OFFER) && position < dataList.size()){
            dataOffer = dataList.get(position);
        }

        int listSize = 0;
        if(dataList != null) listSize = dataList.size();

        int maxRow = this.taggedOfferData.maxRowCount;
        // A maxRowCount of zero or below is treated as 1, which keeps the modulo below defined.
        final int includedItemIndexPerRow =  maxRow>0?maxRow:1;
        final double numRowTotal = Math.ceil(listSize/(double)includedItemIndexPerRow );
        // Position modulo the rows per group; with maxRowCount 2, positions 0, 2 and 4 give 0 and
        // have their top margin cleared.
        final int remainderValue = position % includedItemIndexPerRow;

        RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();
        if(remainderValue == 0){
            param.topMargin = 0;
        }

        Resources res = context.getResources();
        // Both dimensions are looked up by resource name at run time through getIdentifier and the
        // app package name.
        final int defaultHorizPad = res.getDimensionPixelSize(res.getIdentifier("page_generic_padding","dimen", context.getPackageName())) ;
        final int itemRightMargin = res.getDimensionPixelSize(res.getIdentifier("spacing_between_horiz_item","dimen", context.getPackageName()));
            if(param!=null) {
                // Margins by position: with a list of 3, position 0 gets page padding left and
                // item spacing right, 1 gets spacing right only, and 2 gets page padding right so
                // the strip ends with the page edge.
                if (position == 0) {
                    param.leftMargin = defaultHorizPad;
                    param.rightMargin = itemRightMargin;
                } else if(position == listSize-1) {
                    param.leftMargin = 0;
                    param.rightMargin = defaultHorizPad;
                } else{
                    param.leftMargin = 0;
                    param.rightMargin = itemRightMargin;
                }
            }

        viewHolder.itemView.setLayoutParams(param);


        // Both view types are built as ItemViewHolder in onCreateViewHolder, so this cast holds
        // for either type.
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        if(isType(viewType,ViewType.OFFER) && dataOffer != null) {

            // A final copy of the offer for the anonymous click listener to capture.
            final OfferData clickedOffer = dataOffer;
            View offerEntryView = holder.contentView;
            OfferEntryViewUtil.initOfferView(offerEntryView, dataOffer, context, false);
            offerEntryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickResponse.onResponse(clickedOffer);
                }
            });
            // A new listener is built on each bind so a recycled card long-presses the offer it
            // now shows.
            offerEntryView.setOnLongClickListener(new OfferLongClickListener(HorizTaggedOfferSectionAdapter.this, context, dataOffer));

        }

        // === Chevron Items ===
        else if(isType(viewType,ViewType.CHEVRON)){

            View chevronLayout = holder.contentView;
            // The chevron arrow is found by its id name inside the inflated chevron layout, and
            // only that arrow takes the tap.
            View chevronView = ResourceUtil.getViewByString("chevron_arrow_id",chevronLayout,context);

            chevronView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // On tap the cached server list is filtered again: the "others" tag collects
                    // offers not matched by the stored category config, any other tag takes offers
                    // for that tag id.
                    ArrayList<HomeData> serverOfferList = DbHome.getServerOfferList();
                    if(serverOfferList != null) {

                        ArrayList<OfferData> offerDataList = null;
                        if ( "others".equals(taggedOfferData.tagId)) {
                            offerDataList = ClientSideCategoryUtil.extractUncategorizedOffers(serverOfferList, DbHome.getCategoryConfigList());
                        }
                        else {
                            offerDataList = ClientSideCategoryUtil.extractOffersForCategory(serverOfferList, taggedOfferData.tagId);
                        }

                        // Convert to offer page data
                        ArrayList<OfferPageData> offerPageDataList = OfferPageData.convertToOfferPageDataList(offerDataList);
                        // The page title joins the category title with the tagged count, for
                        // example "Food (12)".
                        String title = taggedOfferData.categoryTitle + " (" + taggedOfferData.numTaggedOffers + ")";
                        OfferPageActivity.startOfferPage(taggedOfferData.tagId, offerPageDataList, title, context);
                        // Returning here keeps the logging and error toast below for the case of a
                        // null cached list.
                        return;
                    }


                    // The server offer list can be null: log it and show an error message instead of opening the page
                    String userInfo = CrashlyticsLogUtil.getUserInfoForLogging(context);
                    Log.e(TAG, "EDGE_CASE_FIX_1: ServerOfferList null in chevron click | " +
                            "File: HorizTaggedOfferSectionAdapter.java | Method: chevron onClick | " +
                            "CategoryId: " + taggedOfferData.tagId + " | " +
                            "CategoryTitle: " + taggedOfferData.categoryTitle + " | " +
                            "NumTaggedOffers: " + taggedOfferData.numTaggedOffers + " | " +
                            userInfo + " | " +
                            "Action: User clicked chevron to view category details | " +
                            "Impact: Prevented crash, showed user error message");
                    ToastUtil.showToast("Unable to load offers. Please refresh the page.", context);
                }
            });
        }

    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;

        final Context context = HorizTaggedOfferSectionAdapter.this.context;
        int defaultWidth = ViewGroup.LayoutParams.MATCH_PARENT;

        int layoutId = 0;

        if (viewType == ViewType.OFFER.getTypeId()){
            // Offer cards start from the full screen width, not the parent's width.
            defaultWidth = DeviceUtil.getScreenWidth(context);
            layoutId = ResourceUtil.getLayoutIdFromString("offer_item_tagged_offer_section",context);
            View rowItemView = LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup, false);

            ArrayList<OfferData> dataList =  HorizTaggedOfferSectionAdapter.this.dataList;
            int listSize = 0;
            if(dataList != null) listSize = dataList.size();

            int maxRow = this.taggedOfferData.maxRowCount;
            final int includedItemIndexPerRow =  (maxRow>0)?maxRow:1;
            final double numRowTotal = Math.ceil(listSize/(double)includedItemIndexPerRow );

            // Inflating with the parent but without attaching lets the parent build the layout
            // params, which are then adjusted here.
            RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) rowItemView.getLayoutParams();
            // A lone offer fills the parent in both directions.
            if (listSize == 1){
                param.width = ViewGroup.LayoutParams.MATCH_PARENT;
                param.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }else{
                Resources res = context.getResources();
                final int defaultHorizPad = res.getDimensionPixelSize(res.getIdentifier("page_generic_padding","dimen", context.getPackageName())) ;
                final int itemRightMargin = res.getDimensionPixelSize(res.getIdentifier("spacing_between_horiz_item","dimen", context.getPackageName()));
                int availableWidth = defaultWidth - defaultHorizPad*2;
                // Card width is the screen width less padding on both sides, less 15 percent of
                // that; a 1080 px screen with 48 px padding gives 984, less 147, so 837 px.
                param.width = availableWidth - (int)(availableWidth * 0.15f);

                param.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            rowItemView.setLayoutParams(param);
            viewHolder = new ItemViewHolder(rowItemView);
        }else if(viewType == ViewType.CHEVRON.getTypeId()){
            layoutId = ResourceUtil.getLayoutIdFromString("profile_include_chevron",context);
            View rowItemView = LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup, false);

            viewHolder = new ItemViewHolder(rowItemView);
        }

        // Any id other than OFFER or CHEVRON, the third enum constant included, ends here with a
        // logged RuntimeException.
        if(viewHolder == null) {
            String errorMsg = "error_unhandled_view_type " + viewType;
            Log.e(TAG, errorMsg);
            throw new RuntimeException(errorMsg);
        }

        return viewHolder;
    }



    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Handles long-press actions on offers
     */
    public static class OfferLongClickListener implements View.OnLongClickListener {
        public final OfferData offerData;
        public final Context context;
        public final HorizTaggedOfferSectionAdapter adapter;

        public OfferLongClickListener(HorizTaggedOfferSectionAdapter adapter, Context context, OfferData offer) {
            this.adapter = adapter;
            this.context = context;
            this.offerData = offer;
        }

        @Override
        public boolean onLongClick(View view) {
            LongPressMenuDialogUtil.showMenuOffer(context, new MenuChoiceListener(this));
            // Returning true consumes the long press, so no ordinary click fires after it.
            return true;
        }

    }
}

/*
 * Shows a list of OfferData items in a horizontally scrolling RecyclerView, treating positions as
 * filling columns of up to maxRowCount items each. The list arrives through setDataList.
 * onCreateViewHolder sizes each item from the column count. onBindViewHolder sets each item's
 * margins from its column and row, then fills the view through OfferEntryViewUtil. A tap passes
 * the offer to IClickResponse.onResponse. A long press opens a share/remove menu, and a successful
 * remove comes back through a chain of small listener classes to the same
 * IClickResponse.onSuccessRemove.
 */
package com.belrolio.ui.home;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belrolio.model.CategoryPromotedOfferData;
import com.belrolio.model.OfferData;
import com.belrolio.ui.entry_view_util.OfferEntryViewUtil;
import com.belrolio.util.DeviceUtil;
import com.belrolio.util.ResourceUtil;

import java.util.ArrayList;
import com.belrolio.utils_dialog.LongPressMenuDialogUtil;
import com.belrolio.utils_dialog.OfferConfirmDialogUtil;

public class HorizPromotedOfferAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final static String TAG = "HorizPromotedOfferAdapter";

    /**
     * The view type id is the constant's ordinal, so OFFER is 0, and reordering constants would
     * change the ids that onCreateViewHolder checks.
     */
    public enum OfferViewType {
        OFFER;
        public int getTypeId() {return this.ordinal(); }
        public static OfferViewType[] getAll() { return OfferViewType.values(); }
    }


    public Context context;
    public IClickResponse clickResponse;
    /**
     * Raw list holding OfferData. It stays null until setDataList is called, and getItemCount
     * reports 0 while it is null, so no bind runs against it.
     */
    public ArrayList dataList;
    /**
     * Its maxRowCount is read at both create and bind time, and any value of zero or less is
     * treated as 1.
     */
    public CategoryPromotedOfferData promotedData;



    public HorizPromotedOfferAdapter(CategoryPromotedOfferData promotedData, Context context, IClickResponse clicks) {
        this.promotedData = promotedData;
        this.context = context;
        clickResponse = clicks;
    }


    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);


    }


    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }


    @Override
    public int getItemCount() {
        if (dataList != null) return dataList.size();
        return 0;
    }



    @Override
    public int getItemViewType(int position) {
        // Every position uses the same type, so onCreateViewHolder only ever sees OFFER's id.
        return OfferViewType.OFFER.getTypeId();
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        // Safe to dereference because RecyclerView only binds positions below getItemCount, which
        // is 0 while dataList is null.
        Object obj = dataList.get(position);


        OfferData offerData = (OfferData) obj;

        final OfferData offer = offerData;
        final Context context = this.context;


        //------------------ Grid sizing -------------------
        int listSize = dataList.size();
        int rowMaxSize = promotedData.maxRowCount;
        // Clamping keeps the divisions below from dividing by zero.
        if (rowMaxSize <= 0) rowMaxSize = 1;

        // Number of columns, rounded up: 7 items with maxRowCount 3 gives ceil(7/3) = 3 columns.
        int denominatorValue = (int) Math.ceil( ((double) listSize / rowMaxSize ));
        // column index of this item
        int startDenominator = position / rowMaxSize;

        // Row inside the column: position 4 with 3 rows per column gives column 4/3 = 1 and row
        // 4%3 = 1.
        int gridPosition = position % rowMaxSize;

        //---------- Padding -----------


        ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();

        // Dimensions are looked up by resource name at runtime; if a name is not defined,
        // getIdentifier returns 0 and getDimensionPixelSize throws Resources.NotFoundException.
        int resId_default_padding = context.getResources().getIdentifier("page_generic_padding", "dimen", context.getPackageName());
        int padding_side = context.getResources().getDimensionPixelSize(resId_default_padding);

        int resId_between_horiz_item_space = context.getResources().getIdentifier("spacing_between_horiz_item", "dimen", context.getPackageName());
        int internal_side = context.getResources().getDimensionPixelSize(resId_between_horiz_item_space);


        int resId_vertical_spacing = context.getResources().getIdentifier("promoted_offers_vertical_spacing", "dimen", context.getPackageName());
        int vertical_spacing = context.getResources().getDimensionPixelSize(resId_vertical_spacing);
        // The top row of each column gets no top margin, so vertical spacing appears only between
        // stacked items.
        if (gridPosition == 0) {
            layoutParams.topMargin = 0;
        } else {
            layoutParams.topMargin = vertical_spacing;

        }


        // With one column, both sides get the page padding.
        if (denominatorValue == 1) { // single column
            if (layoutParams != null) {

                int marginLeft = padding_side;
                int marginRight = padding_side;
                layoutParams.leftMargin = marginLeft;
                layoutParams.rightMargin = marginRight;
            }

        } else {
            if (layoutParams != null) {
                // With 3 columns, column 0 gets padding left and item spacing right, column 1 gets
                // 0 left and spacing right, and column 2 gets 0 left and padding right. The outer
                // edges therefore get page padding and each gap gets one spacing.
                if (startDenominator == 0) { // first column
                    int marginLeft = padding_side;
                    int marginRight = internal_side; // spacing between list
                    layoutParams.leftMargin = marginLeft;
                    layoutParams.rightMargin = marginRight;
                } else if (startDenominator == denominatorValue-1) { // last column
                    int marginLeft = 0;
                    int marginRight = padding_side;
                    layoutParams.leftMargin = marginLeft;
                    layoutParams.rightMargin = marginRight;

                } else { // center column
                    int marginLeft = 0;
                    int marginRight = internal_side;
                    layoutParams.leftMargin = marginLeft;
                    layoutParams.rightMargin = marginRight;

                }


            }
        }
        // Setting the params back makes the changed margins take effect on this bind, including on
        // a recycled view that held another position's margins.
        holder.itemView.setLayoutParams(layoutParams);


        int viewType = holder.getItemViewType();

        RecyclerView.ViewHolder viewHolder = holder;
        // The cast holds because onCreateViewHolder only creates OfferViewHolder instances.
        OfferViewHolder convertView = (OfferViewHolder) viewHolder;

        if (isViewType(viewType, OfferViewType.OFFER)) {
            View customView = convertView.view;

            OfferEntryViewUtil.initOfferView(customView, offer, context, true);
            // Listeners are replaced on every bind, so a recycled view always reports the offer it
            // currently shows.
            customView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickResponse.onResponse(offer);
                }
            });

            customView.setOnLongClickListener(new LongPressListener(this, context, offer));
        }

    }



    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        final Context context = this.context;

        if (viewType == OfferViewType.OFFER.getTypeId()) {

            int screenWidth = DeviceUtil.getScreenWidth(context);
            String layoutStr = "offer_item_promoted";

            int resId = ResourceUtil.getLayoutIdFromString(layoutStr, context);
            View convertView = LayoutInflater.from(parent.getContext()).inflate(resId, parent, false);


            //------------- Sizing based on how many items in specific orientation ---------------
            int listSize = dataList != null ? dataList.size() : 0;
            int rowMaxSize = promotedData.maxRowCount;
            if (rowMaxSize <= 0) rowMaxSize = 1;
            int denominatorValue = (int) Math.ceil( ((double) listSize / rowMaxSize ));

            // view width
            ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) convertView.getLayoutParams();


            // One column fills the parent. Otherwise each item is 85% of the screen width, for
            // example 1080 px gives Math.round(918.0) = 918 px.
            if (denominatorValue == 1) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                float tempPct = 0.85f; // percentage of screen
                int viewWidth = Math.round(screenWidth * tempPct);
                layoutParams.width = viewWidth;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            //------------------------------------

            convertView.setLayoutParams(layoutParams);



            return new OfferViewHolder(convertView);
        }
        // Any other type id is logged and thrown.
        throw createInvalidViewTypeException(viewType);

    }



    public final boolean isViewType(int viewType, OfferViewType offerViewType) {
        return viewType == offerViewType.getTypeId();
    }

    private RuntimeException createInvalidViewTypeException(int vType) {
        String errMsg = "error_unhandled_view_type " + vType;
        Log.e(TAG, errMsg);

        return new RuntimeException(errMsg);
    }

    /**
     * Only stores the reference; the caller must notify the adapter for the RecyclerView to
     * redraw.
     */
    public void setDataList(ArrayList<OfferData> dataList) {
        this.dataList = dataList;
    }



    public class OfferViewHolder extends RecyclerView.ViewHolder {
        public final View view;

        public OfferViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
        }
    }


    /**
     * Static accessor used by RemoveOfferResponse to reach the adapter's callback from the end of
     * the long-press chain.
     */
    public static IClickResponse getClickResponse(HorizPromotedOfferAdapter adapter) {
        return adapter.clickResponse;
    }

    /**
     * onResponse fires on tap; onSuccessRemove fires after a remove started from the long-press
     * menu succeeds.
     */
    public interface IClickResponse {
        void onResponse(OfferData offer);
        void onSuccessRemove(OfferData offer);
    }

    /**
     * First link of the chain LongPressListener, LongPressMenuResponse, RemoveOfferResponse. Each
     * link holds the previous one, so the last can still reach the adapter, context and offer.
     */
    public static class LongPressListener implements View.OnLongClickListener {

        public final HorizPromotedOfferAdapter adapter;
        public final Context context;
        public final OfferData offer;

        public LongPressListener(HorizPromotedOfferAdapter adapter, Context context, OfferData offer) {
            this.adapter = adapter;
            this.context = context;
            this.offer = offer;
        }

        @Override
        public boolean onLongClick(View view) {
            LongPressMenuResponse menuResponse = new LongPressMenuResponse(this);
            LongPressMenuDialogUtil.showMenuOffer(context, menuResponse );

            return true; // prevent further processing
        }
    }

    public static class LongPressMenuResponse implements LongPressMenuDialogUtil.IResponse {
        public final LongPressListener longPressListener;

        public LongPressMenuResponse(LongPressListener longPressListener) {
            this.longPressListener = longPressListener;
        }
        @Override
        public void onClick(LongPressMenuDialogUtil.MenuChoiceData data) {
            // Menu entries are matched by exact id string, and any other id does nothing.
            if (data.entryId.equals("shared_id")) {
                OfferConfirmDialogUtil.handleShare(longPressListener.offer, null, longPressListener.context);
            } else if (data.entryId.equals("remove_offer_id")) {
                OfferConfirmDialogUtil.handleOfferRemove(longPressListener.offer, null, longPressListener.context,
                        new RemoveOfferResponse(this));
            }
        }
    }

    public static class RemoveOfferResponse implements OfferConfirmDialogUtil.IRemoveResponse {
        public final LongPressMenuResponse longPressMenuResponse;

        public RemoveOfferResponse(LongPressMenuResponse longPressMenuResponse) {
            this.longPressMenuResponse = longPressMenuResponse;
        }
        @Override
        public void onSuccessRemove() {
            // Walks back through the menu response and long-press listener to report the removed
            // offer to the adapter's callback.
            HorizPromotedOfferAdapter.getClickResponse(longPressMenuResponse.longPressListener.adapter)
                    .onSuccessRemove(longPressMenuResponse.longPressListener.offer);
        }
    }
}

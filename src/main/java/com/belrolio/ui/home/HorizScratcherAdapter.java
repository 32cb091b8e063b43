/*
 * Shows a list of ScratcherData items in a horizontally scrolling RecyclerView, one item per
 * column, because the row count is fixed at 1. onCreateViewHolder makes an item fill the parent
 * when the list holds a single item, and otherwise sizes it to 85% of the screen width.
 * onBindViewHolder sets side margins by position and then hands the view, the data, the activity
 * and the completion callback to ScratcherEntryViewUtil.initScratcherView. The list must be
 * supplied through setDataList.
 */
package com.belrolio.ui.home;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belrolio.core.LibDefines;
import com.belrolio.model.ScratcherData;
import com.belrolio.ui.entry_view_util.ScratcherEntryViewUtil;
import com.belrolio.util.DeviceUtil;
import com.belrolio.util.ResourceUtil;

import java.util.ArrayList;

public class HorizScratcherAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final static String TAG = "HorizScratcherAdapter";

    /**
     * getItemViewType always returns SCRATCHER's ordinal, 0, and onCreateViewHolder accepts only
     * that id.
     */
    public enum ScratcherViewType {
        SCRATCHER,
        ViewTypeEnum;
        public int getTypeId() {return this.ordinal(); }
        public static ScratcherViewType[] getAll() { return ScratcherViewType.values(); }
    }


    public Activity activity;
    public ScratcherEntryViewUtil.IResponseComplete completeResponse;
    /**
     * Raw list of ScratcherData, null until setDataList is called; getItemCount reports 0 while it
     * is null.
     */
    public ArrayList dataList;
    public LibDefines.ScratcherDispEnum displayType;
    public int spanCount = 1; // only use 1 for now


    public HorizScratcherAdapter(LibDefines.ScratcherDispEnum dispEnum, Activity activity, ScratcherEntryViewUtil.IResponseComplete listener) {
        this.displayType = dispEnum;
        this.activity = activity;
        this.completeResponse = listener;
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
        if (dataList == null) return 0;
        return dataList.size();
    }



    @Override
    public int getItemViewType(int position) {
        return ScratcherViewType.SCRATCHER.getTypeId();
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Binding only happens for positions below getItemCount, so the list is non-null here.
        Object obj = dataList.get(position);




        final ScratcherData thisScratcherData = (ScratcherData) obj;
        Context context = activity;


        //------------------ Sizing -------------------
        int listSize = dataList != null ? dataList.size() : 0;
        // With one row per column the column count below equals the list size, so each position is
        // its own column.
        int rowMaxSize = 1; // only use 1 for now

        int denominatorValue = (int) Math.ceil( ((double) listSize / rowMaxSize ));

        //---------- Padding -----------


        ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();

        int resId_default_padding = context.getResources().getIdentifier("page_generic_padding", "dimen", context.getPackageName());
        int padding_side = context.getResources().getDimensionPixelSize(resId_default_padding);

        int resId_between_horiz_item_space = context.getResources().getIdentifier("spacing_between_horiz_item", "dimen", context.getPackageName());
        int internal_side = context.getResources().getDimensionPixelSize(resId_between_horiz_item_space);



        // A list of exactly one item gets page padding on both sides.
        if (denominatorValue == 1) { // single item
            if (layoutParams != null) {

                int marginLeft = padding_side;
                int marginRight = padding_side;
                layoutParams.leftMargin = marginLeft;
                layoutParams.rightMargin = marginRight;
            }

        } else {
            if (layoutParams != null) {
                // For 4 items, position 0 gets padding left and item spacing right, position 3
                // gets 0 left and padding right, and positions 1 and 2 get 0 left and spacing
                // right. This works because denominatorValue equals the list size, so the last
                // check matches the final item.
                if (position == 0) { // first position
                    int marginLeft = padding_side;
                    int marginRight = internal_side; // spacing between list
                    layoutParams.leftMargin = marginLeft;
                    layoutParams.rightMargin = marginRight;
                } else if (position == denominatorValue-1) { // last position
                    int marginLeft = 0;
                    int marginRight = padding_side;
                    layoutParams.leftMargin = marginLeft;
                    layoutParams.rightMargin = marginRight;

                } else { // center item
                    int marginLeft = 0;
                    int marginRight = internal_side;
                    layoutParams.leftMargin = marginLeft;
                    layoutParams.rightMargin = marginRight;

                }


            }
        }
        // Setting the params back applies the new margins, including on a recycled holder that
        // carried another position's margins.
        holder.itemView.setLayoutParams(layoutParams);


        int viewType = holder.getItemViewType();

        RecyclerView.ViewHolder viewHolder = holder;

        // The cast holds because onCreateViewHolder only creates ScratcherViewHolder.
        ScratcherViewHolder convertView = (HorizScratcherAdapter.ScratcherViewHolder) viewHolder;
        ScratcherEntryViewUtil.initScratcherView(convertView.view, thisScratcherData, this.activity, this.completeResponse);


    }




    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        final Activity activity = this.activity;

        if (viewType == ScratcherViewType.SCRATCHER.getTypeId()) {

            int screenWidth = DeviceUtil.getScreenWidth(activity);


            //------------- Sizing based on how many items in specific orientation ---------------
            int listSize = dataList != null ? dataList.size() : 0;
            int rowMaxSize = 1; // only use 1 for now

            // Computed from the list at creation time; a recycled holder keeps this width even if
            // the list size changes later.
            int denominatorValue = (int) Math.ceil( ((double) listSize / rowMaxSize ));


            String layoutStr = "scratch_item_horiz";
            int resId = ResourceUtil.getLayoutIdFromString(layoutStr, activity);
            View convertView = LayoutInflater.from(parent.getContext()).inflate(resId, parent, false);


            // view width
            ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) convertView.getLayoutParams();


            // A single item fills the parent. With more items each is 85% of the screen width, for
            // example 720 px gives 612 px.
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

            return new ScratcherViewHolder(convertView);
        }
        // Any other type id is logged and thrown.
        throw createInvalidViewTypeException(viewType);

    }



    private RuntimeException createInvalidViewTypeException(int vType) {
        String errMsg = "error_unhandled_view_type " + vType;
        Log.e(TAG, errMsg);

        return new RuntimeException(errMsg);
    }

    /**
     * Only stores the reference; the caller must notify the adapter to refresh the list.
     */
    public void setDataList(ArrayList<ScratcherData> dataList) {
        this.dataList = dataList;
    }



    public class ScratcherViewHolder extends RecyclerView.ViewHolder {
        public final View view;

        public ScratcherViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
        }
    }


}

/*
 * Shows the user's scratch cards in a RecyclerView and, above it, one payout-table row per
 * scratcher level. Every resume runs loadScratchers. It redraws the static cachedResponse when
 * TimeUtil reports sFetchTS as fresh within a 20-second window. Otherwise it shows the busy state
 * and fetches the list with ScratcherMainRequest, whose success handler stores the response,
 * stamps sFetchTS and fills the adapter. After a load, the adapter's dataList is the same list
 * object as cachedResponse.scratcherList, so deleting a revealed card from the cache also removes
 * its row. Tapping a card hands its data statically to ScratchBoardFragment and opens it in
 * ContainerLibActivity; tapping a level row shows that level's payout table from the cached
 * response.
 */
package com.belrolio.ui.bonus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.appbar.AppBarLayout;
import com.belrolio.R;
import com.belrolio.core.ConfigScratcher;
import com.belrolio.core.LibResource;
import com.belrolio.http_request.ScratcherMainRequest;
import com.belrolio.model.ScratcherData;
import com.belrolio.model.ScratcherTableData;
import com.belrolio.ui.entry_view_util.ScratcherEntryViewUtil;
import com.belrolio.ui.other.ContainerLibActivity;
import com.belrolio.ui.other.ScratchBoardFragment;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.RecyclerViewItemSpacingUtil;
import com.belrolio.util.RecyclerViewUtil;
import com.belrolio.util.ResourceUtil;
import com.belrolio.util.ThemeWidgetUtil;
import com.belrolio.util.TimeUtil;
import com.belrolio.utils_dialog.ErrorDialogUtil;
import com.belrolio.utils_dialog.LoaderDialogUtil;
import com.belrolio.utils_dialog.ScratcherPayoutTblDialogUtil;

import java.util.ArrayList;

public class ScratcherMainActivity extends AppCompatActivity
{
    /**
     * Callback type stored statically by startScratcherMain in responseCallback.
     */
    public interface IResponse
    {
        void onResetScratcher(ScratcherData scratcherData);
    }

    /**
     * Selects which views setWallStatus shows: BUSY hides both the list and the empty layout,
     * STANDARD shows only the list, and EMPTY shows only the empty layout.
     */
    public enum WallStatusType
    {
        BUSY,
        STANDARD,
        EMPTY,

    }

    /**
     * Adapter over a raw list whose elements are cast to ScratcherData when bound, so dataList
     * must hold only ScratcherData; a null list counts as zero items.
     */
    public static class ScratcherListAdapter extends RecyclerView.Adapter
    {
        public static final String TAG= ScratcherMainActivity.class.getSimpleName() + "$d";

        public Activity activity;

        public ArrayList dataList;

        public class ScratcherViewHolder extends RecyclerView.ViewHolder
        {
            public final View itemView;

            public ScratcherViewHolder(View view)
            {
                super(view);

                itemView= view;
            }
        }

        public enum ViewType
        {
            SCRATCHER,

            ViewTypeEnum,

            ;

            /**
             * The loop always finds this constant, so the result equals its ordinal: SCRATCHER
             * gives 0 and ViewTypeEnum gives 1.
             */
            public int getValue()
            {
                ViewType[] eArray= ViewType.values();

                for (int a=0; a<eArray.length; a++)
                {
                    ViewType ea= eArray[a];
                    if (ea == this)
                    {
                        return a;
                    }
                }

                return 0;
            }

        }

        public final boolean isViewType(int viewType, ViewType viewTypeEnum)
        {
            return viewType == viewTypeEnum.getValue();
        }

        public ScratcherListAdapter(Activity activity, ArrayList dataList)
        {
            super();

            this.activity= activity;

            this.dataList= dataList;
        }

        @Override
        public int getItemCount()
        {
            if (dataList == null)
            {
                return 0;
            }

            return dataList.size();
        }

        @Override
        public int getItemViewType(int position)
        {
            // Every row reports SCRATCHER, so onCreateViewHolder reaches its throwing branch only
            // if some other view type value is passed in.
            return ViewType.SCRATCHER.getValue();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
        {
            // Copied into a local so the nested callbacks use the activity held when this row was
            // bound.
            Activity theActivity= activity;

            Object data= dataList.get(position);

            boolean bFlag= isViewType(holder.getItemViewType(), ViewType.SCRATCHER);
            if (bFlag)
            {
                /* scratcher view */
                ScratcherViewHolder scratcherViewHolder= (ScratcherViewHolder) holder;
                View view= scratcherViewHolder.itemView;
                ScratcherEntryViewUtil.IResponseComplete responseComplete= new ScratcherEntryViewUtil.IResponseComplete()
                {
                    @Override
                    public void onComplete(ScratcherData scratcherData)
                    {
                        // Built when a card completes in its entry view; it runs when
                        // ScratchBoardFragment reports the card through onScratcherRevealed.
                        ScratchBoardFragment.IResponse response= new ScratchBoardFragment.IResponse()
                        {
                            @Override
                            public void onScratcherRevealed(ScratcherData scratcherData)
                            {
                                // When the card is found and removed from the cached list, the
                                // adapter's shared list loses it too, so notifyDataSetChanged
                                // alone drops the row. If the card is not found, sFetchTS is
                                // zeroed, so the next loadScratchers runs its freshness check
                                // against timestamp 0.
                                boolean bFlag= deleteSingleScratcher(scratcherData.scratcherId);
                                if (bFlag)
                                {
                                    notifyDataSetChanged();
                                }
                                else
                                {
                                    /* -- invalidate cache -- */
                                    sFetchTS= 0;
                                }
                            }
                        };
                        // The card data and reveal callback are handed over through a static
                        // setter before startFrag opens the scratch-card fragment.
                        ScratchBoardFragment.setScratcherData(scratcherData, response);

                        ContainerLibActivity.FragType fragType= ContainerLibActivity.FragType.SCRATCHER_SCRATCH_CARD;

                        ContainerLibActivity.startFrag(fragType, theActivity);
                    }
                };
                ScratcherEntryViewUtil.initScratcherView(view, (ScratcherData)data, activity, responseComplete);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            RecyclerView.ViewHolder viewHolder;

            Context context= parent.getContext();
            
            boolean bFlag= isViewType(viewType, ViewType.SCRATCHER);
            if (bFlag)
            {
                int layoutId= ResourceUtil.getLayoutIdFromString("scratch_item", activity);
                View view= LayoutInflater.from(context).inflate(layoutId, parent, false);
                viewHolder= new ScratcherViewHolder(view);
                return viewHolder;
            }
            else
            {
                String msg= "error_unhandled_view_type " + viewType;
                Log.e(TAG, msg);
                // Reached only for a view type other than SCRATCHER; it logs the value and then
                // fails hard rather than returning a holder.
                throw new RuntimeException(msg);
            }

        }

        public void setDataList(ArrayList dataList)
        {
            // Swaps the reference without copying the list and without notifying; updateList calls
            // notifyDataSetChanged right after.
            this.dataList= dataList;
        }

        /**********************************************************************************/
    }

    /********************************************************************************************/

    public static IResponse responseCallback;

    /**
     * Static, so the last server response outlives this activity and is shared with the adapter's
     * reveal callback and the level rows.
     */
    public static ScratcherMainRequest.ResponseInfo cachedResponse;
    /**
     * Time in ms of the last successful fetch, from TimeUtil.getCurrentTimeMs; it starts at 0 and
     * is reset to 0 when a revealed card is missing from the cache.
     */
    public static long sFetchTS;

    public RecyclerView recyclerView;

    public View emptyLayout;

    public ScratcherListAdapter adapter;

    /********************************************************************************************/

    public static void initAppBar(String title, AppCompatActivity activity)
    {
        AppBarLayout appbar= activity.findViewById(R.id.appbar_default);
        ThemeWidgetUtil.initAppBarDefault(appbar, title, new ThemeWidgetUtil.IAppBarResponse()
        {
            @Override
            public void onAppBarResponse()
            {
                activity.finish();
            }

        }, activity);
    }

    private void loadScratchers()
    {
        /* -- cached? -- */
        boolean bUseCache= false;

        /* -- check time -- */
        long timeMs= 20*1000;

        // 20*1000 ms is 20 seconds. The cache is used only when TimeUtil does not report sFetchTS
        // as outdated for that window and a response is cached; otherwise response stays null.
        boolean bTimeIsOutdated= TimeUtil.timeStampIsOutdated(timeMs, sFetchTS);
        if (!bTimeIsOutdated)
        {
            if (cachedResponse != null)
            {
                bUseCache= true;
            }
        }

        ScratcherMainRequest.ResponseInfo response= bUseCache ? cachedResponse : null;

        // Runs before any request. A cached response is drawn at once without animation, while
        // null switches to BUSY and hides both views while the loader shows.
        showScratchers(response);

        if (!bUseCache)
        {
        ScratcherMainActivity activity= ScratcherMainActivity.this;
        ScratcherMainRequest.IRequestResponse responseCb= new ScratcherMainRequest.IRequestResponse()
            {
                @Override
                public void onError(ErrorParseUtil.ErrorObject errorObject)
                {
                    // On error the page stays in BUSY, with the list and the empty layout both
                    // hidden behind the error dialog.
                    ScratcherMainActivity.applyWallStatus(ScratcherMainActivity.this, WallStatusType.BUSY);

                    ErrorDialogUtil.showErrorDialog2(errorObject, activity);
                }

                @Override
                public void onFinally()
                {
                    LoaderDialogUtil.hideLoader();
                }

                @Override
                public void onStartService()
                {
                    LoaderDialogUtil.showLoader(activity);
                }

                @Override
                public void onSuccess(ScratcherMainRequest.ResponseInfo responseInfo)
                {
                    // Stored before the list is applied, so deleteSingleScratcher and the level
                    // rows work on the same response object the adapter then shows.
                    ScratcherMainActivity.setCachedResponse(responseInfo);

                    int size= responseInfo.scratcherList.size();
                    if (size > 0)
                    {
                        ScratcherMainActivity.applyWallStatus(ScratcherMainActivity.this, WallStatusType.STANDARD);
                    }
                    else
                    {
                        ScratcherMainActivity.applyWallStatus(ScratcherMainActivity.this, WallStatusType.EMPTY);
                    }

                    boolean bAnimate= true;
                    // Fresh server data is applied with the layout animation; the cached path
                    // through showResponse is not animated.
                    ScratcherMainActivity.applyDataList(ScratcherMainActivity.this, bAnimate, responseInfo.scratcherList);

                    /* -- get time -- */
                    sFetchTS= TimeUtil.getCurrentTimeMs();
                }
            };
            // A new request object is made for each fetch; responseCb drives the loader, the wall
            // status and the cache update.
            new ScratcherMainRequest().startGetAllScratchers(ScratcherMainActivity.this, responseCb);
        }

    }

    public static ScratcherMainRequest.ResponseInfo setCachedResponse(ScratcherMainRequest.ResponseInfo responseInfo)
    {
        cachedResponse= responseInfo;
        return cachedResponse;
    }

    public static ScratcherMainRequest.ResponseInfo getCachedResponse()
    {
        return cachedResponse;
    }

    /**
     * Linear search by scratcherId that removes only the first match and returns true. It returns
     * false when nothing is cached, no item matches, or any exception is thrown inside the loop,
     * such as a null scratcherId on an item.
     */
    public static boolean deleteSingleScratcher(String scratcherId)
    {
        if (cachedResponse != null)
        {
            try
            {
                for (int a= 0; a<cachedResponse.scratcherList.size(); a++)
                {
                    ScratcherData scratcherData= cachedResponse.scratcherList.get(a);
                    if (scratcherData.scratcherId.equals(scratcherId))
                    {
                        cachedResponse.scratcherList.remove(a);
                        return true;
                    }
                }
            }
            catch (Exception e)
            {

            }
        }

        return false;
    }

    public static void applyDataList(ScratcherMainActivity activity, boolean bAnimate, ArrayList dataList)
    {
        activity.updateList(bAnimate, dataList);
    }

    /**
     * The layout animation starts only when bAnimate is set, and the adapter is notified in both
     * cases.
     */
    public final void updateList(boolean bAnimate, ArrayList dataList)
    {
        /* -- update data-list -- */
        adapter.setDataList(dataList);

        /* -- update adapter -- */
        if (bAnimate)
        {
            recyclerView.startLayoutAnimation();
        }

        adapter.notifyDataSetChanged();
    }

    public final void showResponse(ScratcherMainRequest.ResponseInfo responseInfo)
    {
        // An empty list switches to the empty layout but is still applied to the adapter, which
        // clears any rows shown before.
        int size= responseInfo.scratcherList.size();
        if (size > 0)
        {
            /* -- show list -- */
            setWallStatus(WallStatusType.STANDARD);
        }
        else
        {
            /* -- empty list -- */
            setWallStatus(WallStatusType.EMPTY);
        }

        boolean bAnimate= false;

        /* -- apply data -- */
        updateList(bAnimate, responseInfo.scratcherList);
    }

    public final void showBusy()
    {
        setWallStatus(WallStatusType.BUSY);
   }

    public final void showScratchers(ScratcherMainRequest.ResponseInfo responseInfo)
    {
        if (responseInfo != null)
        {
            showResponse(responseInfo);
        }
        else
        {
            // No response means a fetch is about to start, so both views are hidden until it
            // finishes.
            showBusy();
        }
    }

    public final void setWallStatus(WallStatusType statusType)
    {
        if (statusType == WallStatusType.BUSY)
        {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
        }
        else if (statusType == WallStatusType.STANDARD)
        {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
        else if (statusType == WallStatusType.EMPTY)
        {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    public static void applyWallStatus(ScratcherMainActivity activity, WallStatusType statusType)
    {
        activity.setWallStatus(statusType);
    }

    public static void startScratcherMain(Context context, IResponse response)
    {
        // The callback is stored statically, replacing any earlier one.
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an already running instance of this activity
        // forward instead of stacking a new one.
        responseCallback= response;

        Intent theIntent= new Intent(context, ScratcherMainActivity.class);
        theIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        context.startActivity(theIntent);
    }

    public void handleOnResume()
    {
        // Runs on every resume, so returning from a scratch card redraws the cached list, minus
        // the card that was deleted, while it is still fresh.
        loadScratchers();
    }

    /********************************************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        int layoutId= ResourceUtil.getLayoutIdFromString("bonus_activity_scratch_cards", this);
        setContentView(layoutId);

        View contentView = findViewById(android.R.id.content);

        ThemeWidgetUtil.initStatusBarColor(this);

        String title= LocStringUtil.getLocString(R.string.scratch_page_title, this);
        initAppBar(title, this);

        /* -- create table items -- */
        ArrayList tableList= new ArrayList();
        // Adds one payout row per LavelTypeEnum constant, in declaration order; row a later
        // indexes allScratcherPointsDistributionTextList, so the a-th server table is shown for
        // the a-th level.
        ScratcherData.LavelTypeEnum[] typeArray= ScratcherData.LavelTypeEnum.values();
        for (ScratcherData.LavelTypeEnum levelTypeEnum : typeArray)
        {
            ConfigScratcher.ScratcherVisualInfo visualInfo= ConfigScratcher.getScratcherInfo(levelTypeEnum);
            tableList.add(visualInfo);
        }

        /* -- populate container -- */
        LinearLayout linearLayout= (LinearLayout)ResourceUtil.getViewByString("entry_container_id", contentView, this);
        linearLayout.removeAllViews();

        int includeItemLayout= ResourceUtil.getLayoutIdFromString("bonus_include_payout_table_item", this);

        for (int a=0; a<tableList.size(); a++)
        {
            ConfigScratcher.ScratcherVisualInfo visualInfo= (ConfigScratcher.ScratcherVisualInfo)tableList.get(a);

            LayoutInflater inflater  = LayoutInflater.from(this);
            View itemWidget = inflater.inflate(includeItemLayout, linearLayout, false);

            /* -- icon -- */
            ImageView imageView= (ImageView)ResourceUtil.getViewByString("payout_table_item_img", itemWidget, this);
            imageView.setImageResource(visualInfo.iconId);

            /* -- title -- */
            TextView tv= (TextView)ResourceUtil.getViewByString("payout_table_item_title", itemWidget, this);
            String localStr;
            {
                // The title is scratch_level_x formatted with the level number as its only
                // argument; for example, level 2 passes the string "2".
                String levelStr= Integer.toString(visualInfo.levelType.getLevelNum());
                Object[] args= { levelStr };
                localStr= LocStringUtil.getLocStringArgs(R.string.scratch_level_x, this, args);
            }
            tv.setText(localStr);

            /* -- sub-title -- */
            tv= (TextView)ResourceUtil.getViewByString("payout_table_item_subtitle", itemWidget, this);
            tv.setText(LibResource.getScratcherDispName(visualInfo.dispNameIdStr, this));

            // Copies the loop counter so that each click listener keeps its own row position.
            final int index= a;
            itemWidget.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ScratcherMainActivity theActivity= ScratcherMainActivity.this;

                    // Requires a cached response that has at least as many tables as there are
                    // levels. With no cached response the tap is ignored.
                    ScratcherMainRequest.ResponseInfo cached= ScratcherMainActivity.getCachedResponse();
                    if (cached == null)
                    {
                        return;
                    }
                    ScratcherTableData tableData= cached.allScratcherPointsDistributionTextList.get(index);

                    ScratcherPayoutTblDialogUtil.showTable(visualInfo.levelType, tableData.pointsDistributionTextList, theActivity);
                }
            });


            linearLayout.addView(itemWidget);
        }

        /* -- recyclerview -- */
        recyclerView= (RecyclerView)ResourceUtil.getViewByString("recycler_view_id", contentView, this);

        // Starts with an empty list, so the adapter reports zero items until loadScratchers
        // supplies data in onResume.
        adapter= new ScratcherListAdapter(this, new ArrayList());
        recyclerView.setAdapter(adapter);

        /* -- init -- */
        RecyclerViewUtil.initRecyclerView(recyclerView, adapter, null, this, null, null);

        // The same pixel spacing is used between items and as the top and bottom margins of the
        // list.
        final int spacing = getResources().getDimensionPixelSize(R.dimen.recycle_view_vertical_spacing);
        recyclerView.addItemDecoration(new RecyclerViewItemSpacingUtil.VerticalListItemSpacingDecoration(spacing));
        recyclerView.addItemDecoration(new RecyclerViewItemSpacingUtil.TopBottomSpacingDecoration(spacing, spacing));

        /* -- empty layout -- */
        emptyLayout = ResourceUtil.getViewByString("emptylayout_id", contentView, this);

        int drawableId= ResourceUtil.getDrawableIdFromString("empty_scratch_cards", this);
        ImageView imageView= (ImageView) ResourceUtil.getViewByString("generic_empty_img", emptyLayout, this);
        imageView.setImageResource(drawableId);

        // The empty-state image, animation and texts are set once here; setWallStatus only toggles
        // the visibility of emptyLayout afterwards.
        LottieAnimationView lottieAnimationView= (LottieAnimationView) ResourceUtil.getViewByString("generic_empty_animation", emptyLayout, this);
        lottieAnimationView.setVisibility(View.VISIBLE);
        int rawId= ResourceUtil.getRawIdFromString("animation_empty_scratch_cards", this);
        lottieAnimationView.setAnimation(rawId);

        TextView textView= (TextView) ResourceUtil.getViewByString("generic_empty_title", emptyLayout, this);
        textView.setText(getString(R.string.scratch_empty_item_title));

        textView= (TextView) ResourceUtil.getViewByString("generic_empty_msg", emptyLayout, this);
        textView.setText(getString(R.string.scratch_empty_item_subtitle));

        View view= ResourceUtil.getViewByString("empty_page_suggest_offer_text", emptyLayout, this);
        // The suggest-offer text in the shared empty layout is always hidden on this page.
        view.setVisibility(View.GONE);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Loading is driven from onResume rather than onCreate, so the list is refreshed each time
        // the page comes back into view.
        handleOnResume();
    }

}

/*
 * Fragment that shows the bonus page list in a RecyclerView with pull-to-refresh. Every load goes
 * through loadBonusData. When TimeUtil reports the BONUS_PAGE timestamp as outdated against the
 * stored refresh wait (default 60 s), it fetches from the server; the response callback saves the
 * user info and the parsed list to local storage, re-reads the filtered list and marks the
 * timestamp. Otherwise it shows the filtered cached list directly. Pull-to-refresh and adapter
 * reloads that ask for new content reset the timestamp before loading. applyWallStatus hides or
 * shows the list during a fetch or after an error, and the latest server response is kept in a
 * static field that getBonusInfoUrl reads.
 */
package com.belrolio.ui.bonus;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LayoutAnimationController;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belrolio.http_request.BonusPageRequest;
import com.belrolio.localcache.DbBonusPage;
import com.belrolio.localcache.DbVideoPriorityEntry;
import com.belrolio.localcache.LibSharedPrefJson;
import com.belrolio.localcache.LibSharedPrefLong;
import com.belrolio.localcache.TimeStampVar;
import com.belrolio.model.BonusPageData;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.LayoutAnimUtil;
import com.belrolio.util.LibResponseUtil;
import com.belrolio.util.PopupHandler;
import com.belrolio.util.PushNotifLogicUtil;
import com.belrolio.util.RecyclerViewItemSpacingUtil;
import com.belrolio.util.RecyclerViewUtil;
import com.belrolio.util.ResourceUtil;
import com.belrolio.util.RewardNoticesUtil;
import com.belrolio.util.SwipeLoaderUtil;
import com.belrolio.util.TimeUtil;
import com.belrolio.utils_dialog.ErrorDialogUtil;

import java.util.ArrayList;

public class BonusPageFragment extends Fragment
{
    public BonusPageAdapter adapter;
    public BonusPageRequest request;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * True from onCreateView until the first load; its value at that moment decides whether the
     * first fetch shows the swipe loader.
     */
    public boolean isFirstLoad;
    public RecyclerView recyclerView;
    /**
     * Shared by all instances; null until a fetch succeeds.
     */
    public static BonusPageRequest.ResponseInfo responseInfo;

    /**
     * Returns null until a fetch has stored a response.
     */
    public static String getBonusInfoUrl()
    {
        if(responseInfo!=null)
        {
            return responseInfo.bonusInfoUrl;
        }

        return null;
    }

    public static BonusPageRequest.ResponseInfo setResponseInfo(BonusPageRequest.ResponseInfo info)
    {
        responseInfo = info;
        return info;
    }

    public final void loadBonusPage(Activity activity)
    {
        boolean runUpdate = false;
        // Ordinary loads pass false, so the cached path shows no layout animation.
        this.loadBonusData(runUpdate, activity);
    }

    public final void loadBonusData(boolean runUpdate, Activity activity)
    {
        long timeStamp = BonusPageFragment.getLastRefreshTime();
        // The refresh wait is read from preferences in milliseconds and defaults to 60*1000 (60 s)
        // when none is stored.
        long refreshTime = LibSharedPrefLong.getLongWithDefault(LibSharedPrefLong.LongKey.REFRESH_WAIT_DURATION_HOME, 60*1000, activity);
        boolean checkDuration = TimeUtil.timeStampIsOutdated(refreshTime,timeStamp);

        if(checkDuration)
        {
            // The first-load flag is read before it is cleared and becomes the callback's flag, so
            // only the first fetch forces the swipe loader on. On this path the caller's runUpdate
            // is not passed on.
            boolean wasFirstLoad = this.isFirstLoad;
            this.isFirstLoad = false;

            // Stops the adapter's timer loop before the fetch replaces the list.
            adapter.clearTimerLoop();

            request.fetchSeondary(activity, createResponseCallback(wasFirstLoad, activity));
        }
        else
        {
            this.isFirstLoad = false;

            // Hides the loader that pull-to-refresh may have shown, because no request will follow
            // on this path.
            SwipeLoaderUtil.safeHideLoader(swipeRefreshLayout);

            this.applyWallStatus(WallStatusType.STANDARD);
            ArrayList<BonusPageData> homeList = DbBonusPage.getFilteredBonusPageList(activity);
            this.updateBonusList(runUpdate, homeList);
        }
    }

    public final BonusPageRequest.IRequestResponse createResponseCallback(boolean runUpdate, Activity activity)
    {
        BonusPageRequest.IRequestResponse callback = new BonusPageRequest.IRequestResponse()
        {
            @Override
            public void onStartService()
            {
                if(runUpdate)
                {
                    SwipeLoaderUtil.safeShowLoader(swipeRefreshLayout);
                }

                // When the adapter already has rows, the cached list stays visible during the
                // fetch; with no rows, the list is hidden as BUSY until the result arrives.
                ArrayList<BonusPageData> list = getAdapter().getFullDataList();
                if(list!=null && list.size()>0)
                {
                    ArrayList<BonusPageData> dataList = DbBonusPage.getFilteredBonusPageList(activity);
                    BonusPageFragment.this.updateBonusList(false, dataList);

                    BonusPageFragment.this.applyWallStatus(WallStatusType.STANDARD);
                }
                else
                {
                    BonusPageFragment.this.applyWallStatus(WallStatusType.BUSY);
                }
            }

            @Override
            public void onSuccess(BonusPageRequest.ResponseInfo result)
            {
                // Steps in order: save the user JSON, show reward notices only when no dialog is
                // open, and store the response for getBonusInfoUrl. Then the parsed list and the
                // video priorities are saved before reading back, so the list goes through the
                // same filter as the cached path. The refresh time is marked last.
                LibSharedPrefJson.saveUserJsonInfo(result.userJsonInfo, activity);

                if(!PopupHandler.isDialogShowing())
                {
                    RewardNoticesUtil.handleShowNotice(result.newRewardList, activity,null);
                }

                BonusPageFragment.setResponseInfo(result);

                ArrayList<BonusPageData> list = BonusPageData.parseJsonDataList(result.homeJsonList, activity);

                DbBonusPage.saveBonusPageList(list);

                DbVideoPriorityEntry.saveVideoEntries(result.mVideoPriorities,activity);

                ArrayList<BonusPageData> homeList = DbBonusPage.getFilteredBonusPageList(activity);
                BonusPageFragment.this.applyWallStatus(WallStatusType.STANDARD);
                BonusPageFragment.this.updateBonusList(true, homeList);

                BonusPageFragment.markRefreshTime();
            }

            @Override
            public void onError(ErrorParseUtil.ErrorObject errorObject)
            {
                // On error the list is hidden and an error dialog shown; the refresh time is not
                // marked.
                BonusPageFragment.this.applyWallStatus(WallStatusType.BUSY);

                ErrorDialogUtil.showErrorDialog2(errorObject,activity);
            }

            @Override
            public void onFinally()
            {
                SwipeLoaderUtil.safeHideLoader(swipeRefreshLayout);
            }
        };

        return callback;
    }


    /**
     * true resets the refresh timestamp; false stamps it with the current time. loadBonusPage then
     * runs with that timestamp.
     */
    public void reloadBonusPage(boolean reloadContent)
    {
        if(reloadContent)
        {
            resetRefreshTime();
        }
        else
        {
            BonusPageFragment.updateRefreshTimestamp();
        }

        Activity context = getActivity();

        loadBonusPage(context);
    }

    public void handleOnResume()
    {
        // Acts only while this fragment is the current tab. A pending push-notification flow is
        // reset instead of loading, so that resume triggers no load.
        if(LibResponseUtil.sResponseTabPage.getCurrentFragment() == this)
        {
            boolean isPushNotifFlow = PushNotifLogicUtil.checkIsPushNotifFlow();

            if(isPushNotifFlow==true)
            {
                PushNotifLogicUtil.resetFlow();
            }
            else
            {
                Activity context = getActivity();

                loadBonusPage(context);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        AppCompatActivity activity = (AppCompatActivity) getActivity();

        int layoutIdMain = ResourceUtil.getLayoutIdFromString("home_secondary_fragment", activity);
        View fragmentRootContent = inflater.inflate(layoutIdMain, container, false);

        this.isFirstLoad = true;

        ArrayList<BonusPageData> bonusPageList = new ArrayList<BonusPageData>();
        // The adapter starts with an empty list, and its reload requests are routed to
        // reloadBonusPage.
        adapter = new BonusPageAdapter(activity,this, bonusPageList, new BonusPageAdapter.IResponseBonusFragment()
        {
            @Override
            public void onReloadBonusPage(boolean reloadContent)
            {
                reloadBonusPage(reloadContent);
            }
        });

        this.recyclerView = (RecyclerView) ResourceUtil.getViewByString("home_main_view", fragmentRootContent, activity);

        LayoutAnimationController animationRecycler = LayoutAnimUtil.createRecyclerAnimationController(activity);
        RecyclerViewUtil.initRecyclerView(this.recyclerView, adapter, animationRecycler, activity, createScrollListener() ,null);

        //add RecyclerView item space
        String spaceResName = "recycle_view_vertical_spacing";
        int verticalSpaceId = ResourceUtil.getDimenIdFromString(spaceResName,activity);
        // The spacing dimension is found by resource name and converted to pixels for the
        // decoration.
        int space = getResources().getDimensionPixelSize(verticalSpaceId);
        RecyclerView.ItemDecoration verticalSpacer = new RecyclerViewItemSpacingUtil.VerticalListItemSpacingDecoration(space);
        recyclerView.addItemDecoration(verticalSpacer);

        this.request = new BonusPageRequest();

        swipeRefreshLayout = (SwipeRefreshLayout) ResourceUtil.getViewByString("swipe_refresh_home", fragmentRootContent, activity);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Pull-to-refresh resets the timestamp and passes runUpdate true, so a cached-path
                // result is shown with the layout animation.
                TimeStampVar.resetTimeStampVar(TimeStampVar.TimeStamp.BONUS_PAGE);

                boolean runUpdate = true;

                loadBonusData(runUpdate, activity);
            }
        });

        return fragmentRootContent;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Stops the adapter's timer loop when the view is destroyed.
        adapter.clearTimerLoop();
    }

    //forwards permission results to the adapter
    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        adapter.onPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        this.handleOnResume();
    }

    private RecyclerView.OnScrollListener createScrollListener()
    {
        final RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                RecyclerView recyclerView1 = BonusPageFragment.this.getRecyclerView();
                final LinearLayoutManager linearLayoutManager =  (LinearLayoutManager) recyclerView1.getLayoutManager();
                linearLayoutManager.findLastCompletelyVisibleItemPosition();
            }
        };

        return listener;
    }

    public RecyclerView getRecyclerView()
    {
        return this.recyclerView;
    }
    public BonusPageAdapter getAdapter()
    {
        return this.adapter;
    }

    private void updateBonusList(boolean showLayoutAnimation, ArrayList<BonusPageData> homeList)
    {
        // The adapter gets the new list first, the optional layout animation starts, and
        // notifyDataSetChanged then redraws the rows.
        this.adapter.setBonusPageDataList(homeList);

        if(showLayoutAnimation)
        {
            this.recyclerView.startLayoutAnimation();
        }

        this.adapter.notifyDataSetChanged();
    }

    /**
     * Same as updateRefreshTimestamp; it stamps BONUS_PAGE with the current time.
     */
    public static void markRefreshTime()
    {
        BonusPageFragment.updateRefreshTimestamp();
    }

    public static void updateRefreshTimestamp()
    {
        TimeStampVar.updateTimeStampVar(TimeStampVar.TimeStamp.BONUS_PAGE);
    }

    public static long getLastRefreshTime()
    {
        return TimeStampVar.getTimeStampVar(TimeStampVar.TimeStamp.BONUS_PAGE);
    }

    public final void resetRefreshTime()
    {
        TimeStampVar.resetTimeStampVar(TimeStampVar.TimeStamp.BONUS_PAGE);
    }

    /**
     * NO_OFFERS_TRY_AGAIN is handled like BUSY by applyWallStatus.
     */
    public enum WallStatusType
    {
        BUSY,STANDARD,NO_OFFERS_TRY_AGAIN;

        public static WallStatusType[] getAllStatuses()
        {
            return new WallStatusType[]
                    {
                            BUSY, STANDARD, NO_OFFERS_TRY_AGAIN
                    };
        }
    }

    /**
     * Only the list's visibility changes: BUSY and NO_OFFERS_TRY_AGAIN hide it (GONE), and
     * STANDARD shows it.
     */
    public final void applyWallStatus(WallStatusType type)
    {
        if(type == WallStatusType.BUSY)
        {
            this.recyclerView.setVisibility(View.GONE);
        }
        else if(type == WallStatusType.STANDARD)
        {
            this.recyclerView.setVisibility(View.VISIBLE);
        }
        else if(type == WallStatusType.NO_OFFERS_TRY_AGAIN)
        {
            this.recyclerView.setVisibility(View.GONE);
        }
    }
}

/*
 * Drives the home offer wall: it inflates the layout, wires a RecyclerView with its adapter,
 * swipe-to-refresh and two quick-scroll buttons, then on each resume decides whether to show the
 * cached home list or fetch a new one from the server. The choice in loadHomeData depends on how
 * old the HOME timestamp is and on whether the user's points changed, and a fetch runs through the
 * callbacks built by createFetchCallback. Those callbacks switch the visible views through
 * updateWallStatus, store the response in DbHome, DbOffer and shared preferences, and move the
 * HOME timestamp. The static fields responseCallback and lastResponseInfo are shared by every
 * instance. setupMainView must run before any method that uses the adapter or the views.
 */
package com.belrolio.ui.home;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.belrolio.R;
import com.belrolio.core.LibDefines;
import com.belrolio.handler.ButtonFabVisibleHandler;
import com.belrolio.handler.ButtonQuickNavScrollHandler;
import com.belrolio.http_request.HomeFetchRequest;
import com.belrolio.localcache.DbHome;
import com.belrolio.localcache.DbOffer;
import com.belrolio.localcache.GlobalVar;
import com.belrolio.localcache.LibSharedPrefBool;
import com.belrolio.localcache.LibSharedPrefJson;
import com.belrolio.localcache.LibSharedPrefLong;
import com.belrolio.localcache.LibSharedPrefString;
import com.belrolio.localcache.TimeStampVar;
import com.belrolio.model.CPXNativeData;
import com.belrolio.model.CategoryInProgOfferData;
import com.belrolio.model.CategoryPromotedOfferData;
import com.belrolio.model.CategoryTaggedOfferDataHoriz;
import com.belrolio.model.HomeData;
import com.belrolio.model.InBrainNativeData;
import com.belrolio.model.OfferData;
import com.belrolio.model.OfferPageData;
import com.belrolio.model.ProfileRewardLevelStatData;
import com.belrolio.model.TapResearchNativeData;
import com.belrolio.model.UserLibInfo;
import com.belrolio.sdk.AdjustUtil;
import com.belrolio.sdk.MixpanelUtil;
import com.belrolio.sdk.TapResearchUtil;
import com.belrolio.ui.other.SearchActivity;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.HomeUtil;
import com.belrolio.util.LayoutAnimUtil;
import com.belrolio.util.LibResponseUtil;
import com.belrolio.util.LibUtil;
import com.belrolio.util.PopupHandler;
import com.belrolio.util.PushNotifLogicUtil;
import com.belrolio.util.RecyclerViewItemSpacingUtil;
import com.belrolio.util.RecyclerViewUtil;
import com.belrolio.util.ResourceUtil;
import com.belrolio.util.RewardNoticesUtil;
import com.belrolio.util.SearchPageUtil;
import com.belrolio.util.SwipeLoaderUtil;
import com.belrolio.util.TimeUtil;
import com.belrolio.utils_dialog.ErrorDialogUtil;

import java.util.ArrayList;

public class HomeFragment extends Fragment
{
    /**
     * Visibility modes of the wall. updateWallStatus maps each one to a fixed combination of list,
     * placeholder and no-entries view.
     */
    public enum WallStatusType
    {
        BUSY,
        STANDARD,
        NO_OFFERS_TRY_AGAIN
    }


    public interface IResponse
    {
        void onStartProfilePage();
    }


    /**
     * Static, so the most recent setResponse call wins across all instances. It stays null until
     * setResponse is called, so setResponse must come before the adapter asks to open the profile
     * page.
     */
    public static IResponse responseCallback;
    public RecyclerView     mainRecyclerView;
    public LinearLayout     placeholderView;
    public View             noEntriesView;

    public HomeAdapter                  adapter;
    public SwipeRefreshLayout           swipeRefreshLayout;
    public FloatingActionButton         gotoTopButton;
    public FloatingActionButton         gotoBottomButton;
    public ButtonFabVisibleHandler      fabVisibleHandler;
    public ButtonQuickNavScrollHandler  gotoTopHandler;
    public ButtonQuickNavScrollHandler  gotoBottomHandler;
    /**
     * Set to true in onCreateView and cleared by loadHomeData on both paths. As a result, only the
     * first fetch after the view is created shows the swipe loader programmatically.
     */
    public boolean                      forceRefresh;

    /**
     * Replaced on every successful fetch and null until the first one succeeds.
     */
    public static HomeFetchRequest.ResponseInfo  lastResponseInfo;


    /**
     * Returns null until a fetch has succeeded.
     */
    public static String getHomeInfoUrl()
    {
        if (HomeFragment.lastResponseInfo == null)
        {
            return null;
        }

        return HomeFragment.lastResponseInfo.homeInfoUrl;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        AppCompatActivity  act      = (AppCompatActivity) this.getActivity();
        // Layout, views and dimensions are looked up by resource name through ResourceUtil rather
        // than by generated ids.
        int                resId    = ResourceUtil.getLayoutIdFromString("home_primary_fragment", act);
        View               ret      = inflater.inflate(resId, container, false);

        placeholderView = (LinearLayout) ResourceUtil.getViewByString("home_placeholder_view", ret, act);
        noEntriesView   = ResourceUtil.getViewByString("home_no_entries", ret, act);

        // No data is loaded here. The first load happens in onResume, which is where this flag
        // makes the loader show.
        forceRefresh = true;

        // initEmptyView reads noEntriesView, so it must run after the lookups above.
        initEmptyView();
        // Creates the adapter, the RecyclerView, swipe refresh and scroll handlers. Every later
        // method that touches them depends on this call.
        setupMainView(ret, act);

        return ret;
    }


    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Stops the adapter's timer loop when the view goes away. The adapter is created in
        // onCreateView, so it is present here.
        adapter.clearTimerLoop();
    }


    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Permission results are passed straight to the adapter, and this class does nothing else
        // with them.
        this.adapter.onPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    public void onResume()
    {
        super.onResume();

        // The actual load decision lives in handleOnResume, so it can also be called from outside.
        handleOnResume();
    }


    /**
     * forceReset true resets the HOME timestamp, the same step the swipe refresh takes before
     * loading. false updates it instead. In both cases loadHomeData then picks cache or fetch
     * based on the timestamp age and the reward check.
     */
    public void reloadHomeWall(boolean forceReset)
    {
        FragmentActivity  act;

        act = this.getActivity();
        // loadHomeData needs an Activity for preferences and caches, so a detached fragment drops
        // the request.
        if (act == null)
        {
            Log.w("HomeFragment", "reloadHomeWall() called but Fragment is not attached to Activity. Ignoring reload request.");
            return;
        }

        if (forceReset == true)
        {
            TimeStampVar.resetTimeStampVar(TimeStampVar.TimeStamp.HOME);
        }
        else
        {
            TimeStampVar.updateTimeStampVar(TimeStampVar.TimeStamp.HOME);
        }

        loadHomeData(act);
    }


    public void setClickGoToBottomPos(int goToPos)
    {
        // Called by the adapter through onSetClickGoToBottomPos to set where the go-to-bottom
        // button jumps.
        this.gotoBottomHandler.setClickGoToPos(goToPos);
    }


    public void setResponse(IResponse res)
    {
        // Writes the static field, so this replaces the callback for every instance.
        HomeFragment.responseCallback = res;
    }


    public void updateRewardLevelData(ProfileRewardLevelStatData rewardLevelData, Activity act)
    {
        // Forwards the reward level data to the adapter, which owns its display.
        this.adapter.updateRewardLevelStatsData(rewardLevelData, act);
    }


    public RecyclerView getRecyclerView()
    {
        return mainRecyclerView;
    }


    /**
     * Scroll state changes go to the adapter and both quick-nav handlers. Scroll deltas go to both
     * handlers and to fabVisibleHandler. The handler fields are read at event time, so they only
     * need to be assigned before the first scroll.
     */
    private RecyclerView.OnScrollListener  createScrollListener(Context ctxt)
    {
        return new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                adapter.adapterOnScrollStateChanged(newState);
                HomeFragment.this.gotoTopHandler.onScrollStateChanged(recyclerView, HomeFragment.this.gotoTopButton, newState);
                HomeFragment.this.gotoBottomHandler.onScrollStateChanged(recyclerView, HomeFragment.this.gotoBottomButton, newState);
            }


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                HomeFragment.this.gotoTopHandler.onScrolled(recyclerView, HomeFragment.this.gotoTopButton, dx, dy);
                HomeFragment.this.gotoBottomHandler.onScrolled(recyclerView, HomeFragment.this.gotoBottomButton, dx, dy);

                ArrayList<HomeData> dataList = HomeFragment.this.adapter.getFilteredDataList();
                // Before the adapter has a filtered list, fabVisibleHandler is skipped.
                if (dataList != null)
                {
                    LinearLayoutManager layoutMgr       = (LinearLayoutManager) HomeFragment.this.mainRecyclerView.getLayoutManager();
                    boolean             canScrollToTop  = RecyclerViewUtil.canScrollVertically(recyclerView);

                    // Passes the last index of the filtered list: 12 entries give 11, and an empty
                    // list gives -1.
                    HomeFragment.this.fabVisibleHandler.onScrolled(layoutMgr, null, canScrollToTop, dataList.size() - 1);
                }
            }
        };
    }


    private void loadHomeData(Activity act)
    {
        // Falls back to 40000 when no refresh wait duration has been stored. TimeUtil decides what
        // unit this is compared in.
        long            refreshWaitDuration = LibSharedPrefLong.getLongWithDefault(LibSharedPrefLong.LongKey.REFRESH_WAIT_DURATION_HOME, 40000, act);
        long            timeStamp           = TimeStampVar.getTimeStampVar(TimeStampVar.TimeStamp.HOME);
        boolean         hasNewReward        = false;
        boolean         needHomeUpdate      = TimeUtil.timeStampIsOutdated(refreshWaitDuration, timeStamp);

        // A changed point balance forces a fetch even when the timestamp is still fresh. For
        // example, a global balance of 1500 against 1200 in the stored user info sets
        // hasNewReward.
        if (GlobalVar.sProfileRewardLevelStatData != null)
        {
            // The stored user info is dereferenced without a null check, so it must already exist
            // whenever reward stats are set.
            UserLibInfo oldUserInfo = LibSharedPrefJson.getUserInfo(act);

            if (GlobalVar.sProfileRewardLevelStatData.giftCardProgressData.currentPoints != oldUserInfo.currentPoints)
            {
                // New reward amount
                hasNewReward = true;
            }
        }

        // The cache is used when nothing is stale and no reward changed, or when a fetch is
        // already running. The second condition keeps overlapping calls, such as a resume during a
        // swipe refresh, from starting another request.
        if (((needHomeUpdate == false) && (hasNewReward == false)) || (HomeFetchRequest.getIsInProgress() == true))
        {
            // No need to refresh, or a fetch is already running:
            // use cached Home data list
            this.forceRefresh = false;

            // Hides any loader the swipe gesture may have shown, since no fetch will end it.
            SwipeLoaderUtil.safeHideLoader(this.swipeRefreshLayout);

            ArrayList<HomeData> homeDataList = DbHome.getHomeList(act);
            // This path always sets STANDARD, even for an empty cached list, so the no-entries
            // view never appears here.
            this.updateWallStatus(HomeFragment.WallStatusType.STANDARD);
            // Cached data is shown without the layout animation, while fetched data in onSuccess
            // animates.
            this.updateHomeList(homeDataList, false);

            // Passes false here, whereas onSuccess passes true after a fresh fetch.
            TapResearchUtil.tryShowAutoHomePlacement(LibSharedPrefJson.getUserInfo(act), false, act);
            return;
        }

        // New reward or data timed-out: fetch from server

        boolean forceRefresh = this.forceRefresh;

        // The flag is copied into a local variable before clearing, so the callback still sees the
        // value this fetch started with.
        this.forceRefresh = false;

        // The adapter's timer loop is stopped before the list is replaced by the fetch result.
        adapter.clearTimerLoop();

        // The stored raw attribution strings are sent with the request. onSuccess deletes them
        // when the response says so.
        String branchRawData = LibSharedPrefString.getPrefString(LibSharedPrefString.StringKey.BRANCH_RAW_DATA, act);
        String adjustRawData = AdjustUtil.getAdjustRawDataStr(act);

        HomeFetchRequest.fetcHomePrimary(branchRawData, adjustRawData, act, createFetchCallback(forceRefresh, act));
    }


    /**
     * The returned callback captures forceRefresh and act. Every handler refers back to this
     * fragment's adapter and views, so those must still exist when the response arrives.
     */
    public final HomeFetchRequest.IRequestResponse createFetchCallback(boolean forceRefresh, Activity act)
    {
        return new HomeFetchRequest.IRequestResponse()
        {
            @Override
            public void onStartService()
            {
                ArrayList<HomeData>  filteredList;
                boolean              hasAdapterData = false;

                if (forceRefresh == true)
                {
                    // The loader is shown programmatically only for the first fetch after view
                    // creation. A swipe refresh shows its own.
                    SwipeLoaderUtil.safeShowLoader(HomeFragment.this.swipeRefreshLayout);
                }

                // Checks the full list rather than the filtered one. Existing entries stay visible
                // during the refresh, and only an empty adapter switches to the BUSY placeholder.
                filteredList = HomeFragment.this.adapter.getFullDataList();
                if (filteredList != null)
                {
                    if (filteredList.size() > 0)
                    {
                        hasAdapterData = true;
                    }
                }

                if (hasAdapterData == true)
                {
                    HomeFragment.this.updateWallStatus(HomeFragment.WallStatusType.STANDARD);
                    return;
                }

                HomeFragment.this.updateWallStatus(HomeFragment.WallStatusType.BUSY);
            }

            @Override
            public void onError(ErrorParseUtil.ErrorObject err)
            {
                SwipeLoaderUtil.safeHideLoader(HomeFragment.this.swipeRefreshLayout);
                // On error the current list stays visible if the adapter has entries. Otherwise the
                // placeholder is shown together with the no-entries view.
                ArrayList<HomeData> fullList = HomeFragment.this.adapter.getFullDataList();
                // With at least one entry the current list stays up. An empty or null list shows
                // the placeholder and the retry view.
                if ((fullList != null) && (fullList.size() > 0))
                {
                    HomeFragment.this.updateWallStatus(HomeFragment.WallStatusType.STANDARD);
                }
                else
                {
                    HomeFragment.this.updateWallStatus(HomeFragment.WallStatusType.NO_OFFERS_TRY_AGAIN);
                }
                // The error dialog is shown after the views are switched, so it opens over the
                // final wall state.
                ErrorDialogUtil.showErrorDialog2(err, act);
            }


            // Every step runs inside one try block whose exceptions are ignored, so a failure in
            // one step skips all the steps after it.
            @Override
            public void onExpire(double responseLatency)
            {
                try
                {
                    // Resets the HOME timestamp, as the swipe refresh does before it loads.
                    TimeStampVar.resetTimeStampVar(TimeStampVar.TimeStamp.HOME);

                    SwipeLoaderUtil.safeHideLoader(HomeFragment.this.swipeRefreshLayout);
                    UserLibInfo userInfo = LibSharedPrefJson.getUserInfo(act);


                    // The latency is converted to seconds before it is tracked.
                    MixpanelUtil.trackOfferWallViewTimeoutDiamond(userInfo, TimeUtil.convertToSeconds(responseLatency), act);


                    ArrayList<HomeData> homeDataList = DbHome.getHomeList(act);
                    // The cached list is put in the adapter even though the next line hides the
                    // RecyclerView. It becomes visible once a later call switches to STANDARD.
                    HomeFragment.this.updateHomeList(homeDataList, true);
                    HomeFragment.this.updateWallStatus(HomeFragment.WallStatusType.NO_OFFERS_TRY_AGAIN);
                }
                catch (Exception ex)
                {

                }
            }


            @Override
            public void onSuccess(HomeFetchRequest.ResponseInfo info, double responseLatency)
            {
                ArrayList<HomeData>  homeDataList;
                UserLibInfo          userInfo;

                SwipeLoaderUtil.safeHideLoader(HomeFragment.this.swipeRefreshLayout);

                // The user JSON is saved first and read back on the next line, so userInfo below
                // reflects this response.
                LibSharedPrefJson.saveUserJsonInfo(info.userJsonInfo, act);

                userInfo = LibSharedPrefJson.getUserInfo(act);

                HomeFragment.lastResponseInfo = info;

                // Each raw attribution string is deleted only when the server flags it, so
                // unflagged data is sent again on the next fetch.
                if (info.mbDeleteBranchRawData == true)
                {
                    LibSharedPrefString.deleteEntry(LibSharedPrefString.StringKey.BRANCH_RAW_DATA, act);
                }

                if (info.mbDeleteAdjustRawData == true)
                {
                    LibSharedPrefString.deleteEntry(LibSharedPrefString.StringKey.ADJUST_RAW_DATA, act);
                }


                HomeFragment.this.refreshAppBarTitle(act);
                // The badge is set on the live bottom navigation and also persisted, so the two
                // agree after a restart.
                if (info.hasAvailableBonuses == true)
                {
                    LibResponseUtil.sResponseTabPage.setBottomNavBadgeIndicator(LibDefines.NavPageType.BONUS, true);

                    LibSharedPrefBool.setBooleanFlag1(LibSharedPrefBool.BoolKey.SHOW_BONUS_PAGE_BADGE_INDICATOR, true, act);
                }
                else
                {
                    LibResponseUtil.sResponseTabPage.setBottomNavBadgeIndicator(LibDefines.NavPageType.BONUS, false);

                    LibSharedPrefBool.setBooleanFlag1(LibSharedPrefBool.BoolKey.SHOW_BONUS_PAGE_BADGE_INDICATOR, false, act);
                }

                LibSharedPrefBool.setBooleanFlag1(LibSharedPrefBool.BoolKey.ENABLE_ADDITIONAL_OFFERS, info.enableAdditionalOffers, act);

                // The response is written to DbHome, and the list shown below is read back from
                // DbHome rather than taken from info directly.
                DbHome.setHomeList(info.homeDataList);

                DbOffer.setViewMoreOfferList(null, info.additionalOfferList);
                DbOffer.setAllOfferTagList(info.allOfferTagList);

                DbHome.setSuggestedOfferConfig(info.suggestedOfferLimit,  info.suggestedOfferTag);
                // Search page data is rebuilt from this same response, so it matches the new home
                // cache.
                DbOffer.setSearchPageDataList(HomeFragment.buildSearchPageDataList(info.homeDataList, info.additionalOfferList, info.allOfferTagList, info.enableAdditionalOffers));


                // Reward notices are skipped while another dialog is open. The TapResearch
                // placement is tried only when no notice was shown.
                if (PopupHandler.isDialogShowing() == false)
                {
                    boolean ctxtShowNotice = RewardNoticesUtil.handleShowNotice(info.newRewardList, act, new RewardNoticesUtil.IRewardNotices()
                        {
                            @Override
                            public void onLastRewaerd()
                            {

                            }
                        });
                    if (ctxtShowNotice == false)
                    {
                        TapResearchUtil.tryShowAutoHomePlacement(userInfo, true, act);
                    }
                }


                homeDataList = DbHome.getHomeList(act);
                // An empty home list shows the placeholder with the retry view, and any entries
                // show the list.
                if (homeDataList.size() > 0)
                {
                    HomeFragment.this.updateWallStatus(HomeFragment.WallStatusType.STANDARD);
                }
                else
                {
                    HomeFragment.this.updateWallStatus(HomeFragment.WallStatusType.NO_OFFERS_TRY_AGAIN);
                }
                HomeFragment.this.updateHomeList(homeDataList, true);

                // Zero-offer tracking depends on DbHome's offer count, which is a separate value
                // from the size of the home list.
                if (DbHome.getOfferListCount(act) == 0)
                {
                    MixpanelUtil.trackOfferWallViewZeroDiamond(userInfo, TimeUtil.convertToSeconds(responseLatency), act);
                }

                // The timestamp is updated only when entries arrived. An empty response resets it,
                // as the swipe refresh does.
                if (homeDataList.size() > 0)
                {
                    TimeStampVar.updateTimeStampVar(TimeStampVar.TimeStamp.HOME);
                }
                else
                {
                    TimeStampVar.resetTimeStampVar(TimeStampVar.TimeStamp.HOME);
                }

                LibUtil.makeMiscUpdate(act);
            }
        };
    }


    private void initEmptyView()
    {
        View.OnClickListener emptyButtonClickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The retry button reloads with forceReset true, which resets the HOME
                    // timestamp before loadHomeData.
                    HomeFragment.this.reloadHomeWall(true);
                }
            };

        Activity act = this.getActivity();
        HomeUtil.initEmptyView(this.noEntriesView, act, emptyButtonClickListener);
    }


    // Flattens the home categories and the additional offers into one list of single-offer entries.
    // Home entries hold OfferData, while the additional offer list holds OfferPageData.
    public static ArrayList  buildHomeDataList(ArrayList<HomeData> newHomeList, ArrayList<OfferPageData> newAdditionalOfferList)
    {
        HomeData                   indHomeData;
        CategoryPromotedOfferData  promotedCategory;
        ArrayList<OfferData>       promotedOfferList;
        CategoryTaggedOfferDataHoriz taggedDataHoriz;

        OfferData                  offerData;
        OfferPageData              offerPageData;
        CPXNativeData              cpxNativeData;
        InBrainNativeData          inBrainNativeData;
        TapResearchNativeData      tapResearchData;


        // Each home entry is checked in a fixed order: promoted, tagged, single offer, CPX,
        // InBrain, TapResearch. The first non-null kind wins, and an entry with none of them is
        // dropped. For example, a promoted category with 3 offers, one single offer and one CPX
        // entry, plus 2 additional offers, give 3+1+1+2 = 7 entries. Neither list may be null.
        ArrayList<HomeData> buildList = new ArrayList<>();

        for (int lpa = 0; lpa < newHomeList.size(); lpa++)
        {
            indHomeData = newHomeList.get(lpa);

            promotedCategory = indHomeData.mCategoryPromotedOfferDataHoriz;
            if (indHomeData.mCategoryPromotedOfferDataHoriz != null)
            {
                promotedOfferList = promotedCategory.offerDataList;
                for (int lpb = 0; lpb < promotedOfferList.size(); lpb++)
                {
                    offerData     = promotedOfferList.get(lpb);
                    indHomeData   = new HomeData(offerData);
                    buildList.add(indHomeData);
                }
                continue;
            }

            taggedDataHoriz = indHomeData.mCategoryTaggedOfferDataHoriz;
            if (indHomeData.mCategoryTaggedOfferDataHoriz != null)
            {
                promotedOfferList = taggedDataHoriz.offerDataList;
                for (int lpb = 0; lpb < promotedOfferList.size(); lpb++)
                {
                    offerData     = promotedOfferList.get(lpb);
                    indHomeData   = new HomeData(offerData);
                    buildList.add(indHomeData);
                }
                continue;
            }

            offerData = indHomeData.mOfferData;
            if (indHomeData.mOfferData != null)
            {
                indHomeData   = new HomeData(offerData);
                buildList.add(indHomeData);
                continue;
            }

            cpxNativeData = indHomeData.mCPXNativeData;
            if (indHomeData.mCPXNativeData != null)
            {
                indHomeData   = new HomeData(cpxNativeData);
                buildList.add(indHomeData);
                continue;
            }

            inBrainNativeData = indHomeData.mInBrainNativeData;
            if (indHomeData.mInBrainNativeData != null)
            {
                indHomeData   = new HomeData(inBrainNativeData);
                buildList.add(indHomeData);
                continue;
            }

            tapResearchData = indHomeData.mTapResearchNativeData;
            if (indHomeData.mTapResearchNativeData != null)
            {
                indHomeData   = new HomeData(tapResearchData);
                buildList.add(indHomeData);
                continue;
            }
        }

        // Additional offers have no category kinds. They follow the same order over the remaining
        // kinds and are always appended, whatever enableAdditionalOffers says.
        for (int lpc = 0; lpc < newAdditionalOfferList.size(); lpc++)
        {
            offerPageData = newAdditionalOfferList.get(lpc);

            offerData = offerPageData.mOfferData;
            if (offerData != null)
            {
                indHomeData = new HomeData(offerData);
                buildList.add(indHomeData);
                continue;
            }

            cpxNativeData = offerPageData.mCPXNativeData;
            if (cpxNativeData != null)
            {
                indHomeData = new HomeData(cpxNativeData);
                buildList.add(indHomeData);
                continue;
            }

            inBrainNativeData = offerPageData.mInBrainNativeData;
            if (inBrainNativeData != null)
            {
                indHomeData = new HomeData(inBrainNativeData);
                buildList.add(indHomeData);
                continue;
            }

            tapResearchData = offerPageData.mTapResearchData;
            if (tapResearchData != null)
            {
                indHomeData = new HomeData(tapResearchData);
                buildList.add(indHomeData);
                continue;
            }
        }

        return buildList;
    }


    public static ArrayList  buildSearchPageDataList(ArrayList<HomeData> newHomeList, ArrayList<OfferPageData> newAdditionalOfferList, ArrayList allOfferTagList, boolean enableAdditionalOffers)
    {
        // The result of findCategoryOfferData is dereferenced directly, so newHomeList must
        // contain that category.
        int                  maxNumShowOffers = HomeUtil.findCategoryOfferData(newHomeList).maxNumShowOffers;


        CategoryInProgOfferData       inProgData   = HomeUtil.findCategoryInProgOfferData(newHomeList);
        ArrayList                     inProgList;

        // Without an in-progress category, an empty list is passed so SearchPageUtil always gets a
        // non-null list.
        if (inProgData != null)
        {
            inProgList = inProgData.inProgressOfferDataList;
        }
        else
        {
            inProgList = new ArrayList<>();
        }

        ArrayList<HomeData> homeDataList = HomeFragment.buildHomeDataList(newHomeList, newAdditionalOfferList);
        return SearchPageUtil.determineSearchPageDataList(homeDataList, maxNumShowOffers, inProgList, allOfferTagList, enableAdditionalOffers, new ArrayList<>());
    }


    /**
     * Any exception from the tab page, such as a missing sResponseTabPage, is ignored, and the
     * title just stays as it was.
     */
    public final void refreshAppBarTitle(Activity act)
    {
        try
        {
            LibResponseUtil.sResponseTabPage.refreshMainAppBarTitle(LibDefines.NavPageType.HOME);
        }
        catch (Exception ex)
        {

        }
    }


    private void setupMainView(View homeFragView, AppCompatActivity act)
    {
        // The adapter starts with an empty list and is filled later by updateHomeList. Its
        // callbacks route profile, reload and scroll-position requests back to this fragment.
        this.adapter = new HomeAdapter(act, this, new ArrayList<HomeData>(), new HomeAdapter.IResponseHomeFragment()
            {
                @Override
                public void onBeginProfilePage()
                {
                    HomeFragment.responseCallback.onStartProfilePage();
                }

                @Override
                public void onReloadHomePage(boolean bForceServerUpdate)
                {
                    HomeFragment.this.reloadHomeWall(bForceServerUpdate);
                }

                @Override
                public void onSetClickGoToBottomPos(int goToPos)
                {
                    HomeFragment.this.setClickGoToBottomPos(goToPos);
                }
            });
        this.mainRecyclerView = (RecyclerView) ResourceUtil.getViewByString("home_main_view", homeFragView, act);


        LayoutAnimationController layoutAnimCtrl = LayoutAnimUtil.createRecyclerAnimationController(act);

        // The adapter must exist before this call, since the RecyclerView is bound to it and the
        // scroll listener reads it.
        RecyclerViewUtil.initRecyclerView(this.mainRecyclerView, this.adapter, layoutAnimCtrl, act, createScrollListener(act), null);

        int    vertSpaceResID    = ResourceUtil.getDimenIdFromString("recycle_view_vertical_spacing", act);
        int    vertSpace         = getResources().getDimensionPixelSize(vertSpaceResID);
        // One decoration adds the vertical gap between items, and the other adds 16dp above the
        // first item and below the last.
        this.mainRecyclerView.addItemDecoration(new RecyclerViewItemSpacingUtil.VerticalListItemSpacingDecoration(vertSpace));

        int    paddingBottom     = getResources().getDimensionPixelSize(R.dimen.spacing_16dp);
        this.mainRecyclerView.addItemDecoration(new RecyclerViewItemSpacingUtil.TopBottomSpacingDecoration(paddingBottom, paddingBottom));

        this.swipeRefreshLayout = (SwipeRefreshLayout) ResourceUtil.getViewByString("swipe_refresh_home", homeFragView, act);
        this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
            {
                @Override
                public void onRefresh()
                {
                    // Resetting the timestamp first lets a pull always take the fetch path unless
                    // a fetch is already running. In that case loadHomeData hides the loader and
                    // shows the cache.
                    TimeStampVar.resetTimeStampVar(TimeStampVar.TimeStamp.HOME);

                    HomeFragment.this.loadHomeData(act);
                }
            });

        this.gotoTopButton = (FloatingActionButton) ResourceUtil.getViewByString("goto_top_btn_id", homeFragView, act);
        this.gotoTopHandler = new ButtonQuickNavScrollHandler();
        this.gotoTopHandler.initHandler(ButtonQuickNavScrollHandler.NavType.GOTO_TOP, this.mainRecyclerView, this.gotoTopButton);

        this.gotoBottomButton = (FloatingActionButton) ResourceUtil.getViewByString("goto_bottom_btn_id", homeFragView, act);
        this.gotoBottomHandler = new ButtonQuickNavScrollHandler();
        this.gotoBottomHandler.initHandler(ButtonQuickNavScrollHandler.NavType.GOTO_BOTTOM, this.mainRecyclerView, this.gotoBottomButton);

        this.fabVisibleHandler = new ButtonFabVisibleHandler();
    }


    public final void updateHomeList(ArrayList<HomeData> homeDataList, boolean doAnimation)
    {
        // The adapter's list is replaced entirely and not merged.
        this.adapter.setHomeDataList(homeDataList);

        if (doAnimation == true)
        {
            // The layout animation is started before notifyDataSetChanged, so the rebind runs
            // under it.
            this.mainRecyclerView.startLayoutAnimation();
        }
        this.adapter.notifyDataSetChanged();
    }


    public final void updateWallStatus(HomeFragment.WallStatusType wallStatusType)
    {
        // The placeholder is visible in BUSY and NO_OFFERS_TRY_AGAIN. The no-entries view appears
        // only in NO_OFFERS_TRY_AGAIN, and the RecyclerView only in STANDARD.
        if (wallStatusType == HomeFragment.WallStatusType.BUSY)
        {
            this.mainRecyclerView.setVisibility(View.GONE);
            this.placeholderView.setVisibility(View.VISIBLE);
            this.noEntriesView.setVisibility(View.GONE);
            return;
        }

        if (wallStatusType == HomeFragment.WallStatusType.STANDARD)
        {
            this.placeholderView.setVisibility(View.GONE);
            this.mainRecyclerView.setVisibility(View.VISIBLE);
            this.noEntriesView.setVisibility(View.GONE);
            return;
        }

        if (wallStatusType == HomeFragment.WallStatusType.NO_OFFERS_TRY_AGAIN)
        {
            this.mainRecyclerView.setVisibility(View.GONE);
            this.placeholderView.setVisibility(View.VISIBLE);
            this.noEntriesView.setVisibility(View.VISIBLE);
        }
    }


    public void handleOnResume()
    {
        Fragment               frag         = LibResponseUtil.sResponseTabPage.getCurrentFragment();
        FragmentActivity       currFrag     = getActivity();

        // Loads only when this fragment is the current tab, so hidden tabs do not fetch on resume.
        if (frag != this)
        {
            return;
        }

        // A push notification flow takes over this resume: the flag is reset and no load happens.
        if (PushNotifLogicUtil.checkIsPushNotifFlow() == true)
        {
            PushNotifLogicUtil.resetFlow();
            return;
        }

        if (currFrag != null)
        {
            loadHomeData(currFrag);
        }
        else
        {
            Log.w("HomeFragment", "handleOnResume() called but Fragment is not attached to Activity");
        }
    }


    public void  onClickMagnifyingGlass()
    {
        FragmentActivity mainActRet = this.getActivity();
        // When the fragment is detached, the click does nothing. Otherwise it is tracked before
        // the search screen opens.
        if (mainActRet != null)
        {
            UserLibInfo userInfo = LibSharedPrefJson.getUserInfo(mainActRet);
            MixpanelUtil.trackSearchClick(MixpanelUtil.MxWallType.HOME, userInfo, mainActRet);
            SearchActivity.startFragSearch(mainActRet);
        }
    }
}

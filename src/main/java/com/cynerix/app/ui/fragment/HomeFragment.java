/*
 * Main home screen. onCreateView builds the entry list, the info bar and the SDK set-up, and each
 * onResume chooses between a full server fetch of home entries and a short placeholder session,
 * then refreshes the extra alert texts at most every ten minutes. HomeFetchResponseListener stores
 * what a fetch returns and rebuilds the list from the local database. The fetch and the
 * placeholder timer both show progress, so tryHideProgress passes both states to the info bar.
 * Static timestamps keep the last fetch and refresh times for the whole process, and a reward
 * follow-up section picks a rate-us dialog or a Kiip action.
 */
package com.cynerix.app.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynerix.app.R;
import com.cynerix.app.core.MyDefines;
import com.cynerix.app.core.MyDefines.ProgressType;
import com.cynerix.app.http_request.HomeFetchRequest;
import com.cynerix.app.http_request.RefreshExtraRequest;
import com.cynerix.app.localcache.database.DbHome;
import com.cynerix.app.localcache.database.DbOffers;
import com.cynerix.app.localcache.preference.SharedPrefLong;
import com.cynerix.app.localcache.preference.SharedPrefString;
import com.cynerix.app.model.HomeEntry;
import com.cynerix.app.model.User;
import com.cynerix.app.sdk.AerServUtil;
import com.cynerix.app.sdk.AppLovinUtil;
import com.cynerix.app.sdk.OguryPresageUtil;
import com.cynerix.app.sdk.OneSignalUtil;
import com.cynerix.app.sdk.PeanutLabUtil;
import com.cynerix.app.sdk.PollfishUtil;
import com.cynerix.app.sdk.TapResearchUtil;
import com.cynerix.app.sdk.TheoremReachUtil;
import com.cynerix.app.ui.activity.HomeActivity;
import com.cynerix.app.util.HomeHandler;
import com.cynerix.app.util.InfoBarHelper;
import com.cynerix.app.util.MyLocationUtil;
import com.cynerix.app.util.MyUtil;
import com.cynerix.app.util.TimeUtil;
import com.cynerix.app.util.TimerObject;
import com.cynerix.app.localcache.database.DbVideoPriorityEntry;
import com.cynerix.app.model.VideoPriority;
import com.cynerix.app.ui.activity.ShowBadgeActivity;
import com.cynerix.app.util.BadgeUtil;
import com.cynerix.app.util.ReminderHandler;
import com.cynerix.app.util.ServiceUtil;

import java.util.ArrayList;
import java.util.Random;

public class HomeFragment extends Fragment {
    private InfoBarHelper infoBar;
    private HomeFetchRequest fetchRequest;
    private RefreshExtraRequest refreshRequest;
    /**
     * Its in-progress state marks a pending placeholder session; HomeTimerListener runs when the
     * delay ends.
     */
    private TimerObject timer;
    /**
     * Owns the entries layout; it is rebuilt through initInfo after each fetch and on cached
     * resumes.
     */
    private HomeHandler homeHandler;
    private TextView debugText;

    /**
     * Time of the last successful full fetch in ms. It is static, so it is shared by every
     * instance and kept while the process lives; forceFetch_Full sets it to 0.
     */
    public static long sFetchTS_Home;
    /**
     * Set only when an extra refresh succeeds; tryRefreshExtra compares it against a 600000 ms
     * window.
     */
    private static long refreshTimestamp;

    public static long setRefreshTimestamp(long timestamp) {
        refreshTimestamp = timestamp;
        return refreshTimestamp;
    }

    public static String getUserIdString(Activity activity) {
        return fetchUserId(activity);
    }

    /**
     * Shows progress only when the fragment is a HomeFragment; any other fragment is ignored.
     */
    public static void showProgressOn(Fragment fragment, MyDefines.ProgressType type) {
        showProgressIfHome(fragment, type);
    }

    public static TimerObject getTimer(HomeFragment fragment) {
        return fragment.timer;
    }
    public static HomeHandler getHomeHandler(HomeFragment fragment) {
        return fragment.homeHandler;
    }

    /**
     * Each of the six ids must exist inside entriesContainer, or setVisibility runs on null.
     * Example: passing R.id.reminder_entry shows that entry and sets the other five to GONE, while
     * an id not in the list hides all six.
     */
    public static void showEntryExclusive(int id, RelativeLayout entriesContainer) {
        //show a single entry for the xml. Hide other non-matching entries.

        ArrayList<Integer> ids = new ArrayList();
        ids.add(R.id.promoted_offer_entry);
        ids.add(R.id.reminder_entry);
        ids.add(R.id.standard_offer_entry);
        ids.add(R.id.generalsdk_offer_entry);
        ids.add(R.id.videosdk_offer_entry);
        ids.add(R.id.category_entry);

        for (int i = 0; i < ids.size(); i++) {
            int currId = ids.get(i);
            View currGroup = entriesContainer.findViewById(currId);
            if (currId == id) {
                currGroup.setVisibility(View.VISIBLE);
            } else {
                currGroup.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a HomeActivity, or this cast throws.
        HomeActivity activity = (HomeActivity) getActivity();
        // The timer is built with HomeTimerListener, which ends each placeholder session.
        timer = new TimerObject(new HomeTimerListener(this));
        fetchRequest = new HomeFetchRequest();

        View root = inflater.inflate(R.layout.fragment_offer_home, container, false);
        refreshRequest = new RefreshExtraRequest();

        getResources();
        LinearLayout layout = (LinearLayout) root.findViewById(R.id.all_entries_container);
        debugText = (TextView)root.findViewById(R.id.debug_home_text);
        debugText.setVisibility(View.GONE);
        // HomeHandler reports back through two listeners: daily reward events go to
        // HomeEntryListener and video refresh requests go to HomeActionListener.
        homeHandler = new HomeHandler(layout,new HomeEntryListener(this), new HomeActionListener(this),(HomeActivity)getActivity());
        //clean slate
        for (int i = layout.getChildCount() - 1; i >= 0; i--){
            // The loop runs from the last index down, so each removal leaves the indexes still to
            // visit unchanged; every child is cast to RelativeLayout.
            layout.removeView((RelativeLayout)layout.getChildAt(i));
        }

        //Balance bar & fetching helper
        RelativeLayout balanceBarContainer = (RelativeLayout)root.findViewById(R.id.home_balance_bar_container);
        infoBar = new InfoBarHelper(balanceBarContainer,((HomeActivity)getActivity()));


        //get userid
        String userIdStr = MyUtil.getUserIdStr(activity);
        String advId = MyUtil.fetchWithDefaultGoogleAdvId(null,activity);

        // These SDKs are started once per view creation with the user id string; the calls that
        // need a checked id happen in onResume.
        PeanutLabUtil.initialize(userIdStr,activity);
        AppLovinUtil.initialize(userIdStr, activity);
        OguryPresageUtil.initialize(new OguryPresageListener(this),  userIdStr, activity);
        AerServUtil.initialize(null, userIdStr, activity);
        TheoremReachUtil.initialize(userIdStr,advId,activity);
        TapResearchUtil.initialize(activity);

        return root;
    }

    /**
     * Returns null instead of throwing when the cached user or its info cannot be read, since any
     * exception is swallowed; callers treat null as no user.
     */
    private static String fetchUserId(Activity activity) {
        String userIdStr = null;
        try {
            int userId = MyUtil.getUserInfoAll(activity).getUserInfo().getUserId();
            userIdStr = Integer.toString(userId);
        } catch (Exception ex) { }
        return userIdStr;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on each resume, so a user id that became available after view creation is
        // picked up here.
        String userIdStr = fetchUserId((HomeActivity)getActivity());
        if (userIdStr!=null) {
            Log.d("homefragment","Userid Yes: " + userIdStr);
            PollfishUtil.initialize(userIdStr, (HomeActivity)getActivity());
        } else {
            Log.d("homefragment","Userid No");
        }
        // Placement set-up runs even when userIdStr is null.
        TapResearchUtil.initPlacement(userIdStr);

        HomeActivity activity = (HomeActivity)getActivity();

        //First: all the home fetching is done here
        ProgressType progressType = tryFetchHome();
        // tryFetchHome returns FULL when a network fetch started, DUMMY when a placeholder session
        // began, or null when neither happened. For DUMMY or null the list is drawn from the
        // database at once; for FULL it waits for HomeFetchResponseListener to rebuild it.
        if (progressType == null || progressType == ProgressType.DUMMY) {
            ArrayList<HomeEntry> finalOffers = DbHome.getAllHomeEntries(DbOffers.getOfferListAdditional(activity),activity);
            homeHandler.initInfo(finalOffers);
        }
        // The extra refresh needs a user id, so it is skipped without one.
        if (userIdStr!=null) {
            tryRefreshExtra(userIdStr);
        }
        infoBar.refreshAll((HomeActivity)getActivity());

        // A stored conversion debug message, if there is one, is shown in the debug text until it
        // is tapped.
        String msg = SharedPrefString.getString(SharedPrefString.StringKey.CONVERSION_DEBUG_MSG,((HomeActivity)getActivity()));
        if (msg!=null) {
            debugText.setVisibility(View.VISIBLE);
            debugText.setText(msg);
            debugText.setOnClickListener(new DebugTextClickListener(this,debugText));
        }
    }

    public void tryRefreshExtra(String userId) {
        // 600000 ms is ten minutes since the last success. Because refreshTimestamp is set only on
        // success, a failed refresh is tried again at the next onResume.
        boolean outDated = TimeUtil.timeStampIsOutdated(600000L, refreshTimestamp);
        if (outDated) {
            String googleRegId= OneSignalUtil.getGoogleRegId();
            refreshRequest.refreshExtra(userId, googleRegId, new RefreshExtraResponseListener(this),(HomeActivity)getActivity());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public InfoBarHelper getInfoBarHelper() {
        return infoBar;
    }


    private boolean isFetchInProgress() {
        // A non-null progress type from the request is taken to mean a fetch is running.
        return fetchRequest.getProgressFetchType() != null;
    }

    /**
     * The info bar decides whether to hide progress, given which type just finished and whether
     * the fetch or the placeholder timer is still active.
     */
    public void tryHideProgress(ProgressType currentProgressType) {
        boolean isFetchInProgress = isFetchInProgress();
        boolean isTimerInProgress = timer.getIsInProgress();
        getInfoBarHelper().tryHideProgress(currentProgressType, isFetchInProgress, isTimerInProgress);
    }

    public void hideDebugText() {
        debugText.setVisibility(View.GONE);
    }


    private static void showProgressIfHome(Fragment fragment, ProgressType progressType) {
        // Only home fragments have an info bar to show progress on.
        if (fragment instanceof HomeFragment) {
            ((HomeFragment)fragment).getInfoBarHelper().tryShowProgress(progressType);
        }
    }


    /**
     * Unlike tryFetchHome, this ignores the elapsed time and any fetch already in flight and
     * always fetches with FULL progress. It first zeroes sFetchTS_Home so the old fetch time no
     * longer counts until the fetch succeeds again.
     */
    public void forceFetch_Full() {
        HomeActivity activity = (HomeActivity)getActivity();
        //force rebuild
        sFetchTS_Home = 0;

        User userInfo = MyUtil.getUserInfoAll(activity).getUserInfo();
        int userId = userInfo.getUserId();
        // The stored raw referral data goes with the fetch, and the answer may ask for it to be
        // deleted through bDoDeleteBranchData.
        String referralCode = SharedPrefString.getString(SharedPrefString.StringKey.BRANCH_RAW_DATA, activity);
        // Featured content is requested only when location is enabled.
        boolean fetchFeatured = MyLocationUtil.isLocationEnabledAll(activity);

        ProgressType progressType = ProgressType.FULL;
        fetchRequest.fetchHome(progressType,
                userId,userInfo, referralCode, fetchFeatured,
                createFetchResponse(), activity);

    }
    //****** FETCHING *******//
    public ProgressType tryFetchHome() {
        // The host must be a HomeActivity for this cast.
        HomeActivity _mainActivity = (HomeActivity)getActivity();

        ProgressType progressType = null;

        boolean isSessionPending = timer.getIsInProgress();

        // The wait is set by the server through setWaitDuration_Full in onSuccess; 40000 ms (40 s)
        // is used when nothing is stored.
        long waitMsFull = SharedPrefLong.getLongWithDefault(SharedPrefLong.LongKey.REFRESH_WAIT_DURATION_FULL, 40000L, (HomeActivity)getActivity());
        // Choosing the case: FULL when the last fetch is older than the wait and none is running;
        // otherwise DUMMY unless a placeholder session is already pending, in which case the
        // result is null. Example: last fetch 30 s ago, 40 s wait and no timer running gives
        // DUMMY.
        if (TimeUtil.timeStampIsOutdated(waitMsFull, sFetchTS_Home)
                && !isFetchInProgress()) {
            progressType = ProgressType.FULL;
        } else if (!isSessionPending) {
            //at this point, force load home with string placeholders..
            progressType = ProgressType.DUMMY;
        }

        //Final Step: try to fetch
        if (progressType == ProgressType.FULL) {
            // The full fetch sends the cached user's id and info.
            User userInfo = MyUtil.getUserInfoAll(_mainActivity).getUserInfo();
            int userId = userInfo.getUserId();
            String referralCode = SharedPrefString.getString(SharedPrefString.StringKey.BRANCH_RAW_DATA, _mainActivity);
            boolean fetchFeatured = MyLocationUtil.isLocationEnabledAll(_mainActivity);

            fetchRequest.fetchHome(progressType,
                    userId, userInfo, referralCode, fetchFeatured,
                    createFetchResponse(), _mainActivity);

        } else if (progressType == ProgressType.DUMMY) {
            //Load the placeholder string
            int _MIN_SESSION_MS = 1000; //in milli
            // nextInt(12) gives 0 to 11 hundreds added to 1000, so the session lasts 1000 to 2100
            // ms; a draw of 7, for example, gives 1700 ms.
            int MIN_SESSION_MS = _MIN_SESSION_MS + (new Random().nextInt(12) * 100);

            // When the delay ends, HomeTimerListener disables the timer and hides DUMMY progress.
            timer.tryPostDelay(MIN_SESSION_MS);
            showProgressIfHome(this, ProgressType.DUMMY);
        }

        return progressType;
    }

    private HomeFetchRequest.IHomeFetchResponse createFetchResponse() {
        // A new listener for each fetch, each one holding this fragment.
        return new HomeFetchResponseListener(this);
    }



    public static HomeActivity getHomeActivity(HomeFragment fragment) {
        return (HomeActivity)fragment.getActivity();
    }

    //*********FEEDBACK AFTER REWARDS INTERVAL *************///


    public static RewardFollowup resolveRewardFollowup(int fpCount, int fpViz, int newsCount, int newsViz, int viralCount, int viralViz, int rewardCount, int interval) {
        // An emitter (fp, news, viral) counts as visible only when its count is above its floor
        // and the floor is at least 0.
        boolean isVisibleFp = isGreaterThanFloor(fpCount,fpViz);
        boolean isVisibleNews = isGreaterThanFloor(newsCount,newsViz);
        boolean isVisibleViral = isGreaterThanFloor(viralCount,viralViz);

        RewardFollowupType rewardType = null;
        // If any emitter is visible, RATE_US is chosen when all three floors are 0 and KIIP
        // otherwise. Example: fpCount 2 with all floors 0 gives RATE_US; the same with newsViz 1
        // gives KIIP.
        if ( isVisibleFp || isVisibleNews || isVisibleViral) {
            boolean allAreEmpty = fpViz == 0 && newsViz == 0 && viralViz == 0;
            //show rate first it if really hasn't been shown, else kiip
            if (allAreEmpty){
                rewardType = RewardFollowupType.RATE_US;
            } else {
                rewardType = RewardFollowupType.KIIP;
            }

        } else {
            //at this point. everything is empty (0 emitters).
            //show every 3.
            if (rewardCount > interval) {
                // With no visible emitter, KIIP comes only when rewardCount is above interval and
                // a multiple of 3. Example: interval 5 gives KIIP at 6, 9 and 12, while at 7 the
                // type stays null.
                if (rewardCount % 3 == 0) {
                    rewardType = RewardFollowupType.KIIP;
                }

            }
        }

        // A null type means no follow-up.
        return new RewardFollowup(rewardType);
    }

    public static View.OnClickListener createFollowupClickListener(HomeFragment fragment, RewardFollowupType rewardType, Activity activity) {
        //Bind function to a specific followup type
        View.OnClickListener listener = null;
        // For a null type the listener stays null, so the caller gets no click handling.
        if (rewardType == null) {
            //other non rewarding messages. no listener. disabled
        } else {
            if (rewardType == RewardFollowupType.RATE_US) {
                listener = new RateUsClickListener(fragment,activity);
            } else if (rewardType == RewardFollowupType.KIIP){
                listener = new KiipClickListener(fragment,activity);
            }
        }
        return listener;
    }

    public static void openRateAppStore(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The store address comes from a string resource and is opened with ACTION_VIEW;
        // startActivity throws ActivityNotFoundException if no app can handle it.
        String url = activity.getString(R.string.info_rate_app_url);
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);
    }

    /**
     * The dialog is only built here; RateUsClickListener shows it. OK closes it and opens the
     * store, and Later only closes it.
     */
    public static AlertDialog createRateUsDialog(HomeFragment fragment, Activity activity) {
        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setTitle(fragment.getString(R.string.alert_rate_us_title));
        alertDialog.setMessage(fragment.getString(R.string.alert_rate_us_msg));

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,fragment.getString(R.string.button_ok),
                new RateUsOkListener(fragment, activity));
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,fragment.getString(R.string.button_later),
                new RateUsLaterListener(fragment));
        return alertDialog;

    }

    /**
     * Example: count 3 with floor 1 gives true, but count 3 with floor -1 gives false even though
     * 3 > -1, so a negative floor never counts as visible.
     */
    private static boolean isGreaterThanFloor(int count, int floor) {
        boolean isVisible = count > floor;
        boolean isFloorAboveZero = floor >= 0;
        return isVisible && isFloorAboveZero;
    }

    public static enum RewardFollowupType {
        RATE_US,
        KIIP
    }

    /**
     * Immutable holder whose rewardType may be null.
     */
    public final static class RewardFollowup {
        public final RewardFollowupType rewardType;

        public RewardFollowup(RewardFollowupType rewardType) {
            this.rewardType = rewardType;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /** Tapping the conversion debug line hides it and forgets its message. */
    private static class DebugTextClickListener implements View.OnClickListener {
        private final HomeFragment fragment;

        DebugTextClickListener(HomeFragment fragment, TextView debugText) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Deleting the stored message means the next onResume does not show it again.
            SharedPrefString.deleteEntry(SharedPrefString.StringKey.CONVERSION_DEBUG_MSG, getHomeActivity(fragment));
            fragment.hideDebugText();
        }
    }

    /** A finished video asks for a full home fetch. */
    private static class HomeActionListener implements HomeHandler.IVideoSdkHandlerResponse {
        private final HomeFragment fragment;

        HomeActionListener(HomeFragment fragment) { this.fragment = fragment; }

        @Override
        public void needRefresh() { fragment.forceFetch_Full(); }
    }

    /** A check-in reward: the balance bar shows it at once, the home list is refetched after OK. */
    private static class HomeEntryListener implements ReminderHandler.IDailiyHandlerResponse {
        private final HomeFragment fragment;

        HomeEntryListener(HomeFragment fragment) { this.fragment = fragment; }

        @Override
        public void confirmReward() { fragment.forceFetch_Full(); }

        @Override
        public void rewardNotice() { fragment.getInfoBarHelper().refreshAll(getHomeActivity(fragment)); }
    }

    /**
     * The home answer is stored (user, fetch time, wait, videos, entries, new badges) and the
     * list is rebuilt from the local store, which leaves out removed and installed offers.
     */
    private static class HomeFetchResponseListener implements HomeFetchRequest.IHomeFetchResponse {
        private final HomeFragment fragment;

        HomeFetchResponseListener(HomeFragment fragment) { this.fragment = fragment; }

        @Override
        public void onStartService(ProgressType progressType) { showProgressOn(fragment, progressType); }

        @Override
        public void onSuccess(ProgressType progressType, User user, long ts, ArrayList<HomeEntry> homeEntries,
                              HomeFetchRequest.RefreshWaitDurationInfo refreshWaitDurationInfo, boolean bDoDeleteBranchData,
                              ArrayList<String> newBadgeStrIds, boolean bEnableKiip, String rewardLevelPopupInfoMsg,
                              boolean bEnableInmarketSdk, ArrayList<VideoPriority> videoPriorities) {
            HomeActivity activity = getHomeActivity(fragment);
            // The fragment may be detached when the answer arrives; then nothing is stored or
            // redrawn.
            if (activity == null) {
                return;
            }
            if (user != null) {
                // The cached user info is replaced only when the answer includes a user.
                ServiceUtil.initUserInfo2(user, activity);
            }
            // Recorded on success, so the next tryFetchHome waits the full duration measured from
            // now.
            sFetchTS_Home = TimeUtil.getCurrentTimeMs();
            // Only a positive wait is stored; 0 or less keeps the earlier value, or the 40000 ms
            // default.
            if (refreshWaitDurationInfo.mFetchFullWait > 0) {
                SharedPrefLong.setWaitDuration_Full(refreshWaitDurationInfo.mFetchFullWait, activity);
            }
            if (bDoDeleteBranchData) {
                SharedPrefString.deleteEntry(SharedPrefString.StringKey.BRANCH_RAW_DATA, activity);
            }
            if (videoPriorities != null) {
                DbVideoPriorityEntry.saveVideoEntries(videoPriorities, activity);
            }
            if (homeEntries != null) {
                DbHome.saveHomeEntries(homeEntries, activity);
            }
            // Built from the database rather than from homeEntries, so the list is still redrawn
            // from stored entries when homeEntries is null.
            getHomeHandler(fragment).initInfo(DbHome.getAllHomeEntries(DbOffers.getOfferListAdditional(activity), activity));
            fragment.getInfoBarHelper().refreshAll(activity);

            // New badge ids are handed to ServiceUtil, and the badge screen opens only if
            // BadgeUtil then reports a badge to show.
            ServiceUtil.setShouldShowBadges(newBadgeStrIds);
            if (BadgeUtil.shouldShowBadgeStrId(activity) != null) {
                ShowBadgeActivity.startActivity(activity);
            }
        }

        @Override
        public void onError(ProgressType progressType, ServiceUtil.ErrorObject errorObject) {
            // Errors are reported only while an activity is attached.
            if (getHomeActivity(fragment) != null) {
                ServiceUtil.handleError(errorObject, getHomeActivity(fragment));
            }
        }

        @Override
        public void onFinally(ProgressType progressType) {
            if (getHomeActivity(fragment) != null) {
                fragment.tryHideProgress(progressType);
            }
        }
    }

    /** The placeholder session is over: its progress goes. */
    private static class HomeTimerListener implements Runnable {
        private final HomeFragment fragment;

        HomeTimerListener(HomeFragment fragment) { this.fragment = fragment; }

        @Override
        public void run() {
            // The timer is disabled first, so that tryHideProgress sees the placeholder session as
            // over.
            getTimer(fragment).disable();
            if (getHomeActivity(fragment) != null) {
                fragment.tryHideProgress(ProgressType.DUMMY);
            }
        }
    }

    /** Kiip can't be had here (stand-in): it has no moment to show, so the tap leaves things as they are. */
    private static class KiipClickListener implements View.OnClickListener {
        KiipClickListener(HomeFragment fragment, Activity activity) {
        }

        @Override
        public void onClick(View v) {
            Log.d(MyDefines.TAG, "Kiip moment not available");
        }
    }

    /** No Ogury ad is loaded, so nothing is shown. */
    private static class OguryPresageListener implements OguryPresageUtil.IOguryPresageResponse {
        OguryPresageListener(HomeFragment fragment) { }

        @Override
        public void onAdNotAvailable() {
            Log.d(MyDefines.TAG, "Ogury ad not available");
        }
    }

    private static class RateUsClickListener implements View.OnClickListener {
        private final HomeFragment fragment;
        private final Activity activity;

        RateUsClickListener(HomeFragment fragment, Activity activity) {
            this.fragment = fragment;
            this.activity = activity;
        }

        @Override
        public void onClick(View v) { createRateUsDialog(fragment, activity).show(); }
    }

    private static class RateUsLaterListener implements DialogInterface.OnClickListener {
        RateUsLaterListener(HomeFragment fragment) { }

        /**
         * Later only closes the dialog and stores nothing, so the dialog can be offered again.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }
    }

    private static class RateUsOkListener implements DialogInterface.OnClickListener {
        private final Activity activity;

        RateUsOkListener(HomeFragment fragment, Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            openRateAppStore(activity);
        }
    }

    /**
     * The location alert texts the server gives are kept for the InMarket alerts; the next
     * refresh waits its 10 minutes.
     */
    private static class RefreshExtraResponseListener implements RefreshExtraRequest.IRefreshExtraResponse {
        private final HomeFragment fragment;

        RefreshExtraResponseListener(HomeFragment fragment) { this.fragment = fragment; }

        @Override
        public void onStartService() {
        }

        @Override
        public void onError(ServiceUtil.ErrorObject newError) {
            // A failure is only logged; refreshTimestamp stays unchanged, so the next onResume
            // tries again.
            Log.d(MyDefines.TAG, "refresh extra failed: " + newError.errorMsg);
        }

        @Override
        public void onSuccess(String disabledTitle, String disabledSubtitle, String iconURL,
                              String activeTitle, String activeSubtitle) {
            Activity activity = getHomeActivity(fragment);
            if (activity == null) {
                return;
            }
            setRefreshTimestamp(TimeUtil.getCurrentTimeMs());
            // Each of the five strings is stored as given, one key per string, overwriting the
            // previous values.
            SharedPrefString.setString(SharedPrefString.StringKey.INMARKET_ALERT_TITLE_DISABLED, disabledTitle, activity);
            SharedPrefString.setString(SharedPrefString.StringKey.INMARKET_ALERT_SUBTITLE_DISABLED, disabledSubtitle, activity);
            SharedPrefString.setString(SharedPrefString.StringKey.INMARKET_ALERT_ICONURL, iconURL, activity);
            SharedPrefString.setString(SharedPrefString.StringKey.INMARKET_ALERT_TITLE_ACTIVE, activeTitle, activity);
            SharedPrefString.setString(SharedPrefString.StringKey.INMARKET_ALERT_SUBTITLE_ACTIVE, activeSubtitle, activity);
        }

        @Override
        public void onFinally() {
        }
    }
}

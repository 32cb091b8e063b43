/*
 * Drives the home page RecyclerView: each HomeData row gets a ViewType from its first non-null
 * data field, a layout inflated by resource name, and a binding that wires taps to offer
 * prechecks, removals, daily quest check-ins and native surveys. fullDataList holds every row,
 * while filteredDataList, the list actually shown, is a full copy or the search-filtered subset
 * built by applySearchFilter. categoryOfferIndex marks the category offer header whose count
 * updateCategorySize refreshes after filtering or removal. Whole-page reloads and the last
 * position go back to the fragment through IResponseHomeFragment, and quest timer loops report
 * through createDailyQuestLoopResponse.
 */
package com.belrolio.ui.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.ChipGroup;
import com.belrolio.R;
import com.belrolio.core.LibDefines;
import com.belrolio.handler.SearchAndGroupTagHandler;
import com.belrolio.http_request.DailyQuestRequest;
import com.belrolio.http_request.PrecheckOfferClickRequest;
import com.belrolio.localcache.DbHome;
import com.belrolio.localcache.DbOffer;
import com.belrolio.localcache.GlobalVar;
import com.belrolio.localcache.LibSharedPrefBool;
import com.belrolio.localcache.LibSharedPrefJson;
import com.belrolio.localcache.LibSharedPrefString;
import com.belrolio.localcache.TimeStampVar;
import com.belrolio.model.AppUpdateReminderData;
import com.belrolio.model.AppWallMessageData;
import com.belrolio.model.BadgeData;
import com.belrolio.model.CPXNativeData;
import com.belrolio.model.CategoryArticleData;
import com.belrolio.model.CategoryBadgeData;
import com.belrolio.model.CategoryInProgOfferData;
import com.belrolio.model.CategoryKarmaTimeOfferDataHoriz;
import com.belrolio.model.CategoryOfferData;
import com.belrolio.model.CategoryPlayAppData;
import com.belrolio.model.CategoryPromotedOfferData;
import com.belrolio.model.CategorySurveyData;
import com.belrolio.model.CategoryTaggedOfferDataHoriz;
import com.belrolio.model.DailyQuestData;
import com.belrolio.model.HomeData;
import com.belrolio.model.InBrainNativeData;
import com.belrolio.model.OfferData;
import com.belrolio.model.OfferModel;
import com.belrolio.model.OfferPageData;
import com.belrolio.model.PlayWithAppSdkData;
import com.belrolio.model.ProfileRewardLevelStatData;
import com.belrolio.model.TapResearchNativeData;
import com.belrolio.model.ViewMoreData;
import com.belrolio.sdk.CPXNativeUtil;
import com.belrolio.sdk.InBrainNativeUtil;
import com.belrolio.sdk.MixpanelUtil;
import com.belrolio.sdk.TapResearchNativeUtil;
import com.belrolio.ui.entry_view_util.AppMessageEntryViewUtil;
import com.belrolio.ui.entry_view_util.CPXEntryViewUtil;
import com.belrolio.ui.entry_view_util.CategoryArticleEntryViewUtil;
import com.belrolio.ui.entry_view_util.CategoryBadgeEntryViewUtil;
import com.belrolio.ui.entry_view_util.CategoryInProgOfferEntryViewUtil;
import com.belrolio.ui.entry_view_util.CategoryKarmaTimeHorizEntryViewUtil;
import com.belrolio.ui.entry_view_util.CategoryOfferEntryViewUtil;
import com.belrolio.ui.entry_view_util.CategoryOfferHorizEntryViewUtil;
import com.belrolio.ui.entry_view_util.CategoryPlayAppEntryViewUtil;
import com.belrolio.ui.entry_view_util.CategorySurveyEntryViewUtil;
import com.belrolio.ui.entry_view_util.CategoryTaggedOfferSectionEntryViewUtil;
import com.belrolio.ui.entry_view_util.DailyQuestEntryViewUtil;
import com.belrolio.ui.entry_view_util.InBrainNativeEntryViewUtil;
import com.belrolio.ui.entry_view_util.OfferEntryViewUtil;
import com.belrolio.ui.entry_view_util.ProfileRewardLevelStatsViewUtil;
import com.belrolio.ui.entry_view_util.TapResearchNativeEntryViewUtil;
import com.belrolio.util.BadgeClickUtil;
import com.belrolio.util.CrashlyticsLogUtil;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.ExceptionUtil;
import com.belrolio.util.HomeUtil;
import com.belrolio.util.LibUtil;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.MyArrayUtil;
import com.belrolio.util.PageUtil;
import com.belrolio.util.PlayWithAppClickFlowUtil;
import com.belrolio.util.ResourceUtil;
import com.belrolio.util.RewardNoticesUtil;
import com.belrolio.util.RouteActionUtil;
import com.belrolio.util.TimeUtil;
import com.belrolio.util.ToastUtil;
import com.belrolio.util.ViewAnimUtil;
import com.belrolio.utils_dialog.BadgeDetailDialogUtil;
import com.belrolio.utils_dialog.DailyQuestProgressDialogUtil;
import com.belrolio.utils_dialog.DailyQuestRevealDialogUtil;
import com.belrolio.utils_dialog.ErrorDialogUtil;
import com.belrolio.utils_dialog.LoaderDialogUtil;
import com.belrolio.utils_dialog.OfferConfirmDialogUtil;
import com.belrolio.utils_dialog.WarningDialogUtil;
import com.belrolio.widget.TimerLoop;

import java.util.ArrayList;
import java.util.Date;

/**
 * Click callbacks created while binding capture the adapter rather than copies of its fields, so
 * they see filteredDataList, categoryOfferIndex and the other fields as they are when the tap
 * happens.
 */
public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String logTag = HomeAdapter.class.getSimpleName();
    public static TimerLoop timerLoop = new TimerLoop();
    /**
     * Set in onAttachedToRecyclerView and cleared on detach; updateFilteredList,
     * updateCategorySize and clearAnimateAfterLayout call into it, so they need the adapter
     * attached.
     */
    public RecyclerView recyclerView;
    /**
     * Arms a one-time chip group reset: true after construction and setHomeDataList, and set false
     * by the first bind of a category offer header that has search bar data.
     */
    public boolean shouldReset;
    public Activity activity;
    public Fragment fragment;
    /**
     * getItemViewType reads this field's entryStateEnum for every quest row; setHomeDataList and a
     * successful check-in replace it.
     */
    public DailyQuestData dailyQuestData; // keep track of active daily quest act timer loop
    /**
     * Position of the category offer header, -1 when none is known. Entry animations start at the
     * row after it, and updateCategorySize writes the filtered count onto the row at this index.
     */
    public int categoryOfferIndex;
    /**
     * A single handler instance serves every bind of the category offer header.
     */
    public SearchAndGroupTagHandler searchTagHandler;
    /**
     * True only after a non-immediate filter change; rows bound while it is set play entry
     * animations, and it is cleared after the next layout pass or when a drag starts.
     */
    public boolean shouldAnimate;

    /**
     * Every home row, unfiltered; route offer lookup, view more detection, quest timer setup and
     * updateCategorySize read this list.
     */
    public ArrayList<HomeData> fullDataList;
    /**
     * The rows on screen; getItemCount, getItemViewType and onBindViewHolder index into it, so
     * adapter positions are positions in this list.
     */
    public ArrayList<HomeData> filteredDataList;

    /**
     * Used for full reloads, opening the profile page and reporting the last shown position.
     */
    public IResponseHomeFragment fragmentResponse;

    /**
     * Both lists start as the same object, so until applySearchFilter or setHomeDataList assigns a
     * new filteredDataList, a change made through one list shows in the other.
     */
    public HomeAdapter(Activity activity, Fragment fragment, ArrayList<HomeData> homeDataList, IResponseHomeFragment responseFragment) {

        this.activity = activity;
        this.fragment = fragment;
        this.fullDataList = homeDataList;
        this.filteredDataList = homeDataList;
        this.shouldReset = true;
        this.shouldAnimate = false;
        this.categoryOfferIndex = -1;
        this.searchTagHandler = new SearchAndGroupTagHandler();
        this.fragmentResponse = responseFragment;
    }

    /**
     * Ids are the ordinals, so the order of constants fixes the ints RecyclerView uses to pick
     * holder pools; onCreateViewHolder and getItemViewType agree only because both go through
     * getViewTypeId.
     */
    public enum ViewType {
        APP_UPDATE_REMINDER,
        APP_WALL_MESSAGE,
        CATEGORY_BADGE,
        CATEGORY_PLAY_APP,
        CATEGORY_PROMOTED_OFFER,
        CATEGORY_KARMATIME,
        CATEGORY_TAGGED_OFFER_HORIZ,
        CATEGORY_OFFER,
        CATEGORY_INPROG_OFFER,
        CATEGORY_SURVEY,
        CATEGORY_ARTICLE,
        OFFER,
        DAILY_QUEST_LOCKED,
        DAILY_QUEST_UNLOCKED_COUNTDOWN,
        DAILY_QUEST_DISABLED_NO_OFFER_COMPLETED,
        VIEW_MORE,
        PROFILE_REWARD_LEVEL_STATS,
        INBRAIN_NATIVE,
        CPX_NATIVE,
        TAPRESEARCH_NATIVE,
        DUMMY, // dummy view spacer
        ViewTypeEnum;

        // Type safe helper method to return view type assigned.
        public int getViewTypeId() {
            // valueOf(name()) resolves to this same constant, so the id equals the ordinal:
            // APP_UPDATE_REMINDER is 0, CATEGORY_OFFER 7 and OFFER 11.
            return ViewType.valueOf(this.name()).ordinal();
        }

        public static ViewType[] getAllValues() { return ViewType.values(); }
    }

    /**
     * Compares a raw RecyclerView view type id with a ViewType through its ordinal.
     */
    public final boolean isViewType(int viewType, ViewType vt) {
        return viewType == vt.getViewTypeId();
    }

    /**
     * Dispatches a quest tap or route action by state: READY_TO_UNLOCK starts the check-in,
     * UNLOCKED_COUNTDOWN shows the progress dialog, NOT_READY_NEED_TO_COMPLETE_OFFER shows the
     * limit notice, and any other state does nothing. The activity argument only supplies route
     * action data to the request; dialogs and the request context use this.activity.
     */
    public final void handleDailyQuestState(DailyQuestData dailyQuestData, boolean showLoader, Activity activity) {
        if (dailyQuestData.entryStateEnum == DailyQuestData.EntryStateEnum.READY_TO_UNLOCK) {
            // Display loader and start service.
            new DailyQuestRequest().initStartCheckin(RouteActionUtil.getActionRawDataStr(activity), this.activity, createDailyQuestResponse(showLoader));
        } else if (dailyQuestData.entryStateEnum == DailyQuestData.EntryStateEnum.UNLOCKED_COUNTDOWN) {
            // Display progress popup dialog
            DailyQuestProgressDialogUtil.showDailyQuestProgress(dailyQuestData, this.activity, new DailyQuestProgressDialogUtil.IResponse() {
                // The progress dialog needs no action besides closing.
                public void onConfirm(AlertDialog dialog) {
                    dialog.dismiss();
                }
            });
        } else if (dailyQuestData.entryStateEnum == DailyQuestData.EntryStateEnum.NOT_READY_NEED_TO_COMPLETE_OFFER) {
            WarningDialogUtil.showReachedLimitNotice(WarningDialogUtil.DialogType.LIMIT_REACHED_DAILYQUEST, this.activity);
        }
    }

    // Helper method for generic view holder for data binding/inflation.
    public class GenericViewHolder extends RecyclerView.ViewHolder {

        /**
         * Binding looks up child views in this root by resource name, so one holder type serves
         * every view type.
         */
        public final View containerView;

        public GenericViewHolder(View containerView) {
            super(containerView);
            this.containerView = containerView;
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Kept so filtering and count updates can post work and check for a layout pass in
        // progress.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;

        if (isViewType(viewType, ViewType.APP_UPDATE_REMINDER)) {
            view = inflater.inflate(ResourceUtil.getLayoutIdFromString("component_app_update", context), parent, false);
            return new GenericViewHolder(view);
        } else if (isViewType(viewType, ViewType.APP_WALL_MESSAGE)) {
            view = inflater.inflate(ResourceUtil.getLayoutIdFromString("component_in_app_message", context), parent, false);
            return new GenericViewHolder(view);
        } else if (isViewType(viewType, ViewType.CATEGORY_BADGE)) {
            view = inflater.inflate(ResourceUtil.getLayoutIdFromString("component_item_category_badge", context), parent, false);
            return new GenericViewHolder(view);
        } else if (isViewType(viewType, ViewType.CATEGORY_PLAY_APP)) {
            view = inflater.inflate(ResourceUtil.getLayoutIdFromString("component_item_category_play_app", context), parent, false);
            return new GenericViewHolder(view);
        } else if (isViewType(viewType, ViewType.CATEGORY_PROMOTED_OFFER)) {
            view = inflater.inflate(ResourceUtil.getLayoutIdFromString("component_item_category_promoted_offer", context), parent, false);
            return new GenericViewHolder(view);
        } else if (isViewType(viewType, ViewType.CATEGORY_KARMATIME)) {
            view = inflater.inflate(ResourceUtil.getLayoutIdFromString("component_item_category_karmatime", context), parent, false);
            return new GenericViewHolder(view);
        } else if (isViewType(viewType, ViewType.CATEGORY_TAGGED_OFFER_HORIZ)) {
            view = inflater.inflate(ResourceUtil.getLayoutIdFromString("component_item_category_tagged_offer_section", context), parent, false);
            return new GenericViewHolder(view);
        } else if (isViewType(viewType, ViewType.CATEGORY_OFFER)) {
            view = inflater.inflate(ResourceUtil.getLayoutIdFromString("component_item_category_offer", context), parent, false);
            return new GenericViewHolder(view);
        } else if (isViewType(viewType, ViewType.CATEGORY_INPROG_OFFER)) {
            view = inflater.inflate(ResourceUtil.getLayoutIdFromString("component_item_category_inprogoffer", context), parent, false);
            return new GenericViewHolder(view);
        } else if (isViewType(viewType, ViewType.CATEGORY_SURVEY)) {
            view = inflater.inflate(ResourceUtil.getLayoutIdFromString("component_item_category_survey", context), parent, false);
            return new GenericViewHolder(view);
        } else if (isViewType(viewType, ViewType.CATEGORY_ARTICLE)) {
            view = inflater.inflate(ResourceUtil.getLayoutIdFromString("component_item_category_article", context), parent, false);
            return new GenericViewHolder(view);
        } else if (isViewType(viewType, ViewType.OFFER)) {
            view = inflater.inflate(ResourceUtil.getLayoutIdFromString("offer_item", context), parent, false);
            return new GenericViewHolder(view);
        } else if (isViewType(viewType, ViewType.DAILY_QUEST_LOCKED)) {
            view = inflater.inflate(ResourceUtil.getLayoutIdFromString("daily_quest_item_locked", context), parent, false);
            return new GenericViewHolder(view);
        } else if (isViewType(viewType, ViewType.DAILY_QUEST_UNLOCKED_COUNTDOWN)) {
            view = inflater.inflate(ResourceUtil.getLayoutIdFromString("daily_quest_item_unlocked", context), parent, false);
            return new GenericViewHolder(view);
        } else if (isViewType(viewType, ViewType.DAILY_QUEST_DISABLED_NO_OFFER_COMPLETED)) {
            // The disabled state reuses the locked layout.
            view = inflater.inflate(ResourceUtil.getLayoutIdFromString("daily_quest_item_locked", context), parent, false);
            return new GenericViewHolder(view);
        } else if (isViewType(viewType, ViewType.VIEW_MORE)) {
            view = inflater.inflate(ResourceUtil.getLayoutIdFromString("component_item_view_more", context), parent, false);
            return new GenericViewHolder(view);
        } else if (isViewType(viewType, ViewType.PROFILE_REWARD_LEVEL_STATS)) {
            view = inflater.inflate(ResourceUtil.getLayoutIdFromString("profile_include_reward_level_progress", context), parent, false);
            return new GenericViewHolder(view);
        } else if (isViewType(viewType, ViewType.CPX_NATIVE)) {
            view = inflater.inflate(ResourceUtil.getLayoutIdFromString("survey_item_cpx", context), parent, false);
            return new GenericViewHolder(view);
        } else if (isViewType(viewType, ViewType.INBRAIN_NATIVE)) {
            view = inflater.inflate(ResourceUtil.getLayoutIdFromString("survey_item_inbrain", context), parent, false);
            return new GenericViewHolder(view);
        } else if (isViewType(viewType, ViewType.TAPRESEARCH_NATIVE)) {
            view = inflater.inflate(ResourceUtil.getLayoutIdFromString("survey_item_tapresearch", context), parent, false);
            return new GenericViewHolder(view);
        } else if (isViewType(viewType, ViewType.DUMMY)) {
            view = inflater.inflate(ResourceUtil.getLayoutIdFromString("component_include_dummy_1", context), parent, false);
            return new GenericViewHolder(view);
        } else {
            // Unhandled view type.
            String errMsg = "error_unhandled_view_type " + viewType;
            Log.e(logTag, errMsg);
            throw new RuntimeException(errMsg);
        }
    }

    // Helper method to handle some logic (i.e. animation) that needs to be set after layout operations are computed.
    public final void clearAnimateAfterLayout() {
        // Avoid replaying animation.
        final View view = this.recyclerView;
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Remove the listener to avoid multiple callbacks
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                shouldAnimate = false;
            }
        });
    }

    // Helper method to dynamically apply the search query to the data set.
    public final void applySearchFilter(final boolean shouldDoAnimate, CharSequence queryText) {
        // queryText must not be null, since toString is called on it directly.
        String query = queryText.toString();
        ArrayList<HomeData> newFilteredList;

        // Reset the array list before filtering.
        categoryOfferIndex = -1;

        if (query.isEmpty()) {
            // Just reset the array list to the entire data list.
            for (int kx = 0; kx < fullDataList.size(); kx++) {
                // Find category offer index location.
                HomeData homeData = fullDataList.get(kx);
                // There is no break, so with several headers the last one wins here, while the
                // filtered branch below keeps the first.
                if (homeData.mCategoryOfferData != null) {
                    categoryOfferIndex = kx;
                }
            }
            newFilteredList = MyArrayUtil.createArrayListCopy(fullDataList);
        } else {

            // Filter through the entire data list.
            newFilteredList = new ArrayList<>();

            boolean didFindCategory = false;
            for (int ix = 0; ix < fullDataList.size(); ix++) {

                HomeData homeData = fullDataList.get(ix);

                // didFindCategory turns true on the header row itself, which the else branch
                // already added, so filtering starts with the row after it.
                if (didFindCategory) {
                    // From this point on, start applying the search filters.
                    if (HomeUtil.checkIsOffer(homeData)) {
                        // After the header, non-offer rows are always dropped and offer rows stay
                        // only on a tag match.
                        if (HomeUtil.checkFoundTag(query, homeData.getTagIdList())) {
                            newFilteredList.add(homeData);
                        }
                    }
                } else {
                    // Keep adding all the data items.
                    newFilteredList.add(homeData);
                    if (homeData.mCategoryOfferData != null) {
                        if (didFindCategory == false) {
                            didFindCategory = true;
                            // Set the category header data to the 1st offer category item.
                            categoryOfferIndex = ix;
                        }
                    }
                }
            }
        }

        updateFilteredList(shouldDoAnimate, newFilteredList);
    }

    /**
     * Swaps in a new shown list, reports the new last position to the fragment, sets the animation
     * flag, arms its reset and refreshes every row, then queues the header count update. Notifying
     * the adapter while RecyclerView computes layout makes it throw IllegalStateException, so in
     * that case the same steps are posted to run after the pass.
     */
    public final void updateFilteredList(final boolean isImmediateChange, final ArrayList<HomeData> newFilteredList) {
        final int previousCount = filteredDataList.size();
        final int newCount = newFilteredList.size();

        final Context context = activity;

        if (recyclerView.isComputingLayout()) {
            // Delay the update until the RecyclerView finishes its current layout pass
            recyclerView.post(new Runnable() {
                @Override
                public void run() {

                    // Swap in the filtered list.
                    filteredDataList = newFilteredList;

                    // Set last entry pos.
                    fragmentResponse.onSetClickGoToBottomPos(newCount - 1);

                    if (isImmediateChange) {
                        // When immediateChange flag is true, we do an immediate change w/o animation.
                        shouldAnimate = false;
                    } else {
                        // Start new change.
                        shouldAnimate = true;
                    }

                    // Clear animation after layout operation.
                    clearAnimateAfterLayout();

                    // Refresh UI
                    notifyDataSetChanged();

                    // categoryOfferIndex is read when the posted task runs, not when it was
                    // queued.
                    int dataIndex = categoryOfferIndex;
                    updateCategorySize(dataIndex, context);
                }
            });
        } else {

            // Swap in the filtered list.
            filteredDataList = newFilteredList;

            // Set last entry pos.
            fragmentResponse.onSetClickGoToBottomPos(newCount - 1);

            if (isImmediateChange) {
                // When immediateChange flag is true, we do an immediate change w/o animation.
                shouldAnimate = false;
            } else {
                // Start new change.
                shouldAnimate = true;
            }

            // Clear animation after layout operation.
            clearAnimateAfterLayout();

            // Refresh UI
            notifyDataSetChanged();

            // Need to update category header category size.
            updateCategorySize(categoryOfferIndex, context);
        }
    }

    public void onPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {}

    /**
     * Queues a task that counts the offers in filteredDataList with HomeUtil.findOfferDataCount,
     * stores the count on the header row at dataIndex in fullDataList, and rebinds that position.
     * One index serves both lists because filtering keeps every row up to the first header in
     * place. A negative index returns at once; inside the task the index and the row are checked
     * again, since the lists may change before it runs, and bad cases are logged and skipped.
     */
    public final void updateCategorySize(final int dataIndex, final Context context) {

        if (dataIndex < 0) {
            return;
        }

        // Posting also keeps notifyItemChanged out of any layout pass in progress, where
        // RecyclerView would throw.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {

                boolean isValidDataIndex = false;

                // Validate the dataIndex against the list size to prevent crashes
                if (fullDataList != null) {
                    int listSize = fullDataList.size();
                    if (dataIndex >= 0 && dataIndex < listSize) {
                        isValidDataIndex = true;
                    }
                }

                if (isValidDataIndex == false) {
                    // The whole log call is guarded so that a failure while gathering user info or
                    // building the message still ends in a skipped update.
                    try {
                        String missingInfo = CrashlyticsLogUtil.getUserInfoForLogging(activity);
                        int fullSize = fullDataList != null ? fullDataList.size() : -1;
                        Log.e(logTag, "EDGE_CASE_FIX_HOME_ADAPTER: Invalid index when updating category size | " +
                            "File: HomeAdapter.java | Method: updateCategorySize | categoryOfferIndex: " + dataIndex +
                            " | fullDataListSize: " + fullSize + " | " + missingInfo +
                            " | Impact: Skipping update to prevent crash | Device: " + Build.MODEL + " API:" + Build.VERSION.SDK_INT);
                        return;
                    } catch (Exception ex) {
                        // Silent fallback for logging failures
                        return;
                    }
                }

                HomeData homeData = fullDataList.get(dataIndex);
                // The row at the index must still carry category offer data; otherwise the update
                // is logged and skipped.
                if (homeData == null || homeData.mCategoryOfferData == null) {
                    // Log and skip when the entry holds no category offer data.
                    try {
                        String missingInfo = CrashlyticsLogUtil.getUserInfoForLogging(activity);
                        boolean hasHomeData = (homeData != null);
                        // Reports -1 for a null list so the log tells null apart from empty.
                        int filteredSize = filteredDataList != null ? filteredDataList.size() : -1;
                        Log.e(logTag, "EDGE_CASE_FIX_HOME_ADAPTER: Null CategoryOfferDataVert during update | " +
                            "File: HomeAdapter.java | Method: updateCategorySize | categoryOfferIndex: " + dataIndex +
                            " | hasHomeData: " + hasHomeData + " | currentDataListSize: " + filteredSize +
                            " | " + missingInfo + " | Impact: Skipping update to prevent crash | Device: " + Build.MODEL + " API:" + Build.VERSION.SDK_INT);
                        return;
                    } catch (Exception ex) {
                        // Silent fallback for logging failures
                        return;
                    }
                }

                // Counted over filteredDataList, so after filtering the header shows how many
                // offers remain rather than the full total.
                int categorySize = HomeUtil.findOfferDataCount(filteredDataList);
                homeData.mCategoryOfferData.setFilteredCount(categorySize);
                // dataIndex, a fullDataList position, is used as the adapter position; the two
                // match as explained for this method.
                notifyItemChanged(dataIndex);
            }
        });
    }

    /**
     * Always asks the fragment for a full reload; used after horizontal removals, badge changes
     * and when a quest timer loop requests it.
     */
    private void reloadHomeFragment() {
        final boolean shouldReload = true;
        reloadHomePage(shouldReload);
    }

    private void reloadHomePage(boolean shouldReload) {
        fragmentResponse.onReloadHomePage(shouldReload);
    }

    /**
     * Shows the offer confirm dialog. Confirming starts the click precheck with the currently
     * selected tag and HOME_PAGE source, whose response opens the tracking link; the dialog's
     * remove action calls removeOffer with the layout the offer came from, which decides how the
     * row is dropped.
     */
    public final void showOfferSelectPopup(final OfferData offer, final OfferLayout offerLayout, Activity activity) {
        final Context context = activity;

        OfferConfirmDialogUtil.showOfferSelectPopup(offer, activity, true, new OfferConfirmDialogUtil.IOfferResponse() {
            @Override
            public void onClick() {
                // The tag id is read when the user confirms, not when the popup opens.
                String tagId = GlobalVar.sSelectedOfferTagId;
                LibDefines.ClickSource clickSrc = LibDefines.ClickSource.HOME_PAGE;
                PrecheckOfferClickRequest.startPrecheckOffer(offer, tagId, clickSrc, context, createPrecheckResponse(offer, context));
            }
        }, new OfferConfirmDialogUtil.IRemoveResponse() {
            @Override
            public void onSuccessRemove() {

                removeOffer(offer, offerLayout, context);
            }
        });
    }

    /**
     * Records the removal with the user info and current UTC time, drops the offer from the
     * adapter data, shows a success toast and refreshes the header count. A HORIZONTAL offer lives
     * inside a section row, so it is removed from fullDataList and the whole page is reloaded
     * through the fragment; a REGULAR offer is its own row and PageUtil removes it from both
     * lists, with this adapter passed along.
     */
    public final void removeOffer(OfferData offer, OfferLayout offerLayout, Context context) {
        // Track removal action first before executing the data modifications.
        MixpanelUtil.trackRemoveOffer(LibSharedPrefJson.getUserInfo(context), offer, TimeUtil.returnDateStringUTC(new Date()), context);

        if (offerLayout == OfferLayout.HORIZONTAL) {
            // Only fullDataList is handed to PageUtil here; the fragment reload follows at once.
            PageUtil.removeEntryHorizOffer(offer, fullDataList, this);
            reloadHomeFragment();
        } else if (offerLayout == OfferLayout.REGULAR) {
            PageUtil.removeEntryOffer(offer, fullDataList, filteredDataList, this);
        }

        String messBody = LocStringUtil.getLocString(R.string.offer_success_offer_removed, context);
        ToastUtil.showToast(messBody, context);

        // Runs for both layouts, so the header count follows the removal even when the fragment
        // also reloads.
        updateCategorySize(categoryOfferIndex, context);
    }

    /**
     * Where an offer is shown: HORIZONTAL inside a promoted, karma time or tagged section row,
     * REGULAR as its own OFFER row; removeOffer and the route lookup use it.
     */
    public enum OfferLayout {
        HORIZONTAL,
        REGULAR;

        public static OfferLayout[] getAllValues() { return OfferLayout.values(); }
    }

    // Helper method to determine possible intent action route.
    public static OfferMatch findRouteActionOffer(ArrayList<HomeData> homeDataList, Context context) {
        String filterOfferUniqueId = null;

        OfferData offerData = null;
        OfferLayout offerLayout = null;

        // Route Action Validation: Check if we should handle any route actions.
        if (RouteActionUtil.checkIsActionOffer(context)) {
            filterOfferUniqueId = LibSharedPrefString.getWithDefaultString(LibSharedPrefString.StringKey.ROUTE_OFFER_UNIQUE_ID, "", context);
        }

        // filterOfferUniqueId is still null when there is no offer action, which skips the scan.
        if (filterOfferUniqueId != null) {

            for (int ix = 0; ix < homeDataList.size(); ix++) {

                HomeData homeData = homeDataList.get(ix);

                // A REGULAR match breaks the outer loop; a break inside a section only leaves that
                // section, so the scan continues and a later match replaces the earlier one.
                if (homeData.mOfferData != null) {

                    // Each uniqueId compared here must be non-null, as equals is called on it.
                    if (homeData.mOfferData.uniqueId.equals(filterOfferUniqueId)) {
                        offerData = homeData.mOfferData;
                        offerLayout = OfferLayout.REGULAR;
                        break;
                    }
                } else if (homeData.mCategoryPromotedOfferDataHoriz != null) {

                    for (int jx = 0; jx < homeData.mCategoryPromotedOfferDataHoriz.offerDataList.size(); jx++) {

                        OfferData offerData1 = homeData.mCategoryPromotedOfferDataHoriz.offerDataList.get(jx);

                        if (offerData1.uniqueId.equals(filterOfferUniqueId)) {
                            offerData = offerData1;
                            offerLayout = OfferLayout.HORIZONTAL;
                            break;
                        }
                    }

                } else if (homeData.mCategoryTaggedOfferDataHoriz != null) {
                    for (int rx = 0; rx < homeData.mCategoryTaggedOfferDataHoriz.offerDataList.size(); rx++) {
                        OfferData offerData1 = homeData.mCategoryTaggedOfferDataHoriz.offerDataList.get(rx);

                        if (offerData1.uniqueId.equals(filterOfferUniqueId)) {
                            offerData = offerData1;
                            offerLayout = OfferLayout.HORIZONTAL;
                            break;
                        }
                    }
                }
            }
        }

        // Both fields are set together, so a non-null result always has a layout.
        OfferMatch result = null;
        if (offerData != null) {
            result = new OfferMatch(offerLayout, offerData);
        }

        return result;
    }

    /**
     * Route offer match: the offer and the layout it was found in.
     */
    public static class OfferMatch {
        public final OfferLayout layout;
        public final OfferData offer;

        public OfferMatch(OfferLayout argLayout, OfferData argOffer) {
            layout = argLayout;
            offer = argOffer;
        }
    }

    /**
     * Any exception while opening the link is turned into a toast with the full exception text
     * instead of propagating out of the tap.
     */
    private static void openLinkUrlSafely(String url, Activity activity) {
        try {
            LibUtil.gotoLinkUrl(url, activity);
        } catch (Exception ex) {
            String msg = ExceptionUtil.getFullStringFromException(ex);
            ToastUtil.showToast(msg, activity);
        }
    }

    /**
     * Fills the reminder row: the title is always set, the description is hidden when null, and
     * the icon is always shown with a fixed drawable looked up by name.
     */
    public static void initAppUpdateReminderView(View containerView, AppUpdateReminderData reminderData, Activity activity) {
        TextView titleText = (TextView) ResourceUtil.getViewByString("reminder_item_title", containerView, activity);
        titleText.setText(reminderData.title);

        TextView descText = (TextView) ResourceUtil.getViewByString("reminder_item_desc", containerView, activity);
        if (reminderData.desc != null) {
            descText.setVisibility(View.VISIBLE);
            descText.setText(reminderData.desc);
        } else {
            descText.setVisibility(View.GONE);
        }

        ImageView iconImage = (ImageView) ResourceUtil.getViewByString("reminder_item_img", containerView, activity);
        iconImage.setVisibility(View.VISIBLE);
        iconImage.setImageResource(ResourceUtil.getDrawableIdFromString("reminder_update_available", activity));
    }

    /**
     * Shared callbacks for offer click prechecks from the home page. A loader covers the request
     * and is removed in onFinally; errors open a dialog. On success the in-progress offers fetch
     * and the home timestamp are reset, then the link the server returned is opened, or the
     * offer's own trackingLink when the response has none.
     */
    public static PrecheckOfferClickRequest.IRequestResponse createPrecheckResponse(final OfferData offer, final Context context) {
        return new PrecheckOfferClickRequest.IRequestResponse() {

            public void onStartService() {
                // Show loader
                LoaderDialogUtil.showLoader(context);
            }

            public void onSuccess(PrecheckOfferClickRequest.ResponseInfo responseInfo) {
                InProgressOfferActivity.resetFetch();
                TimeStampVar.resetTimeStampVar(TimeStampVar.TimeStamp.HOME);
                // A tracking link from the server response takes precedence over the offer's
                // stored one.
                if (responseInfo.trackingLink != null) {
                    String trackingLink = responseInfo.trackingLink;
                    LibUtil.gotoLinkUrl(trackingLink, context);
                } else {
                    // Go to the offer link
                    LibUtil.gotoLinkUrl(offer.trackingLink, context);
                }
            }

            public void onError(ErrorParseUtil.ErrorObject errorObject) {
                ErrorDialogUtil.showErrorDialog2(errorObject, context);
            }

            public void onFinally() {
                // Remove loader
                LoaderDialogUtil.hideLoader();
            }
        };
    }

    /**
     * Opens the first non-null survey in argument order; with all three null nothing happens. The
     * precheck responses in this package each fill exactly one slot.
     */
    public static void showNativeSurvey(InBrainNativeData inBrainNativeData, CPXNativeData cpxNativeData, TapResearchNativeData tapResearchNativeData, Activity activity) {
        if (inBrainNativeData != null) {
            // InBrain survey.
            InBrainNativeUtil.showSurvey(inBrainNativeData, activity);
        } else if (cpxNativeData != null) {
            // CPX Native.
            CPXNativeUtil.showSurvey(cpxNativeData, activity);
        } else if (tapResearchNativeData != null) {
            TapResearchNativeUtil.showSurvey(tapResearchNativeData, activity);
        }
    }

    // Helper method to handle daily quest timer loop results.
    public final DailyQuestData.ILoopResponse createDailyQuestLoopResponse() {
        return new DailyQuestData.ILoopResponse() {
            @Override
            public void onUpdateLoop(int dataIndex, boolean shouldReload) {
                if (shouldReload) {
                    // Reload the entire home fragment data.
                    reloadHomeFragment();
                } else {
                    // Just notify change on data index section.
                    notifyItemChanged(dataIndex);
                }
            }
        };
    }

    // Click listener for a regular offer entry.
    public final View.OnClickListener createOfferClickListener(final OfferData offerData) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Activity activity = HomeAdapter.this.activity;
                Activity context = HomeAdapter.this.activity;

                if (offerData.rewardTypeEnum == OfferModel.RewardType.FEATURED) {
                    String tagId = GlobalVar.sSelectedOfferTagId;
                    PrecheckOfferClickRequest.startPrecheckOffer(offerData, tagId, LibDefines.ClickSource.HOME_PAGE, context, createPrecheckResponse(offerData, context));
                } else {

                    // The VPN warning dialog is not shown from the home page.
                    LibSharedPrefBool.BoolKey vpnWarningKey = LibSharedPrefBool.BoolKey.SWHO_VPN_WARNING_DIALOG;
                    // Display offer selection popup.
                    showOfferSelectPopup(offerData, OfferLayout.REGULAR, activity);

                }

            }
        };
    }

    /**
     * Callbacks for a quest check-in. showDialog decides whether a loader and error popup appear,
     * so a route-triggered check-in (false) runs quietly and a tap (true) shows both. Success
     * saves the returned user JSON and quest entry, rebuilds the lists, refreshes the rows, and
     * shows any reward notices followed by the quest reveal dialog.
     */
    public final DailyQuestRequest.IRequestResponse createDailyQuestResponse(final boolean showDialog) {

        final Context context = activity;

        return new DailyQuestRequest.IRequestResponse() {
            @Override
            public void onStartService() {
                if (showDialog) {
                    LoaderDialogUtil.showLoader(context);
                }
            }

            @Override
            public void onSuccess(DailyQuestRequest.ResponseInfo resp) {

                Activity activity = HomeAdapter.this.activity;

                // Update the userjson.
                LibSharedPrefJson.saveUserJsonInfo(resp.userJsonInfo, HomeAdapter.this.activity);

                // Save the refreshed daily quest data.
                HomeData homeData = new HomeData(resp.dailyQuestData);
                // The stored entry index goes to the timer loop, which passes it back through
                // createDailyQuestLoopResponse.
                int dataIndex = DbHome.updateDailyQuestEntry(homeData, HomeAdapter.this.activity);
                // Replacing the tracked quest is what changes the row's view type, since
                // getItemViewType reads this field.
                dailyQuestData = resp.dailyQuestData;
                dailyQuestData.setTimerResponse(dataIndex, createDailyQuestLoopResponse());

                // Reset 'fullDataList' to keep track of changes.
                fullDataList = DbHome.getHomeList(HomeAdapter.this.activity);
                // Update the data list.
                int questIndex = DbHome.findDailyQuestDataIndex(filteredDataList);
                // fullDataList was reloaded from storage, but filteredDataList keeps the current
                // filter and only has its quest row swapped in place; -1 means no quest row is
                // shown.
                if (questIndex >= 0) {
                    filteredDataList.set(questIndex, homeData);
                }

                // Reset 'BonusPage' timestamp
                TimeStampVar.resetTimeStampVar(TimeStampVar.TimeStamp.BONUS_PAGE);

                // A full refresh picks up the quest row's new state and view type.
                notifyDataSetChanged();

                // Show any time sensitive milestone notices; the reveal follows the last one, or
                // comes at once when there is none.
                RewardNoticesUtil.IRewardNotices reveal = new RewardNoticesUtil.IRewardNotices() {
                    @Override
                    public void onLastRewaerd() {
                        // Show the daily quest reveal dialog.
                        DailyQuestRevealDialogUtil.showDailyQuestRevealed(resp.dialogQuestMsg, resp.dialogQuestPtsStr, HomeAdapter.this.activity, new DailyQuestRevealDialogUtil.IResponse() {
                            @Override
                            public void onConfirm(AlertDialog alertDialog) {
                                alertDialog.dismiss();
                            }
                        });
                    }
                };
                if (!RewardNoticesUtil.handleShowNotice(resp.newRewardList, activity, reveal)) {
                    reveal.onLastRewaerd();
                }
            }

            @Override
            public void onError(ErrorParseUtil.ErrorObject errorObject) {
                // Always show popup when specifically clicked by the user.
                if (showDialog) {
                    ErrorDialogUtil.showErrorDialog2(errorObject, activity);
                }
            }

            @Override
            public void onFinally() {
                if (showDialog) {
                    LoaderDialogUtil.hideLoader();
                }
            }
        };
    }

    /**
     * Walks fullDataList and stops the timer loop of each row holding daily quest data.
     */
    public void clearTimerLoop() {
        // Iterate through each data entry to clear timer loops.
        for (int ix = 0; ix < fullDataList.size(); ix++) {
            HomeData homeData = fullDataList.get(ix);
            if (homeData.mDailyQuestData != null) {
                homeData.mDailyQuestData.clearTimerLoop();
            }
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (filteredDataList == null) ? 0 : filteredDataList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int listPos) {

        if ((filteredDataList != null && (listPos >= 0 && listPos < filteredDataList.size()))) {

            // Keep track of activity
            final Activity activity = this.activity;
            // Keep track of home data.
            final HomeData homeData = filteredDataList.get(listPos);

            // Important Special case handling for when the List Position index is 0 aka the first item on the recycler view list.
            if (listPos == 0) {
                // Binding position 0 triggers the route offer check; the search covers
                // fullDataList, so an offer hidden by the current filter can still open. The route
                // action is reset right after use so it is acted on once.
                OfferMatch offerMatch = findRouteActionOffer(fullDataList, activity);
                if (offerMatch != null) {

                    // Show stray offer.
                    showOfferSelectPopup(offerMatch.offer, offerMatch.layout, this.activity);

                    // Reset activity data
                    RouteActionUtil.resetRouteAction(activity);
                }
            }

            // Handle binding depending on view holder type
            int viewType = holder.getItemViewType();
            // Every holder comes from onCreateViewHolder as a GenericViewHolder, so this cast
            // holds.
            final GenericViewHolder viewHolder = (GenericViewHolder) holder;

            if (isViewType(viewType, ViewType.APP_UPDATE_REMINDER)) {

                final AppUpdateReminderData reminderData = homeData.mAppUpdateReminderData;

                final View containerView = viewHolder.containerView;
                initAppUpdateReminderView(containerView, reminderData, activity);

                // Bind click events.
                containerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Launch URL
                        openLinkUrlSafely(reminderData.linkUrl, activity);
                    }
                });

            } else if (isViewType(viewType, ViewType.APP_WALL_MESSAGE)) {

                final AppWallMessageData appWallMessageData = homeData.mAppWallMessageData;

                final View containerView = viewHolder.containerView;

                // Initialize data.
                AppMessageEntryViewUtil.initAppMessageView(containerView, appWallMessageData, this.activity, new AppMessageEntryViewUtil.IResponse() {
                    @Override
                    public void onDismiss() {
                        // Dismissing removes the message row from both lists through PageUtil,
                        // which also receives this adapter.
                        PageUtil.removeEntryAppMessage(appWallMessageData, fullDataList, filteredDataList, HomeAdapter.this, activity);
                    }
                });

                // Only rows after the header animate; with categoryOfferIndex at -1 the start is
                // position 0, so every row qualifies.
                if (shouldAnimate && listPos >= categoryOfferIndex + 1) {
                    ViewAnimUtil.tryPlayRecyclerViewAnim(viewHolder.containerView, listPos, categoryOfferIndex + 1, this.recyclerView);
                }

            } else if (isViewType(viewType, ViewType.CATEGORY_BADGE)) {

                final CategoryBadgeData categoryBadgeData = homeData.mCategoryBadgeData;

                final View containerView = viewHolder.containerView;
                // Badge taps go through BadgeClickUtil, which can ask for a full page reload; the
                // profile callback is forwarded to the fragment.
                CategoryBadgeEntryViewUtil.initCategorBadgeView(containerView, categoryBadgeData, activity, new HorizBadgeAdapter.IResponse() {
                    @Override
                    public void onClickBadgeEntry(BadgeData badgeData) {
                        BadgeClickUtil.handleClickBadgeEntry(BadgeDetailDialogUtil.CallerTypeEnum.HOME, badgeData, activity, new BadgeClickUtil.IResponseAdapterReload() {
                            @Override
                            public void onReloadAdapterPage() {
                                // Reload the entire adapter page.
                                reloadHomeFragment();
                            }
                        });
                    }

                    public void onStartProfilePage() {
                        fragmentResponse.onBeginProfilePage();
                    }
                });

            } else if (isViewType(viewType, ViewType.CATEGORY_PLAY_APP)) {

                final CategoryPlayAppData categoryPlayAppData = homeData.mCategoryPlayAppData;

                CategoryPlayAppEntryViewUtil.initCategorViewHomePage(viewHolder.containerView, categoryPlayAppData, activity, new HorizPlayWithAppSdkAdapter.IClickResponse() {
                    @Override
                    public void onResponse(PlayWithAppSdkData playWithAppSdkData) {
                        // Play app taps run the V2 click flow with its dialog turned off.
                        boolean shouldShowDialog = false;
                        PlayWithAppClickFlowUtil.handlePlaytimeExClickV2(playWithAppSdkData, activity, shouldShowDialog);
                    }
                });

            } else if (isViewType(viewType, ViewType.CATEGORY_PROMOTED_OFFER)) {

                final CategoryPromotedOfferData categoryPromotedOfferData = homeData.mCategoryPromotedOfferDataHoriz;

                final View containerView = viewHolder.containerView;

                // Tapping a promoted offer opens the confirm popup; both its remove action and the
                // section's own remove use HORIZONTAL, which reloads the whole page.
                CategoryOfferHorizEntryViewUtil.initCategorViewHomePage(containerView, categoryPromotedOfferData, activity, new HorizPromotedOfferAdapter.IClickResponse() {
                    @Override
                    public void onResponse(OfferData offerData) {
                        OfferLayout offerLayout = OfferLayout.HORIZONTAL;

                        showOfferSelectPopup(offerData, offerLayout, activity);
                    }

                    @Override
                    public void onSuccessRemove(OfferData offer) {
                        OfferLayout offerLayout = OfferLayout.HORIZONTAL;

                        removeOffer(offer, offerLayout, activity);
                    }
                });

            } else if (isViewType(viewType, ViewType.CATEGORY_KARMATIME)) {

                final CategoryKarmaTimeOfferDataHoriz categoryKarmaTimeOfferDataHoriz = homeData.mCategoryKarmaTimeOfferDataHoriz;

                final View containerView = viewHolder.containerView;

                CategoryKarmaTimeHorizEntryViewUtil.initCategorViewHomePage(containerView, categoryKarmaTimeOfferDataHoriz, activity, new HorizKarmaTimeOfferAdapter.IClickResponse() {
                    @Override
                    public void onResponse(OfferData offerData) {
                        // Karma time taps skip the confirm popup and start the precheck straight
                        // away, unlike promoted and tagged sections.
                        final LibDefines.ClickSource clickSource = LibDefines.ClickSource.HOME_PAGE;
                        final String tagId = GlobalVar.sSelectedOfferTagId;
                        final Context context = activity;

                        PrecheckOfferClickRequest.startPrecheckOffer(offerData, tagId, clickSource, context, createPrecheckResponse(offerData, context));
                    }

                    @Override
                    public void onSuccessRemove(OfferData offer) {
                        OfferLayout offerLayout = OfferLayout.HORIZONTAL;
                        removeOffer(offer, offerLayout, activity);
                    }
                });

            } else if (isViewType(viewType, ViewType.CATEGORY_TAGGED_OFFER_HORIZ)) {

                final CategoryTaggedOfferDataHoriz categoryTaggedOfferDataHoriz = homeData.mCategoryTaggedOfferDataHoriz;

                final View containerView = viewHolder.containerView;

                // Tagged sections behave like promoted ones: confirm popup on tap, HORIZONTAL
                // removal.
                CategoryTaggedOfferSectionEntryViewUtil.initCategorViewHomePage(containerView, categoryTaggedOfferDataHoriz, activity, new HorizTaggedOfferSectionAdapter.IClickResponse() {
                    @Override
                    public void onResponse(OfferData offerData) {
                        OfferLayout offerLayout = OfferLayout.HORIZONTAL;
                        showOfferSelectPopup(offerData, offerLayout, activity);
                    }

                    @Override
                    public void onSuccessRemove(OfferData offer) {
                        OfferLayout offerLayout = OfferLayout.HORIZONTAL;
                        removeOffer(offer, offerLayout, activity);
                    }
                });

            } else if (isViewType(viewType, ViewType.CATEGORY_OFFER)) {

                final CategoryOfferData categoryOfferData = homeData.mCategoryOfferData;

                final View containerView = viewHolder.containerView;
                // Checked over fullDataList, so the header learns of a view more row even when the
                // filter has hidden it.
                final boolean hasViewMoreEntry = hasViewMoreEntry();
                CategoryOfferEntryViewUtil.initCategorViewHomePageLite(containerView, categoryOfferData, activity, new CategoryOfferEntryViewUtil.IResposeCategoryOffer() {

                    public void emptyWallClick() {
                        // Reload the main home page.
                        final boolean shouldReload = true;
                        // A tap on the empty offer wall asks the fragment for a full reload.
                        reloadHomePage(shouldReload);
                    }
                }, hasViewMoreEntry);

                View searchTagContainer = ResourceUtil.getViewByString("search_and_tag_container_view_id", containerView, activity);

                // The search bar and tag chips appear only when the header carries search bar
                // data.
                if (categoryOfferData.searchBarData != null) {
                    searchTagContainer.setVisibility(View.VISIBLE);
                    // Initialize the entry listeners.

                    if (shouldReset) {
                        shouldReset = false;
                        // Special case to prevent bad chip grouping, we need to reset the views to prevent side effects
                        // such as duplicated, or having irrelevant chips appear.
                        ChipGroup chipGroup = searchTagContainer.findViewById(R.id.offer_tag_group_id);
                        chipGroup.removeAllViews();
                    }

                    // Each chip or search change re-filters through applySearchFilter; only the
                    // query is passed on, not the tag id from the handler.
                    searchTagHandler.handleChipGroup(searchTagContainer, categoryOfferData.searchBarData, activity, new SearchAndGroupTagHandler.ISearchAndTagResponse() {
                        @Override
                        public void onFilterWithTag(boolean shouldAnimate, String searchQuery, String fromTagId) {
                            applySearchFilter(shouldAnimate, searchQuery);
                        }
                    });
                } else {
                    searchTagContainer.setVisibility(View.GONE);
                }

                // Special case: Handle the main category offer index location so we can also update the number when filters are applied.
                categoryOfferIndex = listPos;

            } else if (isViewType(viewType, ViewType.CATEGORY_INPROG_OFFER)) {

                final CategoryInProgOfferData categoryInProgOfferData = homeData.mCategoryInProgOfferData;

                final View containerView = viewHolder.containerView;

                // The in-progress section gets its list position and this adapter.
                CategoryInProgOfferEntryViewUtil.initCategorViewHomePage(containerView, categoryInProgOfferData, activity, listPos, this);

            } else if (isViewType(viewType, ViewType.CATEGORY_SURVEY)) {

                final CategorySurveyData categorySurveyData = homeData.mCategorySurveyData;

                final View containerView = viewHolder.containerView;

                CategorySurveyEntryViewUtil.initCategorSurveyView(containerView, categorySurveyData, activity);

            } else if (isViewType(viewType, ViewType.CATEGORY_ARTICLE)) {

                final CategoryArticleData categoryArticleData = homeData.mCategoryArticleData;

                final View containerView = viewHolder.containerView;

                CategoryArticleEntryViewUtil.initCategorArticleView(containerView, categoryArticleData, activity);

            } else if (isViewType(viewType, ViewType.OFFER)) {

                final OfferData offerData = homeData.mOfferData;

                // Regular category offer data.
                final View containerView = viewHolder.containerView;

                // Initialize View.
                containerView.setVisibility(View.VISIBLE);
                // Initialize Entry Data.
                boolean showCPAType = false;
                // Offer rows are drawn with showCPAType false.
                OfferEntryViewUtil.initOfferView(containerView, offerData, activity, showCPAType);

                // Set Click Listener.
                containerView.setOnClickListener(createOfferClickListener(offerData));

                // Set long-press event listener.
                containerView.setOnLongClickListener(new OfferLongPressListener(this, activity, offerData, activity));

                // Play the entry animation after a filter change.
                if (shouldAnimate) {
                    // Unlike message rows, offer rows animate whenever shouldAnimate is set, with
                    // no position check.
                    ViewAnimUtil.tryPlayRecyclerViewAnim(viewHolder.containerView, listPos, categoryOfferIndex + 1, this.recyclerView);
                }

            } else if (isViewType(viewType, ViewType.DAILY_QUEST_LOCKED) ||
                    isViewType(viewType, ViewType.DAILY_QUEST_UNLOCKED_COUNTDOWN) ||
                    isViewType(viewType, ViewType.DAILY_QUEST_DISABLED_NO_OFFER_COMPLETED)) {

                final DailyQuestData dailyQuestData = homeData.mDailyQuestData;


                final View containerView = viewHolder.containerView;

                // Make view visible.
                containerView.setVisibility(View.VISIBLE);
                // The three quest view types share this branch and differ only in which helper
                // fills the view.
                if (isViewType(viewType, ViewType.DAILY_QUEST_LOCKED)) {

                    DailyQuestEntryViewUtil.initDailyQuestViewLocked(containerView, dailyQuestData, activity);
                } else if (isViewType(viewType, ViewType.DAILY_QUEST_UNLOCKED_COUNTDOWN)) {

                    DailyQuestEntryViewUtil.initDailyQuestViewCountdown(containerView, dailyQuestData, activity);
                } else if (isViewType(viewType, ViewType.DAILY_QUEST_DISABLED_NO_OFFER_COMPLETED)) {

                    DailyQuestEntryViewUtil.initDailyQuestViewNeedCompleteOffer(containerView, dailyQuestData, activity);
                }

                // A quest check-in route action is consumed on the first quest row bind: on the
                // locked layout it runs the check-in without loader or error popup, on the other
                // layouts it is only cleared.
                if (RouteActionUtil.checkIsActionDailyQuestCheckin(activity)) {
                    if (isViewType(viewType, ViewType.DAILY_QUEST_LOCKED)) {
                        // Handle special additional action route.
                        boolean showLoader = false;
                        handleDailyQuestState(dailyQuestData, showLoader, this.activity);
                        RouteActionUtil.resetRouteAction(activity);
                    } else {
                        // In case that the user fails to check in, reset the route action.
                        RouteActionUtil.resetRouteAction(activity);
                    }
                }

                final View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Invoke a local method of the parent adapter.
                        handleDailyQuestState(dailyQuestData, true, HomeAdapter.this.activity);
                    }
                };
                // LibUtil.enableButton attaches the tap handler, which runs the check-in flow with
                // loader and error popup.
                LibUtil.enableButton(containerView, onClickListener);

            } else if (isViewType(viewType, ViewType.VIEW_MORE)) {

                final ViewMoreData viewMoreData = homeData.mViewMoreData;
                // Additional offers footer data.
                final View containerView = viewHolder.containerView;

                // Init entry text.
                TextView titleText = (TextView) ResourceUtil.getViewByString("footer_title_id", containerView, activity);
                titleText.setText(viewMoreData.title);


                containerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The flag is read on each tap, so a change to the stored setting applies
                        // without rebinding.
                        boolean enableAdditionalOffers = LibSharedPrefBool.getBooleanFlagDefault1(LibSharedPrefBool.BoolKey.ENABLE_ADDITIONAL_OFFERS, false, activity);
                        if (enableAdditionalOffers) {

                            ArrayList<OfferPageData> dataList = DbOffer.getViewMoreOfferList(null);

                            // EDGE_CASE_FIX_7: Log potential data issues
                            if (dataList == null) {
                                Log.e(logTag, "EDGE_CASE_FIX_7: ViewMoreOfferList null in View All Offers click | File: HomeAdapter.java | Method: VIEW_MORE onClick | Action: User clicked View All Offers button | Impact: Will show Offers (0) - tracking if this scenario actually occurs");
                            }

                            // A null list counts as 0; for example 12 offers give the localized
                            // offers label followed by " (12)".
                            int offerDataListSize = (dataList != null) ? dataList.size() : 0;
                            String buttonText = LocStringUtil.getLocString(R.string.general_offers, activity) + " (" + offerDataListSize + ")";

                            OfferPageActivity.startOfferPage(null, dataList, buttonText, activity);


                        } else {
                            // Feature disabled: prompt the user to complete an offer first.
                            String msg = LocStringUtil.getLocString(R.string.offer_complete_offer_to_unlock, activity);
                            ToastUtil.showToast(msg, activity);
                        }
                    }
                });
            } else if (isViewType(viewType, ViewType.PROFILE_REWARD_LEVEL_STATS)) {

                final ProfileRewardLevelStatData profileRewardLevelStatData = homeData.mProfileRewardLevelStatData;

                final View containerView = viewHolder.containerView;

                ProfileRewardLevelStatsViewUtil.initProfileDetailEntry(containerView, profileRewardLevelStatData, activity);

            } else if (isViewType(viewType, ViewType.CPX_NATIVE)) {

                // The adapter's activity serves as both context and activity for the click
                // listener and its precheck response.
                final CPXNativeData cpxNativeData = homeData.mCPXNativeData;

                final View containerView = viewHolder.containerView;
                // Setup view.
                CPXEntryViewUtil.initCPXViewClient(containerView, cpxNativeData, null, activity);

                // Setup click binding.
                LibUtil.enableButton(containerView, new CpxClickListener(this, cpxNativeData, activity, activity));

            } else if (isViewType(viewType, ViewType.INBRAIN_NATIVE)) {

                final InBrainNativeData inBrainNativeData = homeData.mInBrainNativeData;

                final View containerView = viewHolder.containerView;

                // Each native survey row gets a fresh click listener on every bind, carrying that
                // row's data.
                InBrainNativeEntryViewUtil.initInBrainView(containerView, inBrainNativeData, null, activity);

                LibUtil.enableButton(containerView, new InBrainClickListener(this, inBrainNativeData, activity, activity));

            } else if (isViewType(viewType, ViewType.TAPRESEARCH_NATIVE)) {

                final TapResearchNativeData tapResearchNativeData = homeData.mTapResearchNativeData;

                final View containerView = viewHolder.containerView;

                TapResearchNativeEntryViewUtil.initTapResearchViewClient(containerView, tapResearchNativeData, null, activity);

                LibUtil.enableButton(containerView, new TapResearchClickListener(this, tapResearchNativeData, activity, activity));

            } else if (isViewType(viewType, ViewType.DUMMY)) {
                // The dummy spacer needs no binding.
            }
        }
    }

    /**
     * Only the start of a drag stops entry animations; idle and settling states leave
     * shouldAnimate as it is.
     */
    public void adapterOnScrollStateChanged(int newState) {
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            // Stop entry animations once the user drags the list.
            shouldAnimate = false;
        }
    }

    public ArrayList<HomeData> getFilteredDataList() {
        // Return the filtered results data list.
        return filteredDataList;
    }

    public ArrayList<HomeData> getFullDataList() { return fullDataList; }

    // Helper method to set items and reset the filtered list.
    public void setHomeDataList(ArrayList<HomeData> homeDataList) {

        // Replaces all rows without notifying the RecyclerView. Each quest row gets a timer
        // callback bound to its fullDataList index and the last one becomes the tracked
        // dailyQuestData; the chip reset is re-armed and filteredDataList starts as a full copy.
        fullDataList = homeDataList;

        for (int ix = 0; ix < fullDataList.size(); ix++) {

            HomeData homeData = fullDataList.get(ix);
            if (homeData.mDailyQuestData != null) {

                homeData.mDailyQuestData.setTimerResponse(ix, createDailyQuestLoopResponse());
                dailyQuestData = homeData.mDailyQuestData;
            }
        }

        shouldReset = true;
        filteredDataList = MyArrayUtil.createArrayListCopy(homeDataList);

        // Set the latest entry pos.

        if (homeDataList != null) {
            int dataSize = filteredDataList.size();
            // The last position is dataSize - 1, for example 9 for ten rows, or -1 for none.
            fragmentResponse.onSetClickGoToBottomPos(dataSize - 1);
        }
    }

    @Override
    public int getItemViewType(int position) {
        final HomeData homeData = filteredDataList.get(position);

        if (homeData.mAppUpdateReminderData != null) {
            return ViewType.APP_UPDATE_REMINDER.getViewTypeId();
        } else if (homeData.mAppWallMessageData != null) {
            return ViewType.APP_WALL_MESSAGE.getViewTypeId();
        } else if (homeData.mCategoryBadgeData != null) {
            return ViewType.CATEGORY_BADGE.getViewTypeId();
        } else if (homeData.mCategoryPlayAppData != null) {
            return ViewType.CATEGORY_PLAY_APP.getViewTypeId();
        } else if (homeData.mCategoryPromotedOfferDataHoriz != null) {
            return ViewType.CATEGORY_PROMOTED_OFFER.getViewTypeId();
        } else if (homeData.mCategoryKarmaTimeOfferDataHoriz != null) {
            return ViewType.CATEGORY_KARMATIME.getViewTypeId();
        } else if (homeData.mCategoryTaggedOfferDataHoriz != null) {
            return ViewType.CATEGORY_TAGGED_OFFER_HORIZ.getViewTypeId();
        } else if (homeData.mCategoryOfferData != null) {
            return ViewType.CATEGORY_OFFER.getViewTypeId();
        } else if (homeData.mCategoryInProgOfferData != null) {
            return ViewType.CATEGORY_INPROG_OFFER.getViewTypeId();
        } else if (homeData.mCategorySurveyData != null) {
            return ViewType.CATEGORY_SURVEY.getViewTypeId();
        } else if (homeData.mCategoryArticleData != null) {
            return ViewType.CATEGORY_ARTICLE.getViewTypeId();
        } else if (homeData.mOfferData != null) {
            return ViewType.OFFER.getViewTypeId();
        } else if (homeData.mDailyQuestData != null) {
            // Quest rows take their state from the adapter's dailyQuestData field, not from this
            // row's own data.
            if (dailyQuestData.entryStateEnum == DailyQuestData.EntryStateEnum.READY_TO_UNLOCK) {
                return ViewType.DAILY_QUEST_LOCKED.getViewTypeId();
            } else if (dailyQuestData.entryStateEnum == DailyQuestData.EntryStateEnum.UNLOCKED_COUNTDOWN) {
                return ViewType.DAILY_QUEST_UNLOCKED_COUNTDOWN.getViewTypeId();
            } else if (dailyQuestData.entryStateEnum == DailyQuestData.EntryStateEnum.NOT_READY_NEED_TO_COMPLETE_OFFER) {
                return ViewType.DAILY_QUEST_DISABLED_NO_OFFER_COMPLETED.getViewTypeId();
            } else {
                // Fall back to the locked state.
                return ViewType.DAILY_QUEST_LOCKED.getViewTypeId();
            }
        } else if (homeData.mViewMoreData != null) {
            return ViewType.VIEW_MORE.getViewTypeId();
        } else if (homeData.mProfileRewardLevelStatData != null) {
            return ViewType.PROFILE_REWARD_LEVEL_STATS.getViewTypeId();
        } else if (homeData.mCPXNativeData != null) {
            return ViewType.CPX_NATIVE.getViewTypeId();
        } else if (homeData.mInBrainNativeData != null) {
            return ViewType.INBRAIN_NATIVE.getViewTypeId();
        } else if (homeData.mTapResearchNativeData != null) {
            return ViewType.TAPRESEARCH_NATIVE.getViewTypeId();
        } else if (homeData.mDummyData != null) {
            return ViewType.DUMMY.getViewTypeId();
        } else {
            return -1;
        }
    }

    // Helper method to handle this entry separately.
    public void updateRewardLevelStatsData(ProfileRewardLevelStatData statData, Activity activity) {
        // Saves the stats, reloads fullDataList from storage, and patches the stats row of
        // filteredDataList in place so the current filter stays; -1 from the lookup means no stats
        // row is shown. Every row is then refreshed.
        DbHome.updateRewardLevelStatsEntry(statData, activity);
        // Sync up with the fullDataList as well.
        fullDataList = DbHome.getHomeList(activity);

        int filteredIndex = DbHome.findProfileRewardLevelDataIndex(filteredDataList);
        if (filteredIndex >= 0) {
            HomeData homeData = filteredDataList.get(filteredIndex);
            homeData.mProfileRewardLevelStatData = statData;
        }

        // Refresh UI to account for the stats change.
        notifyDataSetChanged();
    }

    // Returns true when the full data list holds a view more entry.
    public final boolean hasViewMoreEntry() {
        // A null list or null rows count as no view more entry.
        if (fullDataList != null) {
            for (HomeData homeData : fullDataList) {
                if (homeData != null && homeData.mViewMoreData != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Fragment side of the adapter: open the profile page, take the last shown position (-1 for an
     * empty list), and reload the home page, with shouldReload true from every call here.
     */
    public interface IResponseHomeFragment {
        void onBeginProfilePage();
        void onSetClickGoToBottomPos(int bottomPos);
        void onReloadHomePage(boolean shouldReload);
    }
}

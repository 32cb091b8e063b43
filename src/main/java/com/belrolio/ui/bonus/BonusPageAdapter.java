/*
 * Shows the bonus page as one RecyclerView list of cards, each chosen and bound from a
 * BonusPageData entry. getItemViewType picks a card kind from the first non-null data field,
 * onCreateViewHolder inflates its layout by name, and onBindViewHolder fills it and wires clicks
 * to dialogs, server prechecks or other screens. KarmaPlay containers hold shared state:
 * setBonusPageDataList builds one horizontal adapter and one first-load flag per container and
 * hooks each container's timer to this adapter, and onBindViewHolder reads that state. Server and
 * timer callbacks update the local DB, swap in a new list, notify the adapter, and ask the hosting
 * fragment through IResponseBonusFragment to reload the page.
 */
package com.belrolio.ui.bonus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belrolio.R;
import com.belrolio.http_request.GradeQuizRequest;
import com.belrolio.http_request.KarmaPlayCheckinRequest;
import com.belrolio.http_request.PrecheckGeneralClickRequest;
import com.belrolio.http_request.PrecheckVideoRequest;
import com.belrolio.localcache.DbBonusPage;
import com.belrolio.localcache.DbVideoPriorityEntry;
import com.belrolio.localcache.LibSharedPrefBool;
import com.belrolio.localcache.LibSharedPrefJson;
import com.belrolio.localcache.LibSharedPrefString;
import com.belrolio.localcache.TimeStampVar;
import com.belrolio.model.AppLinkReminderData;
import com.belrolio.model.BadgeData;
import com.belrolio.model.BadgeReminderData;
import com.belrolio.model.BonusPageData;
import com.belrolio.model.CategoryDataV2;
import com.belrolio.model.CategoryKarmaPlayData;
import com.belrolio.model.CategoryScratcherData;
import com.belrolio.model.GeneralTypeCoreData;
import com.belrolio.model.InMarketDialogData;
import com.belrolio.model.InviteReminderData;
import com.belrolio.model.KarmaPlayContainerData;
import com.belrolio.model.KarmaPlayData;
import com.belrolio.model.QuizData;
import com.belrolio.model.ScratcherData;
import com.belrolio.model.VideoPriority;
import com.belrolio.sdk.FyberWallUtil;
import com.belrolio.sdk.InMarketLibUtil;
import com.belrolio.sdk.InMarketUtil;
import com.belrolio.ui.entry_view_util.BadgeReminderEntryViewUtil;
import com.belrolio.ui.entry_view_util.CategoryEntryViewUtil;
import com.belrolio.ui.entry_view_util.CategoryKarmaPlayEntryViewUtil;
import com.belrolio.ui.entry_view_util.CategoryScratcherEntryViewUtil;
import com.belrolio.ui.entry_view_util.GeneralTypeEntryViewUtil;
import com.belrolio.ui.entry_view_util.QuizEntryViewUtil;
import com.belrolio.ui.home.HorizKarmaPlayAdapter;
import com.belrolio.ui.other.InviteMainActivity;
import com.belrolio.util.BadgeClickUtil;
import com.belrolio.util.BonusPageUtil;
import com.belrolio.util.DrawableUtil;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.ExceptionUtil;
import com.belrolio.util.ImageUtil;
import com.belrolio.util.KarmaPlayCardHandler;
import com.belrolio.util.LibUtil;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.MyArrayUtil;
import com.belrolio.util.MyLocationUtil;
import com.belrolio.util.RecyclerViewUtil;
import com.belrolio.util.ResourceUtil;
import com.belrolio.util.RewardNoticesUtil;
import com.belrolio.util.ToastUtil;
import com.belrolio.util.VideoUtil;
import com.belrolio.utils_dialog.BadgeDetailDialogUtil;
import com.belrolio.utils_dialog.DialogUtil;
import com.belrolio.utils_dialog.ErrorDialogUtil;
import com.belrolio.utils_dialog.FyberDialogUtil;
import com.belrolio.utils_dialog.InMarketAllowAllDialogUtil;
import com.belrolio.utils_dialog.LoaderDialogUtil;
import com.belrolio.utils_dialog.WarningDialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BonusPageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  public static final String TAG = "BonusPageAdapter";

  /**
   * Holds only the inflated root view; each bind path finds its child views by name from this
   * root.
   */
  public class ItemViewHolder extends RecyclerView.ViewHolder {
    public final View rootView;

    public ItemViewHolder(View v) {
      super(v);
      rootView = v;
    }
  }

  /**
   * Each constant's ordinal is the RecyclerView view type id, so reordering or inserting constants
   * changes the ids that getItemViewType returns and onCreateViewHolder checks.
   */
  public enum ViewType { APP_LINK_REMINDER, BADGE_REMINDER, GENERAL, CATEGORY_V2, CATEGORY_SCRATCHER,
    CATEGORY_KARMAPLAY, KARMAPLAY_SINGLE, KARMAPLAY_MULTI, QUIZ, INVITE_PAGE,  ViewTypeEnum;

    public int getViewTypeId() { return this.ordinal(); }

    /**
     * Builds a new array of all 11 constants in declaration order on every call.
     */
    public static ViewType[] getAllViewTypes() {
      ViewType[] a = new ViewType[]{ APP_LINK_REMINDER, BADGE_REMINDER, GENERAL, CATEGORY_V2,
        CATEGORY_SCRATCHER, CATEGORY_KARMAPLAY, KARMAPLAY_SINGLE, KARMAPLAY_MULTI, QUIZ,  INVITE_PAGE, ViewTypeEnum};
      return a;
    }
  }

  /**
   * Implemented by the hosting fragment; the flag tells it whether the home page should be
   * refreshed along with the bonus page.
   */
  public interface IResponseBonusFragment {
    void onReloadBonusPage(boolean refreshHomePage);
  }

  public Activity activity;
  public Fragment fragment;
  /**
   * Raw ArrayList whose elements are cast to BonusPageData wherever they are read.
   */
  public ArrayList fullDataList;
  public ArrayList filteredDataList;  // currently same copy

  public PrecheckVideoRequest precheckVideoRequest;
  /**
   * Per container, true until its first multi-entry bind has set up the horizontal list; filled by
   * setBonusPageDataList.
   */
  public HashMap<KarmaPlayContainerData, Boolean> pendingInitialLoad;
  /**
   * One horizontal adapter per container, created in setBonusPageDataList and kept across binds so
   * recycled holders can be reattached to it.
   */
  public HashMap<KarmaPlayContainerData, HorizKarmaPlayAdapter> karmaPlayAdapters;
  /**
   * Drives single KarmaPlay cards; its play callbacks come from createPlayhandler.
   */
  public KarmaPlayCardHandler karmaPlayCardHandler;
  public RecyclerView recyclerView;  // there is only one recycler view attached; stores ref
  /**
   * Set when the in-market entry is clicked and read later by onPermissionsResult to show the
   * extra-step dialog.
   */
  public InMarketDialogData inMarketDialogData;
  public IResponseBonusFragment responseListener;
  public String firstReadyPkgName = null;   // updated at each onBindViewHolder

  /**
   * The list is stored directly in both fields without going through setBonusPageDataList, so the
   * KarmaPlay maps start empty and container timers are not hooked until setBonusPageDataList is
   * called.
   */
  public BonusPageAdapter(Activity activity, Fragment frag, ArrayList<BonusPageData> bonusPageDataList,
      IResponseBonusFragment responseListener) {
    this.activity = activity;
    this.fragment = frag;
    fullDataList = bonusPageDataList;
    filteredDataList = bonusPageDataList;

    precheckVideoRequest = new PrecheckVideoRequest();
    pendingInitialLoad = new HashMap<>();
    karmaPlayAdapters = new HashMap<>();
    // Makes a play handler here; setBonusPageDataList makes another one for each horizontal
    // adapter, and all of them act on this same adapter.
    karmaPlayCardHandler = new KarmaPlayCardHandler(createPlayhandler(), activity);
    this.responseListener = responseListener;
  }

  /**
   * Builds the callbacks KarmaPlay cards use to report play progress, each mapping its event to DB
   * updates, list swaps and page reloads.
   */
  public KarmaPlayCardHandler.IResponsePlayhandler createPlayhandler() {
    return new KarmaPlayCardHandler.IResponsePlayhandler() {
      @Override
      public void onFail() {
        reloadBonusPageNoRefresh();  // get adapter to recalc
      }

      @Override
      public void onRewardSuccess(KarmaPlayCheckinRequest.ResponseInfo responseInfo) {

        // Captures the activity field in a local for the calls below.
        Activity a = activity;
        KarmaPlayData responseKarmaPlayData = responseInfo.karmaPlayData;
        boolean bAllDone = responseInfo.bAllPlaysDone;
        // Stores the user JSON returned by the server before the list is rebuilt.
        LibSharedPrefJson.saveUserJsonInfo(responseInfo.userJsonInfo, activity);
        // delete this karmaplay data or save to db
        if (bAllDone) {
          // A finished play is removed from the DB; otherwise its new progress is saved so the
          // rebuilt list shows it.
          DbBonusPage.deleteSingleKarmaPlay(responseKarmaPlayData);
        }
        else {
          DbBonusPage.updateSingleKarmaPlayData(responseKarmaPlayData);
        }
        // Needs the adapter to be attached, because getRecyclerView returns null after
        // onDetachedFromRecyclerView.
        getRecyclerView().getLayoutManager().scrollToPosition(0);

        // update entire bonuspagedata list
        setBonusPageDataList(DbBonusPage.getFilteredBonusPageList(a));

        // Scrolls to the top again after the list has been replaced.
        getRecyclerView().getLayoutManager().scrollToPosition(0);

        // reloads the entire bonuspage
        reloadBonusPageRefresh();

        // Zeroes a static field of ScratcherMainActivity.
        ScratcherMainActivity.sFetchTS = 0;
        // The last-reward callback is empty, so nothing runs after the final notice.
        RewardNoticesUtil.handleShowNotice(responseInfo.newRewardList, a,
            new RewardNoticesUtil.IRewardNotices() {
              @Override
              public void onLastRewaerd() {
              }
            });
      }

      @Override
      public void onProceed() {
        // Resets only the bonus page timestamp and leaves the home timestamp as it is.
        resetTimeStamps(false); // resetting bonus page timestamp only
      }

      @Override
      public void onBeginPlay(KarmaPlayData karmaPlayData) {
        // Saves the play's new state, then has the fragment reload without refreshing home.
        DbBonusPage.updateSingleKarmaPlayData(karmaPlayData);
        reloadBonusPageNoRefresh();
      }

      @Override
      public void onDelete(KarmaPlayData karmaPlayData) {
        // The DB returns the removed item's position, or a negative value when nothing was
        // removed; in that case the list and the adapter stay as they are.
        int pos = DbBonusPage.deleteSingleKarmaPlay(karmaPlayData);
        if (pos >= 0) {
          setBonusPageDataList(DbBonusPage.getFilteredBonusPageList(activity));
          // Only this removed row is animated, so the rebuilt list must have lost exactly the item
          // at pos.
          notifyItemRemoved(pos);
        }
      }
    };
  }

  /**
   * Inflates the layout for the view type by resource name; every branch returns the same plain
   * ItemViewHolder, so all behaviour per type lives in onBindViewHolder.
   */
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    Context context = parent.getContext();
    LayoutInflater layoutInflater = LayoutInflater.from(context);

    if (isViewType(viewType, ViewType.APP_LINK_REMINDER)) {
      // ResourceUtil resolves layout ids by name at run time, so renaming a layout file only fails
      // when that view type is first shown.
      View v = layoutInflater.inflate(ResourceUtil.getLayoutIdFromString("bonus_item_app_link", context),
          parent, false);
      return new ItemViewHolder(v);
    }
    else if (isViewType(viewType, ViewType.BADGE_REMINDER)) {
      View v = layoutInflater.inflate(ResourceUtil.getLayoutIdFromString("bonus_item_reminder", context),
          parent, false);
      return new ItemViewHolder(v);
    }
    else if (isViewType(viewType, ViewType.GENERAL)) {
      View v = layoutInflater.inflate(ResourceUtil.getLayoutIdFromString("sdk_item", context),
          parent, false);
      return new ItemViewHolder(v);
    }
    else if (isViewType(viewType, ViewType.CATEGORY_V2)) {
      View v = layoutInflater.inflate(ResourceUtil.getLayoutIdFromString("component_item_category_v2", context),
          parent, false);
      return new ItemViewHolder(v);
    }
    else if (isViewType(viewType, ViewType.CATEGORY_SCRATCHER)) {
      View v = layoutInflater.inflate(ResourceUtil.getLayoutIdFromString("component_item_category_scratcher", context),
          parent, false);
      return new ItemViewHolder(v);
    }
    else if (isViewType(viewType, ViewType.CATEGORY_KARMAPLAY)) {
      View v = layoutInflater.inflate(ResourceUtil.getLayoutIdFromString("component_item_category_karmaplay", context),
          parent, false);
      return new ItemViewHolder(v);
    }
    else if (isViewType(viewType, ViewType.KARMAPLAY_SINGLE)) {
      View v = layoutInflater.inflate(ResourceUtil.getLayoutIdFromString("karmaplay_item", context),
          parent, false);
      return new ItemViewHolder(v);
    }
    else if (isViewType(viewType, ViewType.KARMAPLAY_MULTI)) {
      View v = layoutInflater.inflate(ResourceUtil.getLayoutIdFromString("karmaplay_item_container", context),
          parent, false);
      return new ItemViewHolder(v);
    }
    else if (isViewType(viewType, ViewType.QUIZ)) {
      View v = layoutInflater.inflate(ResourceUtil.getLayoutIdFromString("bonus_item_quiz", context),
          parent, false);
      return new ItemViewHolder(v);
    }
    else if (isViewType(viewType, ViewType.INVITE_PAGE)) {
      View v = layoutInflater.inflate(ResourceUtil.getLayoutIdFromString("bonus_item_reminder_invite", context),
          parent, false);
      return new ItemViewHolder(v);
    }
    else {
      // Reached for -1 from getItemViewType or any id that matches no ViewType constant, so such
      // an item makes the list throw.
      String sErr = "error_unhandled_view_type " + viewType + "";
      Log.e(TAG, sErr);
      throw new RuntimeException(sErr);
    }
  }

  /**
   * Compares a raw view type id against an enum constant through its ordinal.
   */
  public boolean isViewType(int viewType, ViewType vt) {
    return viewType == vt.getViewTypeId();
  }

  /**
   * The first non-null field decides the type, in the order checked below; for example, an entry
   * with both mBadgeReminderData and mGeneralTypeData set is shown as BADGE_REMINDER.
   */
  @Override
  public int getItemViewType(int position) {
    BonusPageData bonusPageData = (BonusPageData) filteredDataList.get(position);
    // getItemViewType and onBindViewHolder read filteredDataList, so both must see the same list
    // that getItemCount counts.
    if (bonusPageData.mAppLinkReminderData != null) {
      return ViewType.APP_LINK_REMINDER.getViewTypeId();
    }
    else if (bonusPageData.mBadgeReminderData != null) {
      return ViewType.BADGE_REMINDER.getViewTypeId();
    }
    else if (bonusPageData.mGeneralTypeData != null) {
      return ViewType.GENERAL.getViewTypeId();
    }
    else if (bonusPageData.mCategoryDataV2 != null) {
      return ViewType.CATEGORY_V2.getViewTypeId();
    }
    else if (bonusPageData.mCategoryScratcherData != null) {
      return ViewType.CATEGORY_SCRATCHER.getViewTypeId();
    }
    else if (bonusPageData.mCategoryKarmaPlayData != null) {
      return ViewType.CATEGORY_KARMAPLAY.getViewTypeId();
    }
    else if (bonusPageData.mKarmaPlayContainerData != null) {
      // A container is shown as a horizontal list only when it has more than one entry; otherwise
      // it is shown as a single card.
      KarmaPlayContainerData kpcd = bonusPageData.mKarmaPlayContainerData;
      if (kpcd.checkHasMultipleEntries()) {
        return ViewType.KARMAPLAY_MULTI.getViewTypeId();
      }
      else {
        return ViewType.KARMAPLAY_SINGLE.getViewTypeId();
      }
    }
    else if (bonusPageData.mQuizData != null) {
      return ViewType.QUIZ.getViewTypeId();
    }
    else if (bonusPageData.mInviteReminderData != null) {
      return ViewType.INVITE_PAGE.getViewTypeId();
    }
    else {
      // should never be triggered
      return -1;
    }
  }

  /**
   * Dispatches on the holder's view type, which came from getItemViewType, and reads the matching
   * data field of the entry at position.
   */
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

    // Scanning the whole list on each bind keeps every KarmaPlay card agreeing on which one
    // package may be started next.
    updateFirstReadyPkgName();
    final Activity a = activity;

    BonusPageData bonusPageData = (BonusPageData) filteredDataList.get(position);
    // Reads the type from the holder instead of from the data, so it matches the layout that was
    // actually inflated.
    final int viewType = viewHolder.getItemViewType();

    if (isViewType(viewType, ViewType.APP_LINK_REMINDER)) {

      final AppLinkReminderData reminderData = bonusPageData.mAppLinkReminderData;
      ItemViewHolder ivh = (ItemViewHolder) viewHolder;
      bindAppLinkReminder(ivh.rootView, reminderData, a);

      // The listener captures reminderData for this bind; rebinding a recycled holder replaces it.
      ivh.rootView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          openLinkUrl(reminderData.linkUrl, a);
        }
      });

    }
    else if (isViewType(viewType, ViewType.BADGE_REMINDER)) {

      final BadgeReminderData reminderData = bonusPageData.mBadgeReminderData;
      ItemViewHolder ivh = (ItemViewHolder) viewHolder;
      BadgeReminderEntryViewUtil.initBadgeReminderView(ivh.rootView, reminderData, a);

      // When the badge flow asks for a reload, the page is refreshed together with home.
      LibUtil.enableButton(ivh.rootView, new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          BadgeData badgeData = reminderData.badgeData;
          BadgeClickUtil.handleClickBadgeEntry(BadgeDetailDialogUtil.CallerTypeEnum.BONUS_PAGE,
              badgeData, a, new BadgeClickUtil.IResponseAdapterReload() {
            @Override
            public void onReloadAdapterPage() {
              reloadBonusPageRefresh();
            }
          }
          );
        }
      });

    }
    else if (isViewType(viewType, ViewType.GENERAL)) {
      final GeneralTypeCoreData generalTypeCoreData = bonusPageData.mGeneralTypeData;
      ItemViewHolder ivh = (ItemViewHolder) viewHolder;
      final String generalId = generalTypeCoreData.generalId;

      View v = ivh.rootView;
      // Made visible again because a recycled holder's root may have been hidden elsewhere.
      v.setVisibility(View.VISIBLE);
      GeneralTypeEntryViewUtil.initGeneralTypeView(v, generalTypeCoreData, activity);

      LibUtil.enableButton(v, new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          handleGeneralClick(generalId, generalTypeCoreData, a);
        }
      });
    }
    else if (isViewType(viewType, ViewType.CATEGORY_V2)) {
      ItemViewHolder ivh = (ItemViewHolder) viewHolder;
      final CategoryDataV2 categoryDataV2 = bonusPageData.mCategoryDataV2;
      CategoryEntryViewUtil.initCategorViewBonusPage(ivh.rootView, categoryDataV2,
          activity);
    }
    else if (isViewType(viewType, ViewType.CATEGORY_SCRATCHER)) {
      ItemViewHolder ivh = (ItemViewHolder) viewHolder;
      final CategoryScratcherData categoryScratcherData = bonusPageData.mCategoryScratcherData;
      CategoryScratcherEntryViewUtil.initCategorViewBonusPage(ivh.rootView, categoryScratcherData,
          activity, new CategoryScratcherEntryViewUtil.IResponse() {
            @Override
            public void onComplete(ScratcherData scratcherData) {
              // The scratcher is removed from the local DB once it completes; if that fails, the
              // bonus page timestamp is reset instead.
              boolean bOk = DbBonusPage.deleteSingleScratcher(scratcherData.scratcherId);
              if (!bOk) {
                resetBonusPageTimeStamp();
              }
            }
          });
    }
    else if (isViewType(viewType, ViewType.CATEGORY_KARMAPLAY)) {
      ItemViewHolder ivh = (ItemViewHolder) viewHolder;
      final CategoryKarmaPlayData categoryKarmaPlayData = bonusPageData.mCategoryKarmaPlayData;
      CategoryKarmaPlayEntryViewUtil.initCategorViewBonusPage(ivh.rootView, categoryKarmaPlayData,
          activity);

    }
    else if (isViewType(viewType, ViewType.KARMAPLAY_SINGLE)) {
      ItemViewHolder ivh = (ItemViewHolder) viewHolder;
      // A single-card container shows only its first entry.
      KarmaPlayData kpmdd = bonusPageData.mKarmaPlayContainerData.getFirstEntry();
      LibUtil.enableButtonAlpha(ivh.rootView);

      // Example: if firstReadyPkgName is "p", only the card whose first entry has pkgName "p" is
      // passed true, and every other card is passed false.
      boolean bReadyToBePlayed = false;
      if (firstReadyPkgName != null && firstReadyPkgName.equals(kpmdd.pkgName)) {
        bReadyToBePlayed = true;
      }
      karmaPlayCardHandler.initKarmaPlayContainer(ivh.rootView, kpmdd, activity, bReadyToBePlayed);
    }
    else if (isViewType(viewType, ViewType.KARMAPLAY_MULTI)) {
      ItemViewHolder ivh = (ItemViewHolder) viewHolder;
      View headerView = ivh.rootView;

      // initialize container with adapter to attach entries to
      KarmaPlayContainerData kpcd = bonusPageData.mKarmaPlayContainerData;

      // The inner horizontal list inside the container's layout.
      RecyclerView recyclerView = (RecyclerView) ResourceUtil.getViewByString("recycler_view_id",
          headerView, a);

      recyclerView.setVisibility(View.VISIBLE);
      // Looked up by the container object, so the container must be one registered by the most
      // recent setBonusPageDataList call; otherwise the map lookups give null and the bind fails.
      HorizKarmaPlayAdapter kpAdapter = karmaPlayAdapters.get(kpcd);
      // first-time load flags are set up in setBonusPageDataList

      if (pendingInitialLoad.get(kpcd)) {
        // Cleared first so later binds take one of the cheaper branches below.
        pendingInitialLoad.put(kpcd, false);
        // The ready package must be set before the data list, which this branch sets last.
        kpAdapter.setFirstReadyToBeginKarmaPlayPkg(firstReadyPkgName);
        RecyclerViewUtil.initRecyclerViewHorizontal(true, recyclerView, kpAdapter,
            null, a, null, null);

        // Data is given to the inner adapter only on this first bind; later binds reuse what it
        // already holds.
        kpAdapter.setDataList(kpcd.getKarmaPlayDataList());
      }
      else if (recyclerView.getAdapter() != kpAdapter) {
        // a new or recycled holder must be attached to this container's adapter again
        kpAdapter.setFirstReadyToBeginKarmaPlayPkg(firstReadyPkgName);
        // Only reattaches the existing adapter and ready package, leaving its data list unchanged.
        RecyclerViewUtil.initRecyclerViewHorizontal(true, recyclerView, kpAdapter,
            null, a, null, null);
      }
      else if (kpcd.getFirstEntry().numMillisLeft >= 0) {
        // only update first holder
        kpAdapter.notifyItemChanged(0);
      }
    }
    else if (isViewType(viewType, ViewType.QUIZ)) {
      final QuizData quizData = bonusPageData.mQuizData;
      ItemViewHolder ivh = (ItemViewHolder) viewHolder;
      View rootView = ivh.rootView;
      QuizEntryViewUtil.initQuizView(rootView, quizData, activity);

      // The listener keeps this adapter and quiz, so a grade result can remove the quiz from this
      // list.
      LibUtil.enableButton(rootView, createQuizClickListener(quizData));
    }
    else if (isViewType(viewType, ViewType.INVITE_PAGE)) {

      final InviteReminderData inviteReminderData = bonusPageData.mInviteReminderData;
      ItemViewHolder ivh = (ItemViewHolder) viewHolder;
      View rootView = ivh.rootView;
      bindInviteReminder(rootView, inviteReminderData, a);

      rootView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Gives tap feedback before the invite screen opens.
          v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
          InviteMainActivity.startInviteMainActivity(activity);
        }
      });
    }

  }

  /**
   * Stops at the first container in list order whose first entry is READY_TO_BEGIN, so at most one
   * package is marked ready; it stays null when no container qualifies.
   */
  public void updateFirstReadyPkgName() {
    // Cleared first so a page with no ready entry clears the mark left by an earlier scan.
    firstReadyPkgName = null;
    for (int kar = 0; kar < filteredDataList.size(); kar++) {
      BonusPageData bonusPageData = (BonusPageData) filteredDataList.get(kar);
      if (bonusPageData.mKarmaPlayContainerData != null) {
        KarmaPlayData karmaPlayData = bonusPageData.mKarmaPlayContainerData.getFirstEntry();
        if (karmaPlayData.mState == KarmaPlayData.KarmaPlayState.READY_TO_BEGIN) {
          firstReadyPkgName = karmaPlayData.pkgName;
          break;
        }
      }
      else if (bonusPageData.mKarmaPlayContainerData != null &&
          bonusPageData.mKarmaPlayContainerData.getKarmaPlayDataList() != null) {
        ArrayList<KarmaPlayData> kpdList = bonusPageData.mKarmaPlayContainerData.getKarmaPlayDataList();
        boolean bBreak = false;
        for (KarmaPlayData karmaPlayData : kpdList) {
          if (karmaPlayData.mState == KarmaPlayData.KarmaPlayState.READY_TO_BEGIN) {
            bBreak = true;
            firstReadyPkgName = karmaPlayData.pkgName;
            break;
          }
        }
        if (bBreak) {
          break;
        }
      }
    }
  }

  /**
   * Asks the hosting fragment to reload the bonus page without refreshing home.
   */
  public void reloadBonusPageNoRefresh() {
    reloadBonusPage(false);
  }

  /**
   * Asks the hosting fragment to reload the bonus page and refresh home too.
   */
  public void reloadBonusPageRefresh() {
    reloadBonusPage(true);
  }

  public void reloadBonusPage(boolean refreshHome) {
    responseListener.onReloadBonusPage(refreshHome);
  }

  /**
   * Both branches reset the bonus page timestamp; true also resets the home timestamp, and it is
   * reset first.
   */
  public void resetTimeStamps(boolean refreshHome) {
    if (refreshHome) {
      TimeStampVar.resetTimeStampVar(TimeStampVar.TimeStamp.HOME);
      resetBonusPageTimeStamp();
    }
    else {
      resetBonusPageTimeStamp();
    }
  }
  public void resetBonusPageTimeStamp() {
    TimeStampVar.resetTimeStampVar(TimeStampVar.TimeStamp.BONUS_PAGE);
  }

  /**
   * A null list counts as empty instead of failing.
   */
  @Override
  public int getItemCount() {
    if (filteredDataList == null) return 0;
    else
      return filteredDataList.size();
  }

  /**
   * Must be forwarded by the host with the permission callback arguments; it serves both the
   * in-market flow and the location helper.
   */
  public  void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    final Activity a = activity;
    // The permission result always reaches InMarketUtil first, together with the stored user info.
    InMarketUtil.onPermissionResponse(LibSharedPrefJson.getUserInfo(a), requestCode, permissions, grantResults, a);
    if (InMarketUtil.checkIsLocationPermitted(a)) {
      // The extra-step dialog uses inMarketDialogData, which is set only after the in-market entry
      // has been clicked in handleGeneralClick.
      if (InMarketLibUtil.checkShowOneMoreStep(requestCode)) {
        InMarketAllowAllDialogUtil.showOneMoreStep(inMarketDialogData, a,
            new InMarketAllowAllDialogUtil.IResponse() {
              @Override
              public void onClickInMarket(AlertDialog alertDialog) {
                alertDialog.dismiss();
                // Dismisses the dialog before leaving for the location settings page.
                MyLocationUtil.gotoLocationPage(a);
              }
            });
      }
    }

    // Runs for every result, whether or not location was permitted or the dialog was shown.
    MyLocationUtil.handleResult(requestCode, permissions, grantResults, a);

  }

  /**
   * Picks an action by generalId from three known ids; any other id does nothing, and a null id
   * fails on equals.
   */
  public void handleGeneralClick(final String generalId, final GeneralTypeCoreData gtcd, final Activity activity) {
    // prepare dynamic dialogs

    final String sJson = gtcd.generalJsonDataStr;
    if (generalId.equals("entry_type_allvideos")) {
      // A video precheck starts only when the entry state says a video is ready; otherwise a limit
      // notice is shown.
      if (gtcd.entryState.equals("video_ready_yes")) {
        // Uses the activity field, not the parameter, for the request and its response.
        precheckVideoRequest.startPrecheck(generalId, this.activity, createPrecheckVideoResponse(this.activity));
      }
      else {
        WarningDialogUtil.showReachedLimitNotice(WarningDialogUtil.DialogType.LIMIT_REACHED_DEFAULT,
            this.activity);
      }
    }
    else if (generalId.equals("entry_type_inmarket")) {
      // Stored before the logic runs so a later onPermissionsResult can use the same dialog data.
      inMarketDialogData = gtcd.inMarketDialogData;
      BonusPageUtil.handleInMarketLogic(inMarketDialogData, activity);
    }
    else if (generalId.equals("entry_type_fyber")) {
      // Defaults to true, so the dialog shows until the user picks never show again.
      boolean showFyberDialog = LibSharedPrefBool.getBooleanFlagDefault1(LibSharedPrefBool.BoolKey.SHOW_FYBER_DIALOG,
          true, activity);

      if (showFyberDialog) {
        FyberDialogUtil.showFyberSDKDialog(gtcd.fyberDialogData, new FyberDialogUtil.IResponse() {
          @Override
          public void onDismiss(boolean neverShowAgain) {
            // The choice is saved before the precheck, and the precheck runs whichever way the
            // dialog was dismissed.
            if (neverShowAgain) {
              LibSharedPrefBool.setBooleanFlag1(LibSharedPrefBool.BoolKey.SHOW_FYBER_DIALOG, false, activity);
            }
            // Both Fyber paths send a null package name with the same entry JSON.
            String pkgName = null;
            PrecheckGeneralClickRequest.startPrecheckGeneralClick(generalId, sJson, pkgName, activity,
                createGeneralClickResponse(gtcd, activity));
          }
        }, activity);
      }
      else {
        String pkgName = null;
        PrecheckGeneralClickRequest.startPrecheckGeneralClick(generalId, sJson, pkgName, activity,
            createGeneralClickResponse(gtcd, activity));
      }
    }
  }


  /**
   * The loader is shown when the request starts and hidden in onFinally; errors go to an error
   * dialog.
   */
  public PrecheckVideoRequest.IRequestResponse createPrecheckVideoResponse(final Activity a) {
    return new PrecheckVideoRequest.IRequestResponse() {
      @Override
      public void onError(ErrorParseUtil.ErrorObject errObj) {
        ErrorDialogUtil.showErrorDialog2(errObj, activity);
      }

      @Override
      public void onFinally() {
        LoaderDialogUtil.hideLoader();
      }

      @Override
      public void onStartService() {
        LoaderDialogUtil.showLoader(a);
      }

      @Override
      public void onSuccess(PrecheckVideoRequest.ResponseInfo responseInfo) {
        // A false allowVideo from the server shows the limit notice; true looks for a ready video
        // on the device.
        boolean allowVideo = responseInfo.allowVideo;
        if (allowVideo) {
          // Read fresh from the DB on each success, so readiness is checked at the moment of
          // showing.
          ArrayList<VideoPriority> entries = DbVideoPriorityEntry.getAllVideoPriorities(activity);
          // A null result means no video is ready, and a toast says there are no videos.
          VideoPriority videoPriority = VideoUtil.findClientVideoIsReady(entries);
          // only check for ready at the time of displaying, always recalc
          if (videoPriority == null) {
            ToastUtil.showToast(LocStringUtil.getLocString(R.string.offer_empty_videos_msg, a), a);
          }
          else {

            // first get the correct video type
            VideoPriority.VideoType videoType = videoPriority.videoTypeEnum;

            // Tries to show a video of the type found, using the stored user info.
            VideoUtil.tryShowSpecificSdkVideo(LibSharedPrefJson.getUserInfo(a), videoType, activity);
            handleVideoType(videoType, activity);
          }
        }
        else {
          WarningDialogUtil.showReachedLimitNotice(WarningDialogUtil.DialogType.LIMIT_REACHED_DEFAULT,
              activity);
        }
      }
    };
  }

  public static void handleVideoType(VideoPriority.VideoType videoType, Activity a) {

  }

  /**
   * Shows and hides the loader around the precheck; on success only the Fyber id does anything
   * more.
   */
  public PrecheckGeneralClickRequest.IRequestResponse createGeneralClickResponse(final GeneralTypeCoreData gtcd, final Activity a) {
    return new PrecheckGeneralClickRequest.IRequestResponse() {
      @Override
      public void onFinally() {
        LoaderDialogUtil.hideLoader();
      }

      @Override
      public void onStartService() {
        LoaderDialogUtil.showLoader(a);
      }

      @Override
      public void onError(ErrorParseUtil.ErrorObject errObj) {
        ErrorDialogUtil.showErrorDialog2(errObj, a);
      }

      @Override
      public void onSuccess(PrecheckGeneralClickRequest.ResponseInfo responseInfo) {
        if (gtcd.generalId.equals("entry_type_fyber")) {
          // The offer wall opens with the advertising id saved in shared prefs.
          String googleAdvId = LibSharedPrefString.getPrefString(LibSharedPrefString.StringKey.CURRENT_GOOGLE_ADVID, a);
          FyberWallUtil.tryShowOfferWall(googleAdvId, a);
        }
      }
    };
  }


  /**
   * A fresh listener per bind ties this adapter and one quiz together.
   */
  public View.OnClickListener createQuizClickListener(QuizData quizData) {
    return new QuizClickListener(this, quizData);
  }

  // called after quiz grade response is successful
  public  void updateQuizDataRemove(QuizData quizData, Activity a) {
    // Removes the quiz from the DB by its string id; the DB returns its position, or a negative
    // value when nothing was removed.
    String holdListId = quizData.quizStrId;
    int pos = DbBonusPage.deleteSingleQuiz(holdListId);

    if (pos >= 0) {
      // update bonuspagedata
      setBonusPageDataList(DbBonusPage.getFilteredBonusPageList(a));

      // Animates removal of the row at that position after the rebuilt list is in place.
      notifyItemRemoved(pos);
    }
  }

  // executed from QuizSubmitListener
  public GradeQuizRequest.IRequestResponse createQuizGradeResponse(final QuizData quizData) {

    // Built for one quiz; the success path removes that quiz from the page.
    final Context context = activity;
    return new GradeQuizRequest.IRequestResponse() {
      @Override
      public void onError(ErrorParseUtil.ErrorObject errObj) {
        ErrorDialogUtil.showErrorDialog2(errObj, activity);
      }

      @Override
      public void onFinally() {
        LoaderDialogUtil.hideLoader();
      }

      @Override
      public void onStartService() {
        LoaderDialogUtil.showLoader(context);
      }

      @Override
      public void onSuccess(GradeQuizRequest.ResponseInfo responseInfo) {
        Activity a = activity;
        // Saves the returned user info before the list changes.
        LibSharedPrefJson.saveUserJsonInfo(responseInfo.userJsonInfo, a);

        // Clears the viewed flag that QuizClickListener set for this quiz.
        LibSharedPrefBool.deleteEntry2(LibSharedPrefBool.BoolKey.PREFIX_QUIZ_STRID_VIEWED, quizData.quizStrId, a);

        // The quiz is removed whether the answer was right or wrong.
        updateQuizDataRemove(quizData, a);
        // A correct answer shows reward notices; a wrong one shows the server's title and message
        // in a plain dialog.
        if (responseInfo.isQuizCorrect) {
          RewardNoticesUtil.handleShowNotice(responseInfo.newRewardList, a, null);
        }
        else {  // show result dialog
          DialogUtil.showGenericAlertDialog1(responseInfo.dialogTitle, responseInfo.dialogMsg, a, null);
        }
      }
    };
  }

  /**
   * Null while the adapter is detached; callers that scroll through it need it attached.
   */
  public RecyclerView getRecyclerView() {
    return recyclerView;
  }

  /**
   * Saves the one RecyclerView this adapter is attached to, for later scroll calls.
   */
  @Override
  public void onAttachedToRecyclerView(@NonNull RecyclerView v) {
    recyclerView = v;
  }

  @Override
  public void onDetachedFromRecyclerView(@NonNull RecyclerView v) {
    recyclerView = null;
  }


  public ArrayList<BonusPageData> getFilteredDataList() {
    return filteredDataList;
  }

  public ArrayList<BonusPageData> getFullDataList() {
    return fullDataList;
  }

  /**
   * Static and only reads reminderData, so it can bind an app-link reminder layout outside this
   * adapter too.
   */
  public static void bindAppLinkReminder(View rootView, AppLinkReminderData reminderData, Activity context) {

    TextView titleTextView = (TextView) ResourceUtil.getViewByString("reminder_item_title", rootView, context);
    titleTextView.setText(reminderData.title);

    TextView descTextView = (TextView) ResourceUtil.getViewByString("reminder_item_desc", rootView, context);
    // A null description hides its view so no empty line is left.
    if (reminderData.desc != null) {
      descTextView.setVisibility(View.VISIBLE);
      descTextView.setText(reminderData.desc);
    }
    else {
      descTextView.setVisibility(View.GONE);
    }

    ImageView img = (ImageView) ResourceUtil.getViewByString("reminder_item_img", rootView, context);
    img.setVisibility(View.VISIBLE);
    // Made visible each bind before the image is loaded from iconUrl.
    ImageUtil.displayImage1(reminderData.iconUrl, img, 0, context);

    TextView cta = (TextView) ResourceUtil.getViewByString("reminder_item_cta", rootView, context);
    cta.setVisibility(View.VISIBLE);
    cta.setText(reminderData.ctaStr);

    // cta uses the active unfilled card style
    cta.setTextColor(ResourceUtil.getColor1(ResourceUtil.getColorIdFromString("card_cta_active_unfilled_text",
        context), context));

    // Recolours the CTA's existing background drawable in place, setting stroke width and colour,
    // then fill.
    Drawable ctaBGDrawable = cta.getBackground();
    int ctaStroke = ResourceUtil.getDimenFromId(R.dimen.stroke1, context);
    int ctaStrokeColor = ResourceUtil.getColor2("card_cta_bg_active_unfilled_stroke", context);
    DrawableUtil.setDrawableStrokeColor(ctaStroke, ctaStrokeColor, ctaBGDrawable);
    int ctaFillColor = ResourceUtil.getColor2("card_cta_bg_active_unfilled", context);
    DrawableUtil.setDrawableColor(ctaFillColor, ctaBGDrawable);
  }

  /**
   * Any exception from opening the link is shown as a toast with its full text instead of being
   * thrown.
   */
  public static void openLinkUrl(String linkUrl, Activity a) {
    // open link, show the error as toast on failure
    try {
      LibUtil.gotoLinkUrl(linkUrl, a);
    } catch (Exception e) {
      ToastUtil.showToast(ExceptionUtil.getFullStringFromException(e), a);
    }
  }

  /**
   * Fills the invite reminder card and highlights the numbers in its title.
   */
  public void bindInviteReminder(View rootView, InviteReminderData inviteReminderData, Context context) {

    TextView titleTextView = (TextView) ResourceUtil.getViewByString("title_id", rootView, context);
    String title = inviteReminderData.title;

    // create span
    SpannableString spannable = new SpannableString(title);
    // Matches runs of digits, each optionally followed by a percent sign.
    Pattern pattern = Pattern.compile("\\d+%?"); // Matches numbers
    Matcher matcher = pattern.matcher(title);
    int color = ResourceUtil.getColor2("invite_reminder_highlight_text", context);
    // Example: the title "Earn 50% on 3 invites" gets spans on "50%" and on "3" only.
    while (matcher.find()) {
      // Each match gets three spans at once: highlight colour, bold, and 1.3 times the text size.
      spannable.setSpan(new ForegroundColorSpan(color), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      spannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      spannable.setSpan(new RelativeSizeSpan(1.3f), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    titleTextView.setText(spannable);

    TextView desc2TextView = (TextView) ResourceUtil.getViewByString("desc_id2", rootView, context);
    // The second description view shows the CTA string.
    desc2TextView.setText(inviteReminderData.ctaStr);
  }

  /**
   * Walks fullDataList and stops the timer loop of each container's first entry, the same entries
   * whose timers setBonusPageDataList hooks up.
   */
  public void clearTimerLoop() {
    // remove from all kpdata objects
    for (int kar = 0; kar < fullDataList.size(); kar++) {
      BonusPageData bonusPageData = (BonusPageData) fullDataList.get(kar);
      if (bonusPageData.mKarmaPlayContainerData != null) {
        bonusPageData.mKarmaPlayContainerData.getFirstEntry().clearTimerLoop();
      }
    }
  }

  /**
   * Replaces the data and rebuilds all KarmaPlay state for it; callers notify the adapter or
   * reload the page afterwards.
   */
  public void setBonusPageDataList(ArrayList<BonusPageData> bonusPageDataList) {
    this.fullDataList = bonusPageDataList;

    ArrayList<KarmaPlayContainerData> karmaPlayContainerDataList = new ArrayList<>();

    for (int kar = 0; kar < fullDataList.size(); kar++) {
      BonusPageData bonusPageData = (BonusPageData) fullDataList.get(kar);
      if (bonusPageData.mKarmaPlayContainerData != null) {
        // The index kar comes back as pos in onUpdateLoop and goes to notifyItemChanged, so it is
        // only right while filteredDataList keeps fullDataList's order.
        bonusPageData.mKarmaPlayContainerData.getFirstEntry().setTimerResponse(kar, createLoopResponse());
        karmaPlayContainerDataList.add(bonusPageData.mKarmaPlayContainerData);
      }
    }

    // Both maps are emptied so that only containers of the new list stay registered.
    pendingInitialLoad.clear();
    karmaPlayAdapters.clear();
    for (int kpList = 0; kpList < karmaPlayContainerDataList.size(); kpList++) {
      KarmaPlayContainerData karmaPlayContainerData = karmaPlayContainerDataList.get(kpList);
      // Each container gets a new horizontal adapter and its own play handler.
      HorizKarmaPlayAdapter kpAdapter = new HorizKarmaPlayAdapter(activity, createPlayhandler());
      // true makes the next multi-entry bind of this container do the full first-time setup.
      pendingInitialLoad.put(karmaPlayContainerData, true);
      karmaPlayAdapters.put(karmaPlayContainerData, kpAdapter);
    }

    // The filtered list is rebuilt from the same input list, after the timers and maps are set up.
    this.filteredDataList = MyArrayUtil.createArrayListCopy(bonusPageDataList);

  }

  /**
   * Timer callback from a KarmaPlay entry: a state change reloads the page with home refresh, a
   * plain tick redraws only that row.
   */
  public KarmaPlayData.ILoopResponse createLoopResponse() {
    return new KarmaPlayData.ILoopResponse() {
      @Override
      public void onUpdateLoop(int pos, boolean recalcState) {
        if (recalcState) {
          reloadBonusPageRefresh();
        }
        else {
          notifyItemChanged(pos);
        }
      }
    };
  }
}

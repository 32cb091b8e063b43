/*
 * Shows a scrolling list of offers and native survey entries, either for one offer tag or, when
 * the tag id is null, for the "additional" offer wall with a search bar and tag chips. Callers
 * fill the static tag id, title and list through startOfferPage before the activity starts, and
 * the nested adapter reads that same static list through getOfferPageList, so activity and adapter
 * share one data source. onCreate builds the views and scroll handlers and does a full refresh;
 * each onResume rebuilds the tag chips from DbOffer, redraws, and closes the screen when the
 * cached list is out of date. Tapping an offer opens a confirm popup, then a precheck request,
 * then a link; tapping a survey entry runs a native precheck and then opens the survey.
 */
package com.belrolio.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LayoutAnimationController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.belrolio.R;
import com.belrolio.core.LibDefines;
import com.belrolio.core.LibResource;
import com.belrolio.handler.ButtonQuickNavScrollHandler;
import com.belrolio.handler.SearchAndGroupTagHandler;
import com.belrolio.http_request.PrecheckNativeSdkClickRequest;
import com.belrolio.http_request.PrecheckOfferClickRequest;
import com.belrolio.localcache.DbHome;
import com.belrolio.localcache.DbOffer;
import com.belrolio.localcache.GlobalVar;
import com.belrolio.localcache.LibSharedPrefJson;
import com.belrolio.localcache.TimeStampVar;
import com.belrolio.model.CPXNativeData;
import com.belrolio.model.CategoryConfig;
import com.belrolio.model.HomeData;
import com.belrolio.model.InBrainNativeData;
import com.belrolio.model.OfferData;
import com.belrolio.model.OfferPageData;
import com.belrolio.model.OfferTagData;
import com.belrolio.model.SearchBarData;
import com.belrolio.model.TapResearchNativeData;
import com.belrolio.model.UserLibInfo;
import com.belrolio.sdk.CPXNativeUtil;
import com.belrolio.sdk.InBrainNativeUtil;
import com.belrolio.sdk.MixpanelUtil;
import com.belrolio.sdk.TapResearchNativeUtil;
import com.belrolio.ui.entry_view_util.CPXEntryViewUtil;
import com.belrolio.ui.entry_view_util.InBrainNativeEntryViewUtil;
import com.belrolio.ui.entry_view_util.OfferEntryViewUtil;
import com.belrolio.ui.entry_view_util.TapResearchNativeEntryViewUtil;
import com.belrolio.ui.other.SearchActivity;
import com.belrolio.util.CrashlyticsLogUtil;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.LayoutAnimUtil;
import com.belrolio.util.LibUtil;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.MyArrayUtil;
import com.belrolio.util.OfferTagUtil;
import com.belrolio.util.RecyclerViewItemSpacingUtil;
import com.belrolio.util.RecyclerViewUtil;
import com.belrolio.util.ResourceUtil;
import com.belrolio.util.ThemeWidgetUtil;
import com.belrolio.util.TimeUtil;
import com.belrolio.util.ToastUtil;
import com.belrolio.util.ViewAnimUtil;
import com.belrolio.utils_dialog.ErrorDialogUtil;
import com.belrolio.utils_dialog.LoaderDialogUtil;
import com.belrolio.utils_dialog.LongPressMenuDialogUtil;
import com.belrolio.utils_dialog.OfferConfirmDialogUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The static fields below outlive any single instance, so a second launch of this screen
 * overwrites the tag id, title and list that an earlier instance is still showing.
 */
public class OfferPageActivity extends AppCompatActivity {

  public static final String LOG_TAG = "OfferPageActivity";

  // Static var for setting via the startOfferPage
  public static ArrayList offerPageList;
  /**
   * A null value selects the additional offer wall (see isAdditionalOfferWall); the same value is
   * also the key for every DbOffer view-more lookup on this screen.
   */
  public static String tagId;
  /**
   * When null, onCreate titles the app bar with the localized general_offers string instead.
   */
  public static String pageTitle;

  // Static var used after start, for holding state
  public static SearchBarData searchBarData;

  // UI elements
  public View searchTagContainer;
  public RecyclerView recyclerView;
  public RelativeLayout emptyLayout;
  public SwipeRefreshLayout swipeRefreshLayout;
  /**
   * Created in onCreate before initRecyclerView is called, because the scroll listener and
   * refreshViewUI both dereference it.
   */
  public OfferAdapter offerAdapter;

  public SearchAndGroupTagHandler searchTagHandler;
  public FloatingActionButton gotoTopButton;
  /**
   * One handler per floating button; the scroll listener feeds both on every scroll event, and the
   * bottom handler's target position is reset in onResumeRefresh.
   */
  public ButtonQuickNavScrollHandler gotoTopScrollHandler;
  public FloatingActionButton gotoBottomButton;
  public ButtonQuickNavScrollHandler gotoBottomScrollHandler;

  /**
   * Same as the four-argument form with a null title, which makes onCreate fall back to the
   * default localized title.
   */
  public static void startOfferPage(String tagId, ArrayList<OfferPageData> OfferPageDataList, Context context) {
      startOfferPage(tagId, OfferPageDataList, null, context);
  }

  /**
   * The statics must be written before startActivity, because onCreate and the adapter read them
   * instead of reading intent extras. The list is also stored in DbOffer under the tag id so that
   * refreshViewUI, removeOffer and startFiltering can read it back later.
   */
  public static void startOfferPage(String tagId, ArrayList<OfferPageData> OfferPageDataList, String pageTitle, Context context) {
      OfferPageActivity.tagId = tagId;
      OfferPageActivity.offerPageList = OfferPageDataList;
      OfferPageActivity.pageTitle = pageTitle;

      DbOffer.setViewMoreOfferList(tagId, OfferPageDataList);

      Intent intent = new Intent(context, OfferPageActivity.class);
      context.startActivity(intent);
  }

  /**
   * Forwards to showNativeSurvey; used by the adapter's survey click handlers once their precheck
   * succeeds.
   */
  public static void startNativeSurvey(InBrainNativeData inBrainNativeData, CPXNativeData cpxNativeData,
                                       TapResearchNativeData tapResearchNativeData, Activity activity) {
      showNativeSurvey(inBrainNativeData, cpxNativeData, tapResearchNativeData, activity);
  }

  /**
   * Alias of isAdditionalOfferWall, called from the adapter to choose the click source and tag id.
   */
  public static boolean isAdditionalOfferPage() {
      return isAdditionalOfferWall();
  }

  public static String getTagId() {
      return tagId;
  }

  /**
   * Static accessors such as this one let the anonymous listeners and the nested adapter reach
   * instance fields through an explicit instance.
   */
  public static FloatingActionButton getGotoBottomButton(OfferPageActivity _this) {
      return _this.gotoBottomButton;
  }

  public static ButtonQuickNavScrollHandler getGotoBottomScrollHandler(OfferPageActivity _this) {
      return _this.gotoBottomScrollHandler;
  }

  public static OfferAdapter getOfferAdapter(OfferPageActivity _this) {
      return _this.offerAdapter;
  }

  /**
   * The action flag is passed on as doFullRefresh: true skips the data check and always shows the
   * list.
   */
  public static void refreshOfferPage(OfferPageActivity _this, boolean action, boolean doEnableLayoutAnim, boolean clearTagGroup) {
      _this.refreshViewUI(action, doEnableLayoutAnim, clearTagGroup);
  }

  public static String getLogTag() {
      return LOG_TAG;
  }

  public static ArrayList getOfferPageList() {
      return offerPageList;
  }

  /**
   * Replaces the list the adapter reads from and returns the same reference; startFiltering uses
   * it to swap in a filtered list.
   */
  public static ArrayList setOfferPageList(ArrayList offerPageDataList) {
      offerPageList = offerPageDataList;
      return offerPageDataList;
  }

  /**
   * A null tag id is the only thing that marks the additional offer wall; a non-null id, even an
   * empty string, marks a tagged page.
   */
  public static boolean isAdditionalOfferWall() {
      return tagId == null;
  }

  /**
   * Shows at most one survey, checked in the order InBrain, CPX, TapResearch; if all three
   * arguments are null nothing happens.
   */
  public static void showNativeSurvey(InBrainNativeData inBrainNativeData, CPXNativeData cpxNativeData,
                                       TapResearchNativeData tapResearchNativeData, Activity activity) {
      if(inBrainNativeData != null){
          InBrainNativeUtil.showSurvey(inBrainNativeData, activity);
      }
      else if(cpxNativeData != null){
          CPXNativeUtil.showSurvey(cpxNativeData, activity);
      }
      else if(tapResearchNativeData != null){
          TapResearchNativeUtil.showSurvey(tapResearchNativeData, activity);
      }
  }

  /**
   * The app bar's back action just finishes this activity.
   */
  private static void initAppBar(String title, AppCompatActivity activity) {
    AppBarLayout appBarLayout = activity.findViewById(R.id.appbar_default);
    ThemeWidgetUtil.initAppBarDefault(appBarLayout, title,
        new ThemeWidgetUtil.IAppBarResponse() {
          @Override
          public void onAppBarResponse() {
            activity.finish();
          }
        }, activity);
  }

  /**
   * Called by the adapter when a removal leaves both lists empty; it redraws without a full
   * refresh, with layout animation, and clears the chips, so refreshViewUI re-checks DbOffer and
   * can switch to the empty layout.
   */
  public final OfferAdapter.IAdapterResponse createAdapterResponse() {
      return new OfferAdapter.IAdapterResponse() {
          @Override
          public void notifyEmptyHasOccured() {
              refreshOfferPage(OfferPageActivity.this, false, true, true);
          }
      };
  }

  /**
   * On scroll-state changes the adapter is told first, so a drag turns off item animation before
   * the buttons react; both quick-nav handlers get each event with their own button.
   */
  public final RecyclerView.OnScrollListener createScrollListener(Context context) {
      return new RecyclerView.OnScrollListener() {
          @Override
          public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
              getGotoTopScrollHandler(OfferPageActivity.this).onScrolled(recyclerView, getGotoTopButton(OfferPageActivity.this), dx, dy);
              getGotoBottomScrollHandler(OfferPageActivity.this).onScrolled(recyclerView, getGotoBottomButton(OfferPageActivity.this), dx, dy);
          }

          @Override
          public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
              getOfferAdapter(OfferPageActivity.this).adapterOnScrollStateChanged(newState);

              getGotoTopScrollHandler(OfferPageActivity.this).onScrollStateChanged(recyclerView, getGotoTopButton(OfferPageActivity.this), newState);
              getGotoBottomScrollHandler(OfferPageActivity.this).onScrollStateChanged(recyclerView, getGotoBottomButton(OfferPageActivity.this), newState);
          }
      };
  }

  public static FloatingActionButton getGotoTopButton(OfferPageActivity _this) {
      return _this.gotoTopButton;
  }

  public static ButtonQuickNavScrollHandler getGotoTopScrollHandler(OfferPageActivity _this) {
      return _this.gotoTopScrollHandler;
  }

  /**
   * The search click is always tracked with the ADDITIONAL wall type before SearchActivity is
   * started, whichever kind of page this is.
   */
  private void openSearchPage() {
    UserLibInfo userLibInfo = LibSharedPrefJson.getUserInfo(OfferPageActivity.this);
    MixpanelUtil.MxWallType mxWallType = MixpanelUtil.MxWallType.ADDITIONAL;
    MixpanelUtil.trackSearchClick(mxWallType, userLibInfo, this);

    SearchActivity.startFragSearch(OfferPageActivity.this);
  }

  /**
   * doFullRefresh true only shows the list and notifies the adapter, with no data check; false
   * reads the DbOffer list for the tag and chooses between the list and the empty layout.
   * lYclearTagGroup only has an effect on the additional wall, where existing chips are removed
   * before handleChipGroup adds them again.
   */
  public final void refreshViewUI(boolean doFullRefresh, boolean doEnableLayoutAnim, boolean lYclearTagGroup){
      if(OfferPageActivity.this.isAdditionalOfferWall() && lYclearTagGroup){
          ChipGroup mainChipGroup = searchTagContainer.findViewById(R.id.offer_tag_group_id);
          mainChipGroup.removeAllViews();
      }

      //Get the new data from DB
      ArrayList<OfferPageData> offerPageDataListServer = DbOffer.getViewMoreOfferList(tagId);
      // Assign offer page list from DB in case it is still null
      if(offerPageList == null && offerPageDataListServer != null){
          // Fills the shared list only when it is still null, so a list already filtered or
          // shortened by removals is not replaced by the stored one.
          offerPageList = MyArrayUtil.createArrayListCopy(offerPageDataListServer);
      }

      //SearchAndTag Chip Group should show/update

        try{
            // The chip setup sits in a try block so that a failure there is logged and the list
            // and empty-layout update below still runs.
            if(OfferPageActivity.this.isAdditionalOfferWall()){
                //Implement searchbar & chip group
                SearchAndGroupTagHandler.ISearchAndTagResponse iSearchAndTagResponse
                        = new SearchAndGroupTagHandler.ISearchAndTagResponse() {
                    @Override
                    public void onFilterWithTag(boolean isAdd, String searchTagId, String searchTagText) {
                        // Only the tag id is passed on; startFiltering rebuilds the adapter list
                        // from DbOffer each time, so filters do not stack.
                        getOfferAdapter(OfferPageActivity.this).startFiltering(searchTagId);
                    }
                };

                searchTagHandler.handleChipGroup(OfferPageActivity.this.searchTagContainer, searchBarData,
                        OfferPageActivity.this, iSearchAndTagResponse);
            }
        }
        catch (Exception e){
            Log.e(LOG_TAG, "Exception in handleChipGroup: " + e.getMessage(), e);
        }


      // Full refresh path, used by onCreate: the list becomes visible even if it is empty or null.
      if(doFullRefresh){
          recyclerView.setVisibility(View.VISIBLE);
          emptyLayout.setVisibility(View.GONE);
          offerAdapter.notifyDataSetChanged();
      }
      else {
          // For example, a stored list of 3 entries shows the list, while a stored list of 0
          // entries or a null list shows the empty layout.
          boolean hasValidData = (offerPageDataListServer != null && offerPageDataListServer.size() > 0);
          if(hasValidData){
              recyclerView.setVisibility(View.VISIBLE);
              emptyLayout.setVisibility(View.GONE);
              // The layout animation and the adapter's per-item animation are turned on together;
              // the adapter flag is later cleared by a drag or by disableAnimationOnLayout.
              if(doEnableLayoutAnim){
                  recyclerView.startLayoutAnimation();
                  offerAdapter.setEnableAnimation(true);
              }else {
                  offerAdapter.setEnableAnimation(false);
              }

              offerAdapter.notifyDataSetChanged();
          }
          else {
              // Only a null stored list is logged in detail; an empty but non-null list goes
              // straight to the empty layout without a log entry.
              if (offerPageDataListServer == null) {
                  // OfferPageDataList null: log the state and show the empty layout
                  String sTagId = OfferPageActivity.this.tagId != null ? OfferPageActivity.this.tagId : "null";
                  String sPageTitle = OfferPageActivity.this.pageTitle != null ? OfferPageActivity.this.pageTitle : "null";
                  // -1 stands for a null shared list, so the log can tell it apart from a list
                  // with 0 entries.
                  int sCurrentDataListSize = OfferPageActivity.this.offerPageList != null ? OfferPageActivity.this.offerPageList.size() : -1;
                  boolean hasServerOfferList = false;
                  boolean hasCategoryConfigList = false;
                  // The DbHome reads only feed the log line, so any exception is swallowed to keep
                  // logging from ending the refresh.
                  try {
                      ArrayList<HomeData> serverOfferList = DbHome.getServerOfferList();
                      hasServerOfferList = serverOfferList != null && !serverOfferList.isEmpty();
                      ArrayList<CategoryConfig> categoryConfigList = DbHome.getCategoryConfigList();
                      hasCategoryConfigList = categoryConfigList != null && !categoryConfigList.isEmpty();
                  } catch (Exception e) {
                      // Ignore - just for logging
                  }

                  // Adds user details from CrashlyticsLogUtil to the error log so the state can be
                  // matched to a user.
                  String sUserInfo = CrashlyticsLogUtil.getUserInfoForLogging(this);
                  Log.e(LOG_TAG, "EDGE_CASE_FIX_OFFER_PAGE: OfferPageDataList null in refreshViewUI"
                          + " | File: OfferPageActivity.java"
                          + " | Method: refreshViewUI"
                          + " | sTagId: " + sTagId
                          + " | sPageTitle: " + sPageTitle
                          + " | sCurrentDataListSize: " + sCurrentDataListSize
                          + " | hasServerOfferList: " + hasServerOfferList
                          + " | hasCategoryConfigList: " + hasCategoryConfigList
                          + " | isAdditionalOfferWall: " + isAdditionalOfferWall()
                          + " | " + sUserInfo
                          + " | Impact: Showing empty state instead of crash"
                          + " | Device: " + Build.MODEL
                          + " API:" + Build.VERSION.SDK_INT);

                  // With no data there is nothing to search or filter, so the search and chip
                  // container is hidden on the additional wall.
                  if(OfferPageActivity.this.isAdditionalOfferWall() && searchTagContainer != null) {
                      searchTagContainer.setVisibility(View.GONE);
                  }
              }
              recyclerView.setVisibility(View.GONE);
              emptyLayout.setVisibility(View.VISIBLE);
          }
      }
  }

  /**
   * A forced reload counts as stale without asking DbOffer. The tag list is rebuilt from the
   * current offers before the redraw, so chips match what is stored; a stale state resets the HOME
   * timestamp and closes this screen after the redraw.
   */
  public final void onResumeRefresh(boolean isForceReload, boolean refreshUI, Activity activity){
      boolean isServerStale = isForceReload || DbOffer.checkViewMoreOfferListOutdated(tagId);

      ArrayList<OfferPageData> offerPageListData = DbOffer.getViewMoreOfferList(tagId);

      // Only the additional wall has chips; determineOfferTagList2 derives them from the offers
      // now stored and all known tags.
      if(isAdditionalOfferWall()){
          ArrayList<OfferTagData> offerTagAll = DbOffer.getAllOfferTagList();
          ArrayList<OfferTagData> offerTagList = OfferTagUtil.determineOfferTagList2(offerPageListData, offerTagAll);
          // searchBarData is static and kept across launches, so it is created only once and then
          // just gets a new tag list.
          if(searchBarData == null) searchBarData = new SearchBarData();
          searchBarData.setOfferTagList(offerTagList);
      }

      // The go-to-bottom target is the last index, for example 9 for 10 entries; an empty list
      // gives -1, and a null list leaves the old target in place.
      if(offerPageListData != null) setClickGoToBottomPos(offerPageListData.size()-1);

      // A normal resume does a partial refresh with no layout animation and keeps the current
      // chips.
      if(!isForceReload){
          boolean doLayoutAnim = false;
          refreshOfferPage(OfferPageActivity.this, false, doLayoutAnim, false);
      }

      // resetTimeStampVar is called before finish, with the same HOME key as the timestamp it
      // resets.
      if(isServerStale){
          TimeStampVar.resetTimeStampVar(TimeStampVar.TimeStamp.HOME);
          finish();
      }
  }

  /**
   * Every view is looked up by resource name through ResourceUtil; the order matters because the
   * adapter and scroll handlers must exist before the first refreshViewUI at the end.
   */
  @Override
  public void onCreate(Bundle savedInstanceState){
    super.onCreate(savedInstanceState);
    // The layout id is resolved by name at run time, so the layout's name must stay
    // "offer_activity".
    setContentView(ResourceUtil.getLayoutIdFromString("offer_activity", this));

    View rootView = findViewById(android.R.id.content);
    ThemeWidgetUtil.initStatusBarColor(this);

    // Init app bar
    String pageTitleRef;
    // A title passed to startOfferPage wins; otherwise the localized general offers string is
    // used.
    if (!(pageTitle == null)){
      pageTitleRef = pageTitle;
    }
    else{pageTitleRef = LocStringUtil.getLocString(R.string.general_offers, this);}
    initAppBar(pageTitleRef, this);

    //Init searchChipGroup
    searchTagContainer = ResourceUtil.getViewByString("search_and_tag_container_view_id", rootView, this);
    // The search bar and chips appear only on the additional wall, matching the chip handling in
    // refreshViewUI.
    if(isAdditionalOfferWall()){
      searchTagContainer.setVisibility(View.VISIBLE);
    }
    else {
      searchTagContainer.setVisibility(View.GONE);
    }

    //Init recyclerView
    recyclerView = (RecyclerView) ResourceUtil.getViewByString("generic_recycler", rootView, this);
    // The adapter gets this activity's callback so that emptying the list through removeOffer
    // triggers a redraw here.
    offerAdapter = new OfferAdapter(this, createAdapterResponse());

    LayoutAnimationController layoutAnimController = LayoutAnimUtil.createRecyclerAnimationController(this);
    RecyclerViewUtil.initRecyclerView(recyclerView, offerAdapter, layoutAnimController,
        OfferPageActivity.this, createScrollListener(OfferPageActivity.this), null);
    // Two decorations: one spacing between items, and 16dp of padding above the first item and
    // below the last.
    int verticalDecorSpacing = getResources().getDimensionPixelSize(R.dimen.recycle_view_vertical_spacing);
    recyclerView.addItemDecoration(new RecyclerViewItemSpacingUtil.VerticalListItemSpacingDecoration(verticalDecorSpacing));
    int topBottomSpace = getResources().getDimensionPixelSize(R.dimen.spacing_16dp);
    recyclerView.addItemDecoration(new RecyclerViewItemSpacingUtil.TopBottomSpacingDecoration(topBottomSpace, topBottomSpace));

    //Init emptyLayout
    emptyLayout = (RelativeLayout) ResourceUtil.getViewByString("generic_emptylayout", rootView, this);
    emptyLayout.setVisibility(View.GONE);
    // The empty message is formatted with the support email as its single argument.
    String emptyTitle = LocStringUtil.getLocString(R.string.offer_empty_aggwall_title, this);
    TextView tvEmptyTitle = (TextView) ResourceUtil.getViewByString("generic_empty_title", emptyLayout, this);
    tvEmptyTitle.setText(emptyTitle);
    String emptyMsg = LocStringUtil.getLocStringArgs(R.string.offer_empty_aggwall_msg, this, new Object[]{LibResource.getSupportEmail(this)});
    TextView tvEmptyMsg = (TextView) ResourceUtil.getViewByString("generic_empty_msg", emptyLayout, this);
    tvEmptyMsg.setText(emptyMsg);

    swipeRefreshLayout = (SwipeRefreshLayout) ResourceUtil.getViewByString("generic_swipe_refresh", rootView, this);
    // Pull-to-refresh is turned off on this screen; updates come from onResume instead.
    swipeRefreshLayout.setEnabled(false);

    gotoTopButton = (FloatingActionButton) ResourceUtil.getViewByString("goto_top_btn_id", rootView, this);
    gotoTopScrollHandler = new ButtonQuickNavScrollHandler();
    // The same RecyclerView drives both buttons; only the NavType differs.
    gotoTopScrollHandler.initHandler(ButtonQuickNavScrollHandler.NavType.GOTO_TOP, recyclerView, gotoTopButton);

    gotoBottomButton = (FloatingActionButton) ResourceUtil.getViewByString("goto_bottom_btn_id", rootView, this);
    gotoBottomScrollHandler = new ButtonQuickNavScrollHandler();
    gotoBottomScrollHandler.initHandler(ButtonQuickNavScrollHandler.NavType.GOTO_BOTTOM, recyclerView, gotoBottomButton);

    searchTagHandler = new SearchAndGroupTagHandler();

    // Clears any tag chip picked earlier, because showOfferSelectPopup sends this global tag id
    // with clicks on the additional wall.
    GlobalVar.sSelectedOfferTagId = null;

    // onResume runs after this, so the first display gets this full refresh followed by a partial
    // one.
    refreshViewUI(true, false, false);
  }

  /**
   * The menu is inflated by resource name "offer_nav"; returning true makes it show.
   */
  @Override
  public boolean onCreateOptionsMenu(@NonNull Menu menu){
      super.onCreateOptionsMenu(menu);

      int offerNavMenuId = ResourceUtil.getMenuIdFromString("offer_nav", this);
      MenuInflater menuInflater = getMenuInflater();
      menuInflater.inflate(offerNavMenuId, menu);
      return true;
  }

    /**
     * The search item's id is looked up by name; haptic feedback is played only when its view can
     * be found, and the search page opens either way.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int searchMenuId = ResourceUtil.getViewIdFromString("action_search", this);
        if (item.getItemId() == searchMenuId) {
            View menuButton = findViewById(item.getItemId());
            if (menuButton != null) {
                menuButton.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);

            }
            openSearchPage();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

  /**
   * Each resume, including the first after onCreate, re-reads DbOffer without forcing a reload.
   */
  @Override
  public void onResume(){
      super.onResume();

      onResumeRefresh(false, false, this);
  }

  /**
   * Sets where the go-to-bottom button scrolls to; onResumeRefresh passes the last index of the
   * stored list.
   */
  public void setClickGoToBottomPos(int position){
      gotoBottomScrollHandler.setClickGoToPos(position);
  }

  /**
   *      OfferAdapter
   */

  public static class OfferAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

      /**
       * The view type of each constant is its ordinal, so OFFER is 0 through TAPRESEARCH_NATIVE at
       * 3; reordering the constants renumbers the types, and the -1 that getItemViewType returns
       * for unknown rows matches none of them.
       */
      public enum ItemType{
          OFFER,
          CPX_NATIVE,
          INBRAIN_NATIVE,
          TAPRESEARCH_NATIVE,
          ;

          public static ItemType[] getAllTypes(){
              return ItemType.values();
          }

          public int getViewType(){
              return ordinal();
          }
      }

      /**
       * Set in onAttachedToRecyclerView and cleared on detach; startFiltering and
       * disableAnimationOnLayout need it attached.
       */
      public RecyclerView recyclerView;
      public Activity activity;
      public IAdapterResponse adapterResponse;

      /**
       * While true, onBindViewHolder plays an entry animation on offer rows; it is set by
       * startFiltering and refreshViewUI and cleared by a drag or after the next layout.
       */
      public boolean enableAnimation;

      /**
       * Lets the adapter ask its host to redraw once the last entry has been removed.
       */
      public interface IAdapterResponse {
          void notifyEmptyHasOccured();
      }

      public OfferAdapter(@NonNull Activity activity, IAdapterResponse adapterResponse) {
          this.activity = activity;
          this.adapterResponse = adapterResponse;
          enableAnimation = false;
      }

      /**
       * Each item type inflates its own layout by name but all share the plain OfferViewHolder;
       * any other view type, such as the -1 from a row with no data, throws.
       */
      @Override
      public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType){
          LayoutInflater inflater = LayoutInflater.from(parent.getContext());
          View view;
          Context context = parent.getContext();

          if(isViewType(viewType, ItemType.OFFER)) {
              view = inflater.inflate(ResourceUtil.getLayoutIdFromString("offer_item", context), parent, false);
              return new OfferViewHolder(view);
          }
          else if (isViewType(viewType, ItemType.CPX_NATIVE)) {
              view = inflater.inflate(ResourceUtil.getLayoutIdFromString("survey_item_cpx", context), parent, false);
              return new OfferViewHolder(view);
          }
          else if (isViewType(viewType, ItemType.INBRAIN_NATIVE)) {
              view = inflater.inflate(ResourceUtil.getLayoutIdFromString("survey_item_inbrain", context), parent, false);
              return new OfferViewHolder(view);
          }
          else if (isViewType(viewType, ItemType.TAPRESEARCH_NATIVE)) {
              view = inflater.inflate(ResourceUtil.getLayoutIdFromString("survey_item_tapresearch", context), parent, false);
              return new OfferViewHolder(view);
          }
          else {
              String errString = "error_unhandled_view_type " + viewType;
              Log.e(OfferPageActivity.getLogTag(), errString);
              throw new RuntimeException(errString);
          }
      }

      /**
       * Starting a drag stops item animation so rows scrolled into view by the user appear without
       * it; other states leave the flag unchanged.
       */
      public void adapterOnScrollStateChanged(int newState){
          switch (newState){
              case RecyclerView.SCROLL_STATE_DRAGGING:{
                  this.enableAnimation = false;
                  break;
              }
              default:{
                  //Ignore
              }
          }
      }

      public final boolean isViewType(int viewType, ItemType itemType){
          return viewType == itemType.getViewType();
      }

      /**
       * Plain holder; the entry view utilities fill its itemView directly.
       */
      public class OfferViewHolder extends RecyclerView.ViewHolder {
          public final View itemView;

          public OfferViewHolder(View itemView){
              super(itemView);
              this.itemView = itemView;
          }
      }

      /**
       * Reads the shared static list on every call, so replacing it with setOfferPageList changes
       * the count at once; a null list counts as 0.
       */
      @Override
      public int getItemCount() {
          if(getOfferPageList() == null)
              return 0;
          else
              return getOfferPageList().size();
      }

      /**
       * The first non-null data field decides the type, in the order offer, CPX, InBrain,
       * TapResearch; an out-of-range position or an entry with no data gives -1.
       */
      @Override
      public int getItemViewType(int position) {
          if(getOfferPageList() == null)
              return -1;
          if(position < 0 || position >= getOfferPageList().size())
              return -1;

          OfferPageData offerPageData = (OfferPageData) getOfferPageList().get(position);

          if (offerPageData.mOfferData != null) {
              return ItemType.OFFER.getViewType();
          }
          else if (offerPageData.mCPXNativeData != null) {
              return ItemType.CPX_NATIVE.getViewType();
          }
          else if (offerPageData.mInBrainNativeData != null) {
              return ItemType.INBRAIN_NATIVE.getViewType();
          }
          else if (offerPageData.mTapResearchData != null) {
              return ItemType.TAPRESEARCH_NATIVE.getViewType();
          }
          else{
              return -1;
          }
      }

      /**
       * Binds from the shared list and does nothing for a null list or out-of-range position. Each
       * branch wires a click handler that uses the activity captured when the adapter was created.
       */
      @Override
      public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position){
          if(getOfferPageList() == null)
              return;
          if(position < 0 || position >= getOfferPageList().size())
              return;

          OfferPageData offerPageData = (OfferPageData) getOfferPageList().get(position);

          final Activity clickActivity = activity;
          // The type is taken from the holder, which was created for this position's type, instead
          // of recomputing it from the data.
          final int type = holder.getItemViewType();

          if(isViewType(type, ItemType.OFFER)) {
              final OfferData offerData = offerPageData.mOfferData;
              OfferViewHolder offerViewHolder = (OfferViewHolder) holder;
              OfferEntryViewUtil.initOfferView(offerViewHolder.itemView,offerData, activity, false);

              // A short tap opens the confirm popup; a long press opens the share and remove menu
              // below.
              LibUtil.enableButton(offerViewHolder.itemView, new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      showOfferSelectPopup(offerData, clickActivity);
                  }
              });
              offerViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                  @Override
                  public boolean onLongClick(View view) {
                      LongPressMenuDialogUtil.IResponse iResponse = new LongPressMenuDialogUtil.IResponse() {
                          @Override
                          public void onClick(LongPressMenuDialogUtil.MenuChoiceData menuChoiceData) {
                              // The menu entry ids are compared as fixed strings and must match
                              // those set by LongPressMenuDialogUtil; other ids do nothing.
                              if(menuChoiceData.entryId.equals("shared_id")){
                                  OfferConfirmDialogUtil.handleShare(offerData, null, clickActivity);
                              }
                              else if(menuChoiceData.entryId.equals("remove_offer_id")){
                                  OfferConfirmDialogUtil.IRemoveResponse iRemoveResponse = new OfferConfirmDialogUtil.IRemoveResponse() {
                                      @Override
                                      public void onSuccessRemove() {
                                          // removeOffer runs only after the remove dialog reports
                                          // success.
                                          removeOffer(offerData, clickActivity);
                                      }
                                  };
                                  OfferConfirmDialogUtil.handleOfferRemove(offerData, null, clickActivity, iRemoveResponse);
                              }
                          }
                      };

                      LongPressMenuDialogUtil.showMenuOffer(clickActivity, iResponse);
                      return true;
                  }
              });


              // Only offer rows animate; survey rows never check the flag.
              if(enableAnimation){
                  ViewAnimUtil.tryPlayRecyclerViewAnim(offerViewHolder.itemView, position, -1, recyclerView);
              }
          }
          else if(isViewType(type, ItemType.CPX_NATIVE)){
              final CPXNativeData cpxData = offerPageData.mCPXNativeData;
              OfferViewHolder offerViewHolder = (OfferViewHolder) holder;
              CPXEntryViewUtil.initCPXViewClient(offerViewHolder.itemView,cpxData, null, activity);

              LibUtil.enableButton(offerViewHolder.itemView, new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      // A new request per tap; the loader is shown when the service starts, hidden
                      // in onFinally, and the survey opens only on success, otherwise an error
                      // dialog is shown.
                      PrecheckNativeSdkClickRequest precheckNativeSdkClickRequest = new PrecheckNativeSdkClickRequest();
                      precheckNativeSdkClickRequest.startPrecheckNative(cpxData.nativeReqData, clickActivity, new PrecheckNativeSdkClickRequest.IRequestResponse() {
                          @Override
                          public void onStartService() {
                              LoaderDialogUtil.showLoader(clickActivity);
                          }

                          @Override
                          public void onFinally() {
                              LoaderDialogUtil.hideLoader();
                          }

                          @Override
                          public void onSuccess(PrecheckNativeSdkClickRequest.ResponseInfo responseInfo) {
                              startNativeSurvey(null, cpxData, null, clickActivity);
                          }

                          @Override
                          public void onError(ErrorParseUtil.ErrorObject errorObject) {
                              ErrorDialogUtil.showErrorDialog2(errorObject, clickActivity);
                          }
                      });
                  }
              });
          }
          else if(isViewType(type, ItemType.INBRAIN_NATIVE)){
              // Same precheck flow as the CPX branch, passing only the InBrain data to
              // startNativeSurvey.
              final InBrainNativeData inBrainNativeData = offerPageData.mInBrainNativeData;
              OfferViewHolder offerViewHolder = (OfferViewHolder) holder;
              InBrainNativeEntryViewUtil.initInBrainView(offerViewHolder.itemView,inBrainNativeData, null, activity);

              LibUtil.enableButton(offerViewHolder.itemView, new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      PrecheckNativeSdkClickRequest precheckNativeSdkClickRequest = new PrecheckNativeSdkClickRequest();
                      precheckNativeSdkClickRequest.startPrecheckNative(inBrainNativeData.nativeReqData, clickActivity, new PrecheckNativeSdkClickRequest.IRequestResponse() {
                          @Override
                          public void onStartService() {
                              LoaderDialogUtil.showLoader(clickActivity);
                          }

                          @Override
                          public void onFinally() {
                              LoaderDialogUtil.hideLoader();
                          }

                          @Override
                          public void onSuccess(PrecheckNativeSdkClickRequest.ResponseInfo responseInfo) {
                              startNativeSurvey(inBrainNativeData, null, null, clickActivity);
                          }

                          @Override
                          public void onError(ErrorParseUtil.ErrorObject errorObject) {
                              ErrorDialogUtil.showErrorDialog2(errorObject, clickActivity);
                          }
                      });
                  }
              });
          }
          else if(isViewType(type, ItemType.TAPRESEARCH_NATIVE)){
              // Same precheck flow as the CPX branch, passing only the TapResearch data to
              // startNativeSurvey.
              final TapResearchNativeData tapResearchNativeData = offerPageData.mTapResearchData;
              OfferViewHolder offerViewHolder = (OfferViewHolder) holder;
              TapResearchNativeEntryViewUtil.initTapResearchViewClient(offerViewHolder.itemView,tapResearchNativeData, null, activity);

              LibUtil.enableButton(offerViewHolder.itemView, new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      PrecheckNativeSdkClickRequest precheckNativeSdkClickRequest = new PrecheckNativeSdkClickRequest();
                      precheckNativeSdkClickRequest.startPrecheckNative(tapResearchNativeData.nativeReqData, clickActivity, new PrecheckNativeSdkClickRequest.IRequestResponse() {
                          @Override
                          public void onStartService() {
                              LoaderDialogUtil.showLoader(clickActivity);
                          }

                          @Override
                          public void onFinally() {
                              LoaderDialogUtil.hideLoader();
                          }

                          @Override
                          public void onSuccess(PrecheckNativeSdkClickRequest.ResponseInfo responseInfo) {
                              startNativeSurvey(null, null, tapResearchNativeData, clickActivity);
                          }

                          @Override
                          public void onError(ErrorParseUtil.ErrorObject errorObject) {
                              ErrorDialogUtil.showErrorDialog2(errorObject, clickActivity);
                          }
                      });
                  }
              });
          }
      }

      // Turns the item animation off again once the next layout pass is done
      private void disableAnimationOnLayout(){
          // The listener removes itself on its first call, so animation stays on for exactly one
          // layout pass, the one caused by the change in startFiltering.
          final View view = recyclerView;
          view.getViewTreeObserver().addOnGlobalLayoutListener(
                  new ViewTreeObserver.OnGlobalLayoutListener() {
                      @Override
                      public void onGlobalLayout() {
                          view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                          OfferAdapter.this.setEnableAnimation(false);
                      }
                  });
      }

      /**
       * Builds the precheck callback: a loader for the request's duration, then the tracking link
       * from the server response if present, else the offer's own link. The error branch casts the
       * context to Activity, so callers must pass an Activity.
       */
      private static PrecheckOfferClickRequest.IRequestResponse createPrecheckOfferResponse(OfferData offerData, Context context){
          PrecheckOfferClickRequest.IRequestResponse iRequestResponse = new PrecheckOfferClickRequest.IRequestResponse() {
              @Override
              public void onStartService() {
                  LoaderDialogUtil.showLoader(context);
              }

              @Override
              public void onFinally() {
                  LoaderDialogUtil.hideLoader();
              }

              @Override
              public void onSuccess(PrecheckOfferClickRequest.ResponseInfo responseInfo) {
                  if(responseInfo.trackingLink != null){
                      LibUtil.gotoLinkUrl(responseInfo.trackingLink, context);
                  }
                  else {
                      LibUtil.gotoLinkUrl(offerData.trackingLink, context);
                  }

              }

              @Override
              public void onError(ErrorParseUtil.ErrorObject errorObject) {
                  ErrorDialogUtil.showErrorDialog2(errorObject, (Activity) context);
              }
          };
          return iRequestResponse;
      }

      /**
       * The confirm popup has two outcomes: confirming starts the offer precheck, and a successful
       * remove deletes the offer from both lists.
       */
      public final void showOfferSelectPopup(OfferData offerData, Activity activity) {
          Context responseContext = activity;

          OfferConfirmDialogUtil.IOfferResponse listener = new OfferConfirmDialogUtil.IOfferResponse() {
              @Override
              public void onClick() {
                  LibDefines.ClickSource clickSource;
                  String tagId;
                  // On the additional wall the tag sent is the globally selected chip id, which is
                  // null until a chip is picked; on a tagged page it is the page's tag id.
                  if (isAdditionalOfferPage()) {
                      clickSource = LibDefines.ClickSource.ADDITIONAL_OFFER_PAGE;
                      tagId = GlobalVar.sSelectedOfferTagId;
                  } else {
                      clickSource = LibDefines.ClickSource.TAGGED_OFFER_PAGE;
                      tagId = getTagId();
                  }

                  // The precheck and its callback both use the adapter's own activity, not the
                  // activity passed to this method.
                  PrecheckOfferClickRequest.startPrecheckOffer(offerData, tagId, clickSource,
                      getActivity(OfferAdapter.this),
                          precheckOfferResponse(offerData, getActivity(OfferAdapter.this)));
              }
          };

          OfferConfirmDialogUtil.IRemoveResponse iRemoveResponse = new OfferConfirmDialogUtil.IRemoveResponse() {
            @Override
            public void onSuccessRemove() {
              removeOffer(offerData, responseContext);
            }
          };

          OfferConfirmDialogUtil.showOfferSelectPopup(offerData, activity, true, listener, iRemoveResponse);
      }

      /**
       * Tracks the removal with the current UTC time, then removes the offer from the stored
       * DbOffer list and from the adapter's list, each found by object identity. Nothing is
       * removed unless the offer is found in both; the success toast is shown in every case.
       */
      public final void removeOffer(@NonNull OfferData offerData, Context context){
          MixpanelUtil.trackRemoveOffer(LibSharedPrefJson.getUserInfo(context), offerData, TimeUtil.returnDateStringUTC(new Date()), context);

          ArrayList<OfferPageData> viewMoreOfferPageData = DbOffer.getViewMoreOfferList(getTagId());
          int viewMoreIndex = indexOfOffer(offerData, viewMoreOfferPageData);
          int adapterIndex = indexOfOffer(offerData, getOfferPageList());
          if (viewMoreIndex >= 0 && adapterIndex >= 0) {
            viewMoreOfferPageData.remove(viewMoreIndex);
            getOfferPageList().remove(adapterIndex);

            // For example, removing the last entry from a 1-entry list leaves both lists at size
            // 0, so the host's empty callback runs after the row-removed notice.
            if (viewMoreOfferPageData.size() > 0 || getOfferPageList().size() > 0) {
              notifyItemRemoved(adapterIndex);
            }
            else {
              notifyItemRemoved(adapterIndex);
              adapterResponse.notifyEmptyHasOccured();
            }
          }

          ToastUtil.showToast(LocStringUtil.getLocString(R.string.offer_success_offer_removed, context), context);
      }

      /**
       * Skips survey entries and compares offers with ==, so an equal but distinct OfferData
       * object is not found; returns -1 when there is no match.
       */
      public static int indexOfOffer(OfferData offer, ArrayList <OfferPageData> arrList){
          for(int i=0; i < arrList.size(); ++i){
              OfferPageData offerPageData = arrList.get(i);
              if(offerPageData.mOfferData == null){
                  continue;
              }

              OfferData offerPageDataOfferData = offerPageData.mOfferData;
              if(offerPageDataOfferData != null){
                  if(offerPageDataOfferData == offer){
                      return i;
                  }
              }
          }
          return -1;
      }

      /**
       * Keeps the attached RecyclerView for scrolling and layout listening; it is null again after
       * detach.
       */
      @Override
      public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
          super.onAttachedToRecyclerView(recyclerView);
          this.recyclerView = recyclerView;
      }

      @Override
      public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
          super.onDetachedFromRecyclerView(recyclerView);
          this.recyclerView = null;
      }

      public void setEnableAnimation(boolean enableAnimation) {
          this.enableAnimation = enableAnimation;
      }

      /**
       * Static wrappers such as this one expose instance methods and fields of a given adapter to
       * outside callers.
       */
      public static void callRemoveOffer(OfferAdapter _this, OfferData offerData, Context context){
          _this.removeOffer(offerData, context);
      }

      public static Activity getActivity(OfferAdapter _this){
          return _this.activity;
      }

      public static PrecheckOfferClickRequest.IRequestResponse precheckOfferResponse(OfferData offerData, Context context){
          return createPrecheckOfferResponse(offerData, context);
      }

      /**
       * Returns the value it stored, so the call can be used inside an expression.
       */
      public static boolean assignEnableAnimation(OfferAdapter _this, boolean enableAnimation){
          _this.enableAnimation = enableAnimation;
          return enableAnimation;
      }

      public static void callShowOfferSelectPopup(OfferAdapter _this, OfferData offerData, Activity activity){
          _this.showOfferSelectPopup(offerData, activity);
      }

      /**
       * An empty pattern restores the whole stored list for the tag. Otherwise an offer is kept
       * only if one of its tag ids equals the pattern exactly; survey entries are dropped. For
       * example, with offers tagged [a, b] and [c] plus one survey entry, pattern "a" leaves just
       * the first offer.
       */
      public void startFiltering(CharSequence constraint) {
          String filterPattern = constraint.toString();

          ArrayList<OfferPageData> offerPageDataListServer = DbOffer.getViewMoreOfferList(getTagId());
          List<OfferPageData> filteredList = new ArrayList<>();
          if (filterPattern.isEmpty()) {

              if (offerPageDataListServer != null) {
                  filteredList.addAll(MyArrayUtil.createArrayListCopy(offerPageDataListServer));
              }
          }
          else {
              for (int i = 0; i < offerPageDataListServer.size(); i++) {
                  OfferPageData offerPageData = offerPageDataListServer.get(i);
                  if(offerPageData.mOfferData != null){
                      OfferData offerData = offerPageData.mOfferData;
                      ArrayList<String> tagIdList = offerData.tagIdList;
                      for(int j=0; j<tagIdList.size(); j++){
                          if(tagIdList.get(j).equals(filterPattern)){
                              filteredList.add(offerPageData);
                              break;
                          }
                      }
                  }
              }
          }
          // Jumps to the top before the swap so the shorter filtered list is not shown from a
          // scroll offset left by the longer one.
          recyclerView.scrollToPosition(0);
          // The filtered result is moved into a fresh ArrayList that becomes the shared static
          // list read by the adapter.
          ArrayList<OfferPageData> filteredOfferPageDataList = new ArrayList<>(filteredList);
          setOfferPageList(filteredOfferPageDataList);

          // The flag is turned on before the one-shot listener is added, so the rows rebound by
          // the following notifyDataSetChanged animate and the next layout turns the flag off
          // again.
          enableAnimation = true;
          disableAnimationOnLayout();

          OfferAdapter.this.notifyDataSetChanged();
      }
  }

}

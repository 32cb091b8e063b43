/*
 * Shows the user's in-progress offers in a list, with an optional link button, a disclaimer, and
 * an empty state that can fall back to suggested offers read from DbHome. startInProgressOffer
 * stores a static callback and opens the screen. Each onResume calls loadOffers, which either
 * re-renders the static cached list when it is under a minute old or fetches through
 * InProgressOfferRequest. On success, the response fields are copied into static fields and passed
 * to renderContent. When a row reports a change through the adapter's callback, the new list
 * replaces the cache, the page reloads and the stored callback is told which offer changed.
 */
package com.belrolio.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.google.android.material.appbar.AppBarLayout;
import com.belrolio.R;
import com.belrolio.http_request.InProgressOfferRequest;
import com.belrolio.localcache.DbHome;
import com.belrolio.model.InProgressOfferData;
import com.belrolio.model.OfferData;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.LibUtil;
import com.belrolio.util.RecyclerViewItemSpacingUtil;
import com.belrolio.util.RecyclerViewUtil;
import com.belrolio.util.ResourceUtil;
import com.belrolio.util.ThemeWidgetUtil;
import com.belrolio.util.TimeUtil;
import com.belrolio.utils_dialog.ErrorDialogUtil;
import com.belrolio.utils_dialog.LoaderDialogUtil;

import java.util.ArrayList;

public class InProgressOfferActivity extends AppCompatActivity {
    public InProgressOfferAdapter adapter;
    /**
     * Set by startInProgressOffer, and replaced on every call; it is told about an offer when a
     * row reports an update.
     */
    public static IResponse responseListener;
    public RecyclerView recyclerView;
    public InProgressOfferRequest request;
    public static String appBarTitle;
    public static String subHeaderClickStr;
    public static String subHeaderLinkUrl;
    public static String footerMsg;
    public static String emptyTitle;
    public static String emptyMsg;
    /**
     * Static, so it outlives the activity and can be reused on a later visit; it stays null until
     * the first successful fetch.
     */
    public static ArrayList  offerList;
    /**
     * Millisecond time of the last successful fetch; resetFetch sets it to zero so the next load
     * fetches again.
     */
    public static long lastFetchTime;
    public View emptyLayout;
    public View iapButton;
    public TextView disclaimerView;
    /**
     * renderContent can run several times on the same instance, and this flag keeps the spacing
     * decoration from being added again each time.
     */
    private boolean suggestDecorationAdded;

    public interface IResponse {
        void onUpdateHomeInProgCategory(InProgressOfferData inProgressOfferData);
    }

    private static void setupAppBar(String title, final AppCompatActivity activity) {
        AppBarLayout appBarLayout = activity.findViewById(R.id.appbar_default);
        ThemeWidgetUtil.initAppBarDefault(appBarLayout, title, new ThemeWidgetUtil.IAppBarResponse() {
            @Override
            public void onAppBarResponse() {
                activity.finish();
            }
        }, activity);
    }

    /**
     * Callers pass subHeaderClickStr as iapButtonText, subHeaderLinkUrl as linkUrl and footerMsg
     * as iapDisclaimerText. inProgOfferList must be non-null, because its size is read directly.
     */
    public final void renderContent(ArrayList inProgOfferList, String appBarText, String iapButtonText, final String linkUrl, String iapDisclaimerText, String emptyTitle, String emptyMsg, final AppCompatActivity activity) {
        setupAppBar(appBarText, activity);
        // With offers present, the button and the disclaimer are each shown only when their text
        // is non-null.
        if(inProgOfferList.size() > 0) {
            if(iapButtonText != null) {
                iapButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LibUtil.gotoArticleWebsite(linkUrl, activity);
                    }
                });
                iapButton.setVisibility(View.VISIBLE);
                TextView textView = (TextView)ResourceUtil.getViewByString("in_prog_iap_button_text", iapButton, activity);
                textView.setText(iapButtonText);
            } else {
                iapButton.setVisibility(View.GONE);
            }
            if(iapDisclaimerText != null) {
                disclaimerView.setText(iapDisclaimerText);
                disclaimerView.setVisibility(View.VISIBLE);
            } else {
                disclaimerView.setVisibility(View.GONE);
            }
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            iapButton.setVisibility(View.GONE);
            disclaimerView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            // The empty-state texts, image, animation and suggestions are filled in only when both
            // strings came with the response.
            if(emptyTitle != null && emptyMsg != null) {
                TextView emptyTitleView = (TextView)ResourceUtil.getViewByString("generic_empty_title", emptyLayout, activity);
                emptyTitleView.setText(emptyTitle);
                TextView emptyMsgView = (TextView)ResourceUtil.getViewByString("generic_empty_msg", emptyLayout, activity);
                emptyMsgView.setText(emptyMsg);
                int imageRId = ResourceUtil.getDrawableIdFromString("empty_in_progress", activity);
                ImageView imageView = (ImageView)ResourceUtil.getViewByString("generic_empty_img", emptyLayout, activity);
                imageView.setImageResource(imageRId);
                LottieAnimationView animationView = (LottieAnimationView)ResourceUtil.getViewByString("generic_empty_animation", emptyLayout, activity);
                animationView.setVisibility(View.VISIBLE);
                int animId = ResourceUtil.getRawIdFromString("animation_empty_in_progress", activity);
                animationView.setAnimation(animId);
                animationView.playAnimation();
                animationView.setRepeatCount(LottieDrawable.INFINITE);
                // fall back view (single button, hidden)
                Button fallBackView = (Button)ResourceUtil.getViewByString("generic_empty_button", emptyLayout, activity);
                fallBackView.setVisibility(View.GONE);
                // use 'suggest offer' view as fall back UI

                RecyclerView suggestOffersRecyclerView = (RecyclerView)ResourceUtil.getViewByString("recycler_view_id_empty_suggest_offers", emptyLayout, activity);
                TextView suggestedOfferTextView = (TextView)ResourceUtil.getViewByString("empty_page_suggest_offer_text", emptyLayout, activity);
                suggestedOfferTextView.setVisibility(View.GONE);
                ArrayList<OfferData> suggestOfferList = DbHome.getSuggestedOfferDataList();
                // The suggestions row and its caption are shown only when the locally stored
                // suggestion list is non-empty.
                if(suggestOfferList != null && suggestOfferList.size() > 0) {
                    suggestOffersRecyclerView.setVisibility(View.VISIBLE);
                    suggestedOfferTextView.setVisibility(View.VISIBLE);
                    // A new adapter is built on each empty render, and the horizontal recycler
                    // view is set up again with it.
                    HorizSuggestedOfferAdapter offeradapter = new HorizSuggestedOfferAdapter(activity);
                    RecyclerViewUtil.initRecyclerViewHorizontal(false, suggestOffersRecyclerView, offeradapter, null, activity, null, null);
                    int horizSpacing = activity.getResources().getDimensionPixelSize(R.dimen.spacing_24dp);
                    int vertSpacing = activity.getResources().getDimensionPixelSize(R.dimen.spacing_16dp);
                    // Example: the first empty render adds the spacing, and a later empty render
                    // after a reload reuses the same recycler view, so adding it again would
                    // double the gaps.
                    if (!suggestDecorationAdded) {
                        suggestOffersRecyclerView.addItemDecoration(new RecyclerViewItemSpacingUtil.EdgePaddingHorizontalItemDecoration(horizSpacing, vertSpacing));
                        suggestDecorationAdded = true;
                    }
                    offeradapter.setDataList(suggestOfferList);
                    offeradapter.notifyDataSetChanged();
                } else {
                    suggestOffersRecyclerView.setVisibility(View.GONE);
                    suggestedOfferTextView.setVisibility(View.GONE);
                }
            }
        }
        // The layout manager and adapter are rebuilt on every render, including when the list is
        // empty.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new InProgressOfferAdapter(this, inProgOfferList, new InProgressOfferAdapter.IResponse() {
            @Override
            public void updateReloadPage(InProgressOfferData clickedOffer, ArrayList offerList) {
                // The adapter's list becomes the static cache. loadOffers then re-renders it if
                // the last fetch is under a minute old, or fetches again otherwise.
                setOfferList(offerList);
                InProgressOfferActivity.reloadPage(InProgressOfferActivity.this);
                if(InProgressOfferActivity.getResponseListener() != null) {
                    InProgressOfferActivity.getResponseListener().onUpdateHomeInProgCategory(clickedOffer);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Example: a fetch at 100000 ms and a resume at 140000 ms re-render the cache; a resume at
     * 175000 ms, or any resume with no cached list, sends a new request.
     */
    private void loadOffers() {
        // reuse the cached offer list for one minute
        if(offerList == null || TimeUtil.timeStampIsOutdated(60000, lastFetchTime)) {
            request.fetchInProgressOffers(this, createResponseListener());
        } else {
            renderContent(offerList, appBarTitle, subHeaderClickStr, subHeaderLinkUrl, footerMsg, emptyTitle, emptyMsg, this);
        }
    }

    /**
     * The loader is shown when a request starts and hidden in both onSuccess and onFinally.
     */
    public final InProgressOfferRequest.IRequestResponse createResponseListener() {
        final Activity activity = this;
        return new InProgressOfferRequest.IRequestResponse() {
            @Override
            public void onStartService() {
                LoaderDialogUtil.showLoader(activity);
            }

            @Override
            public void onSuccess(InProgressOfferRequest.ResponseInfo responseInfo) {
                LoaderDialogUtil.hideLoader();
                // Each field is stored statically, so loadOffers can later re-render the same page
                // without a request.
                setOfferList(responseInfo.inprogressOfferList);
                setAppBarTitle(responseInfo.appBarTitle);
                setSubHeaderClickStr(responseInfo.subHeaderClickStr);
                setSubHeaderLinkUrl(responseInfo.subHeaderClickLinkUrl);
                setFooterMsg(responseInfo.footerMsg);
                setEmptyTitle(responseInfo.emptyTitle);
                setEmptyMsg(responseInfo.emptyMsg);
                renderPage(InProgressOfferActivity.this, getOfferList(), getAppBarTitle(), getSubHeaderClickStr(), getSubHeaderLinkUrl(), getFooterMsg(), getEmptyTitle(), getEmptyMsg(), InProgressOfferActivity.this);
                // Stamped only after a successful render, so an error leaves the previous time and
                // cache untouched.
                setLastFetchTime(TimeUtil.getCurrentTimeMs());
                LibUtil.makeMiscUpdate(activity);
            }

            @Override
            public void onError(ErrorParseUtil.ErrorObject errorObject) {
                // Only the error dialog is shown; nothing is re-rendered, so the page keeps
                // whatever it showed before.
                ErrorDialogUtil.showErrorDialog2(errorObject, InProgressOfferActivity.this);
            }

            @Override
            public void onFinally() {
                LoaderDialogUtil.hideLoader();
            }
        };
    }

    private void handleOnResume() {
        loadOffers();
    }

    /**
     * The listener is kept in a static field, not passed in the Intent, so the newest caller's
     * listener replaces any earlier one.
     */
    public static void startInProgressOffer(Activity activity, IResponse listener) {
        responseListener = listener;
        Intent inProgressOfferIntent = new Intent(activity, InProgressOfferActivity.class);
        activity.startActivity(inProgressOfferIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = ResourceUtil.getLayoutIdFromString("inprogress_offer_activity", this);
        this.setContentView(layoutId);
        // Root of the content view, used for every view lookup by resource name below.
        View root = findViewById(android.R.id.content);
        ThemeWidgetUtil.initStatusBarColor(this);
        // The title stays blank until renderContent sets the one from the response.
        setupAppBar("", this);
        recyclerView = (RecyclerView)ResourceUtil.getViewByString("inprogress_offer_recycler", root, this);
        iapButton = ResourceUtil.getViewByString("inprogress_iap_button", root, this);
        iapButton.setVisibility(View.GONE);
        disclaimerView = (TextView)ResourceUtil.getViewByString("inprogress_disclaimer", root, this);
        disclaimerView.setVisibility(View.GONE);
        emptyLayout = ResourceUtil.getViewByString("inprogress_offerwall_emptylayout", root, this);
        emptyLayout.setVisibility(View.GONE);
        // Created here, so it already exists when onResume calls loadOffers.
        request = new InProgressOfferRequest();
    }

    @Override
    public void onResume() {
        super.onResume();
        handleOnResume();
    }

    public static void resetFetch() {
        lastFetchTime = 0;
    }

    /**
     * Static entry point used by the adapter callback; it follows the same one-minute cache rule
     * as onResume.
     */
    public static void reloadPage(InProgressOfferActivity activity) {
        activity.loadOffers();
    }

/*
* getters / setters
* */

    public static ArrayList getOfferList() {
        return offerList;
    }

    public static long setLastFetchTime(long lastFetchTime) {
        InProgressOfferActivity.lastFetchTime = lastFetchTime;
        return lastFetchTime;
    }

    public static String setAppBarTitle(String appBarTitle) {
        InProgressOfferActivity.appBarTitle = appBarTitle;
        return appBarTitle;
    }

    public static String getAppBarTitle() {
        return appBarTitle;
    }

    public static String setSubHeaderClickStr(String subHeaderClickStr) {
        InProgressOfferActivity.subHeaderClickStr = subHeaderClickStr;
        return subHeaderClickStr;
    }

    public static String getSubHeaderClickStr() {
        return subHeaderClickStr;
    }

    public static String setSubHeaderLinkUrl(String subHeaderLinkUrl) {
        InProgressOfferActivity.subHeaderLinkUrl = subHeaderLinkUrl;
        return subHeaderLinkUrl;
    }

    public static String getEmptyMsg() {
        return emptyMsg;
    }

    public static String setEmptyMsg(String emptyMsg) {
        InProgressOfferActivity.emptyMsg = emptyMsg;
        return emptyMsg;
    }

    public static String getFooterMsg() {
        return footerMsg;
    }

    public static String getSubHeaderLinkUrl() {
        return subHeaderLinkUrl;
    }

    /**
     * Static wrapper that renders on the given activity instance, used by the success callback.
     */
    public static void renderPage(InProgressOfferActivity activity, ArrayList offerList, String appBarTitle, String subHeaderClickStr, String subHeaderLinkUrl, String footerMsg, String emptyTitle, String emptyMsg, AppCompatActivity context) {
        activity.renderContent(offerList, appBarTitle, subHeaderClickStr, subHeaderLinkUrl, footerMsg, emptyTitle, emptyMsg, context);
    }

    public static IResponse getResponseListener() {
        return responseListener;
    }

    public static String setFooterMsg(String footerMsg) {
        InProgressOfferActivity.footerMsg = footerMsg;
        return footerMsg;
    }

    public static ArrayList setOfferList(ArrayList offerList) {
        InProgressOfferActivity.offerList = offerList;
        return offerList;
    }

    public static String getEmptyTitle() {
        return emptyTitle;
    }

    public static String setEmptyTitle(String emptyTitle) {
        InProgressOfferActivity.emptyTitle = emptyTitle;
        return emptyTitle;
    }
}

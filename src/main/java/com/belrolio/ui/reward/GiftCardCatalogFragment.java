/*
 * Shows the gift card catalog for the country the user picked, with one row per brand. onResume
 * leads to reloadPage, which either fetches the catalog over the network or, when the last fetch
 * is under five minutes old and all cached data is present, redraws from fields kept on the
 * fragment. A successful fetch stores the choice list, country list and footer in fields and keeps
 * the whole response in a static. renderCatalog then wires the header and calls
 * applyCountrySelection, which saves the country to shared preferences, filters and groups the
 * choices and feeds the adapter. The country picker dialog calls back into applyCountrySelection.
 */
package com.belrolio.ui.reward;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.belrolio.R;
import com.belrolio.core.LibDefines;
import com.belrolio.core.LibResource;
import com.belrolio.http_request.GiftCardCatalogRequest;
import com.belrolio.localcache.GlobalVar;
import com.belrolio.localcache.LibSharedPrefJson;
import com.belrolio.localcache.LibSharedPrefString;
import com.belrolio.model.GiftCardBrandChoiceData;
import com.belrolio.model.GiftCardChoiceData;
import com.belrolio.model.GiftCardCountrySelectData;
import com.belrolio.model.ProfileRewardLevelStatData;
import com.belrolio.ui.other.ContainerLibActivity;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.ImageUtil;
import com.belrolio.util.LibResponseUtil;
import com.belrolio.util.LibUtil;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.RecyclerViewItemSpacingUtil;
import com.belrolio.util.RecyclerViewUtil;
import com.belrolio.util.ResourceUtil;
import com.belrolio.util.SwipeLoaderUtil;
import com.belrolio.util.TimeUtil;
import com.belrolio.utils_dialog.ErrorDialogUtil;
import com.belrolio.widget.TimerDelay;

import java.util.ArrayList;
import java.util.List;

/**
 * View fields are assigned in onCreateView. gcChoiceList, countryList and footerMsg stay null
 * until the first successful fetch, and reloadPage checks them to decide whether to fetch.
 */
public class GiftCardCatalogFragment extends Fragment {
    public GiftCardCatalogRequest request;
    /**
     * Static, so the last successful response outlives this instance and is shared by every
     * instance; getRewardsInfoUrl reads it.
     */
    public static GiftCardCatalogRequest.ResponseInfo responseInfo;
    public SwipeRefreshLayout      swipeRefresh;
    public View                    headerView;
    public GiftCardAdapter         adapter;
    public ArrayList<GiftCardBrandChoiceData> brandList;
    public RecyclerView            recyclerView;
    public View                    emptyLayout;
    public TextView                footerText;
    public String                  footerMsg;
    /**
     * The full, unfiltered list from the last response. The country filter is applied on each
     * render, so switching countries needs no new request.
     */
    public ArrayList<GiftCardChoiceData>   gcChoiceList;
    public ArrayList<GiftCardCountrySelectData> countryList;
    /**
     * True only until the first reloadPage, so only that first fetch shows the swipe spinner on
     * its own; later fetches from onResume run without it.
     */
    public boolean                 shouldShowLoader;
    /**
     * Time of the last fetch that returned at least one choice, taken from
     * TimeUtil.getCurrentTimeMs. It is static, so it is shared across instances, and it stays 0
     * until such a fetch.
     */
    public static long             lastRefreshTime = 0;

    //get up-to-date url if available
    public static String getRewardsInfoUrl(){
        // Returns null until a fetch has succeeded in this process.
        if(responseInfo != null){
            return responseInfo.rewardsInfoUrl;
        }
        return null;
    }

    public void handleOnResume(){
        // Only the fragment currently shown in the tab pager reloads, so hidden tabs start no
        // requests on resume.
        if(LibResponseUtil.sResponseTabPage.getCurrentFragment() == this){
            //reload the page
            reloadPage();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        super.onCreate(bundle);
        FragmentActivity activity = getActivity();
        // Layouts and views are resolved by resource name through ResourceUtil. A renamed resource
        // therefore fails at run time, not at build time.
        View returnView = inflater.inflate(ResourceUtil.getLayoutIdFromString("rewards_fragment_main", activity), viewGroup, false);
        headerView = returnView;
        request = new GiftCardCatalogRequest();
        shouldShowLoader = true;
        brandList = new ArrayList<>();
        recyclerView = (RecyclerView) ResourceUtil.getViewByString("recycler_view_id", returnView, activity);
        emptyLayout = ResourceUtil.getViewByString("giftcard_main_empty_layout", returnView, activity);

        //create recyclerview
        adapter = new GiftCardAdapter(activity);
        recyclerView.setAdapter(adapter);
        RecyclerViewUtil.initRecyclerView(recyclerView, adapter, null, activity, null, null);

        int spacing = getResources().getDimensionPixelSize(R.dimen.recycle_view_vertical_spacing);
        RecyclerViewItemSpacingUtil.VerticalListItemSpacingDecoration itemDecoration =
                new RecyclerViewItemSpacingUtil.VerticalListItemSpacingDecoration(spacing);
        recyclerView.addItemDecoration(itemDecoration);

        //setup empty view resources
        ((ImageView) ResourceUtil.getViewByString("generic_empty_img", emptyLayout,
                activity)).setImageResource(ResourceUtil.getDrawableIdFromString("empty_giftcard_list", activity));
        String title = LocStringUtil.getLocString(R.string.rewards_empty_redeem_title, activity);
        ((TextView) ResourceUtil.getViewByString("generic_empty_title", emptyLayout, activity)).setText(title);
        String msg = LocStringUtil.getLocStringArgs(R.string.rewards_empty_redeem_msg, activity,
                LibResource.getSupportEmail(activity));
        ((TextView) ResourceUtil.getViewByString("generic_empty_msg", returnView, activity)).setText(msg);
        LottieAnimationView lottieAnimationView = ((LottieAnimationView) ResourceUtil.getViewByString("generic_empty_animation", emptyLayout,
                activity));
        lottieAnimationView.setVisibility(View.VISIBLE);
        lottieAnimationView.setAnimation(ResourceUtil.getRawIdFromString("animation_empty_giftcard_list", activity));
        lottieAnimationView.playAnimation();
        lottieAnimationView.setRepeatCount(Animation.INFINITE);
        ((Button) ResourceUtil.getViewByString("generic_empty_button", emptyLayout, activity)).setVisibility(View.GONE);
        ((TextView) ResourceUtil.getViewByString("empty_page_suggest_offer_text", emptyLayout, activity)).setVisibility(View.GONE);

        //footer init
        footerText = (TextView) ResourceUtil.getViewByString("disclaimer_bottom_text", returnView, activity);
        footerText.setVisibility(View.VISIBLE);
        footerText.setText("");//clear footer by default

        //hide both the empty layout and the list until data is shown
        emptyLayout.setVisibility(View.INVISIBLE);
        // Both views start INVISIBLE rather than GONE, so they keep their layout space.
        // applyCountrySelection later makes one of them visible.
        recyclerView.setVisibility(View.INVISIBLE);

        swipeRefresh = (SwipeRefreshLayout) ResourceUtil.getViewByString("swipe_refresh_gc", returnView, activity);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Zeroing the shared timestamp before reloadPage makes its age check measure from
                // time zero instead of from the last successful fetch.
                setLastRefreshTime(0L);//reset

                callReloadPage(GiftCardCatalogFragment.this);
            }
        });

        return returnView;
    }

    private void reloadPage(){
        // Five minutes: 60000 ms times 5 is 300000 ms.
        long threshold = 60000 * 5;
        // Fetches when the cache is older than the threshold or when any of the three pieces the
        // redraw needs is missing. A fetch that returned an empty list does not stamp
        // lastRefreshTime, so the age check still measures from the older time.
        if(TimeUtil.timeStampIsOutdated(threshold, lastRefreshTime) ||
                gcChoiceList == null ||
                countryList == null ||
                responseInfo == null){
            final Activity activity = getActivity();
            boolean showLoader = shouldShowLoader;
            // The flag is consumed here, so the callback receives its value as it was at this
            // moment.
            shouldShowLoader = false;

            // The callback controls the spinner: it shows it on start when showLoader is set and
            // hides it in onFinally.
            request.fetchGiftCardsAll(activity, createRequestCallback(showLoader, activity));

            //update user points as well
            View infoContainer = ResourceUtil.getViewByString("gc_catalog_header_id", headerView, activity);
            String points = LibUtil.getBalanceString(LibSharedPrefJson.getUserInfo(activity).currentPoints, activity);
            ((TextView) ResourceUtil.getViewByString("redeem_points_points_required", infoContainer, activity)).setText(points);
            //restore user country if able
            TextView textView = (TextView) ResourceUtil.getViewByString("rewards_country", infoContainer, activity);
            // Shows the last picked country label at once, before the response arrives.
            // renderCatalog overwrites it when the data comes back.
            String savedCountryDisp = LibSharedPrefString.getWithDefaultString(LibSharedPrefString.StringKey.GIFCARD_SELECTOR_DISP, null, activity);
            if(savedCountryDisp != null){
                textView.setText(savedCountryDisp);
            }
        }else{
            //reload from previous fetch
            shouldShowLoader = false;
            Activity activity = getActivity();

            //redraw
            int savedCountryIndex = findCountryIndex(LibSharedPrefString.getWithDefaultString(LibSharedPrefString.StringKey.GIFCARD_SELECTOR_ID, null, activity), countryList);
            renderCatalog(savedCountryIndex, gcChoiceList, countryList, footerMsg, activity);

            //hide the swipe loader after a delay
            final int delay = 2000;//2 seconds
            new TimerDelay().tryPostDelay(delay, new TimerDelay.IResponseTimer() {
                @Override
                public void onTimerResponse(int ticks) {
                    SwipeLoaderUtil.safeHideLoader(swipeRefresh);
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume goes through handleOnResume, so returning to the screen either refetches or
        // redraws.
        handleOnResume();
    }

    /**
     * Must run after onCreateView, because it uses emptyLayout, recyclerView, brandList and
     * adapter. The choice is written to shared preferences before filtering, so a later reload or
     * dialog opens on this country even when it has no cards.
     */
    public final void applyCountrySelection(GiftCardCountrySelectData selectedCountry, List<GiftCardChoiceData> gcChoiceList){
        Activity activity = getActivity();

        LibSharedPrefString.setString(LibSharedPrefString.StringKey.GIFCARD_SELECTOR_ID, selectedCountry.selectorCountryId, activity);
        LibSharedPrefString.setString(LibSharedPrefString.StringKey.GIFCARD_SELECTOR_DISP, selectedCountry.selectorTextDisp, activity);

        //filter giftcard choices by country
        ArrayList<GiftCardChoiceData> filteredCountryChoices = filterChoicesByCountry(selectedCountry, gcChoiceList);
        // An empty result only swaps visibility. The adapter keeps its previous rows, hidden
        // behind the invisible list.
        if(filteredCountryChoices == null || filteredCountryChoices.isEmpty()){
            //display empty msg for no gc choices
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        }else{
            //hide empty layout and redraw based on selected country
            emptyLayout.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);

            //clear and restore gc choice-list UI
            brandList.clear();
            for(int i = 0; i < filteredCountryChoices.size(); i++){
                try{
                    GiftCardChoiceData giftCardChoiceData = filteredCountryChoices.get(i);
                    String brandName = giftCardChoiceData.brandType;

                    // Groups choices by brandType in first-seen order. For example, choices A5,
                    // S10, A25 with brands A, S, A give two rows: A holding two cards, then S
                    // holding one.
                    int brandIndex = findBrandIndex(brandList, brandName);

                    if(brandIndex == -1){
                        //new brand list
                        GiftCardBrandChoiceData giftCardBrandCategory = new GiftCardBrandChoiceData();
                        giftCardBrandCategory.addGiftCard(giftCardChoiceData);
                        //add to main list
                        brandList.add(giftCardBrandCategory);
                    }else{//if exists, add to brand list
                        brandList.get(brandIndex).addGiftCard(giftCardChoiceData);
                    }
                }catch(Exception e){
                    //ignore
                }
            }
            adapter.setDataList(brandList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns a new list, empty when gcChoiceList is null or empty, with the order of
     * gcChoiceList. Each choice is added once per matching code in countriesArray, so a repeated
     * code would add it twice. Example: codes US and CA with choices for US, DE and CA give the US
     * and CA choices.
     */
    public static ArrayList<GiftCardChoiceData> filterChoicesByCountry(GiftCardCountrySelectData selectedCountry, List<GiftCardChoiceData> gcChoiceList){
        ArrayList<GiftCardChoiceData> filteredChoices = new ArrayList<>();
        if(gcChoiceList != null && gcChoiceList.size() > 0){
            for(int giftCardIndex = 0; giftCardIndex < gcChoiceList.size(); giftCardIndex++){
                GiftCardChoiceData gcData = gcChoiceList.get(giftCardIndex);
                for(int countryIndex = 0; countryIndex < selectedCountry.countriesArray.size(); countryIndex++){
                    String countryCode = selectedCountry.countriesArray.get(countryIndex);
                    if(gcData.country.equals(countryCode)){
                        filteredChoices.add(gcData);
                    }
                }
            }
        }
        return filteredChoices;
    }

    /**
     * Scans the whole list without stopping, so when several entries match, the last index wins.
     * Returns -1 when nothing matches or the list is empty.
     */
    public static int findBrandIndex(ArrayList<GiftCardBrandChoiceData> list, String brandName){
        int brandIndex = -1;
        for(int listIndex = 0; listIndex < list.size(); listIndex++){
            if(list.get(listIndex).getBrandTrypeStr().equals(brandName)){
                brandIndex = listIndex;
            }
        }
        return brandIndex;
    }

    /**
     * Returns the first position whose selectorCountryId equals the id. Returns -1 when the id is
     * null or absent; a null id returns before countryList is read.
     */
    public static int findCountryIndex(String targetCountryId, ArrayList<GiftCardCountrySelectData> countryList){
        if(targetCountryId != null){
            for(int selectSize = 0; selectSize < countryList.size(); selectSize++){
                GiftCardCountrySelectData countrySelectData = countryList.get(selectSize);
                if(countrySelectData.selectorCountryId.equals(targetCountryId)){
                    return selectSize;
                }
            }
        }
        return -1;
    }

    /**
     * A static pass-through that lets the refresh listener reach the private reloadPage.
     */
    public static void callReloadPage(GiftCardCatalogFragment giftCardCatalogFragment){
        giftCardCatalogFragment.reloadPage();
    }

    public static void renderCatalogFor(GiftCardCatalogFragment giftCardCatalogFragment,
                                         int savedCountryIndex,
                                         @NonNull final List<GiftCardChoiceData> gcChoiceList,
                                         @NonNull final ArrayList<GiftCardCountrySelectData> countryList,
                                         String footerMsg,
                                         Activity activity){
        giftCardCatalogFragment.renderCatalog(savedCountryIndex, gcChoiceList, countryList, footerMsg, activity);
    }

    /**
     * A static pass-through used by CountrySelectResponseListener to apply the picked country on
     * the given fragment.
     */
    public static void applyCountrySelectionFor(GiftCardCatalogFragment
                                                         fragment, GiftCardCountrySelectData selectedCountry,
                                                         List<GiftCardChoiceData> gcChoiceList){
        fragment.applyCountrySelection(selectedCountry, gcChoiceList);
    }

    //populate the items list with response
    public final void renderCatalog(int savedCountryIndex, @NonNull final List<GiftCardChoiceData> gcChoiceList,
                               @NonNull final ArrayList<GiftCardCountrySelectData> countryList, String footerMsg, Activity activity){
        final TextView countryView;

        //update points
        View infoContainer = ResourceUtil.getViewByString("gc_catalog_header_id", headerView, activity);
        String points = LibUtil.getBalanceString(LibSharedPrefJson.getUserInfo(activity).currentPoints, activity);
        ((TextView) ResourceUtil.getViewByString("redeem_points_points_required", infoContainer, activity)).setText(points);
        countryView = (TextView) ResourceUtil.getViewByString("rewards_country", infoContainer, activity);

        //wallet container click
        View redeemContainer = ResourceUtil.getViewByString("rewards_wallet_container", infoContainer, activity);
        redeemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContainerLibActivity.startMyRewardsMain(activity);
            }
        });

        //set country click to show dialog popup
        final View countryContainer = ResourceUtil.getViewByString("rewards_country_dropdown_container", infoContainer, activity);
        // The listener captures this render's countryList and gcChoiceList. A later fetch reaches
        // the dialog only after the next render rebinds it.
        CountrySelectClickListener countrySelectClickListener = new CountrySelectClickListener(this, activity, countryList, countryView, gcChoiceList);
        countryContainer.setOnClickListener(countrySelectClickListener);

        //apply the selected country
        GiftCardCountrySelectData country = countryList.get(savedCountryIndex);
        countryView.setText(country.selectorTextDisp);
        // Applying the country here also rewrites it to shared preferences and rebuilds the brand
        // rows.
        applyCountrySelection(country, gcChoiceList);

        //footer msg
        footerText.setText(footerMsg);
    }

    /**
     * Returns a callback bound to the given loader flag and activity, so each fetch's settings are
     * fixed when its request starts.
     */
    public final GiftCardCatalogRequest.IRequestResponse createRequestCallback(final boolean showLoader, final Activity activity){
        return new GiftCardCatalogRequest.IRequestResponse() {
            @Override
            public void onStartService() {
                if(showLoader) {
                    SwipeLoaderUtil.safeShowLoader(swipeRefresh);
                }
            }

            @Override
            public void onFinally() {
                // Always hides the spinner, so one started by a swipe is cleared whether the
                // request succeeded or failed.
                SwipeLoaderUtil.safeHideLoader(swipeRefresh);
            }

            @Override
            public void onError(ErrorParseUtil.ErrorObject errorObject) {
                ErrorDialogUtil.showErrorDialog2(errorObject, activity);
            }

            //after request success
            @Override
            public void onSuccess(GiftCardCatalogRequest.ResponseInfo response) {
                //update user info
                LibSharedPrefJson.saveUserJsonInfo(response.userJsonInfo, activity);

                // Only a non-empty result stamps the refresh time. An empty catalog leaves the
                // previous timestamp in place.
                if(response.gcChoiceList.size() > 0){
                    setLastRefreshTime(TimeUtil.getCurrentTimeMs());
                }

                LibResponseUtil.sResponseTabPage.refreshMainAppBarTitle(LibDefines.NavPageType.REWARDS);

                // The fields are set before the render, so a later cached reloadPage can redraw
                // from them.
                gcChoiceList = response.gcChoiceList;
                countryList = response.gcCountrySelectorList;
                footerMsg = response.gcFooterMsg;
                //fall back to the server default if the saved country is not in the list
                String savedCountry = LibSharedPrefString.getPrefString(LibSharedPrefString.StringKey.GIFCARD_SELECTOR_ID, activity);
                // If nothing is saved, or the saved id is not in the new list, the server's
                // gcDefaultCountrySelect is used. renderCatalog then saves it through
                // applyCountrySelection.
                if(findCountryIndex(savedCountry, countryList) < 0){
                    savedCountry = response.gcDefaultCountrySelect;
                }

                //update payment email
                if(response.paypalEmail != null){
                    GlobalVar.sPayPalEmail = response.paypalEmail;
                }

                //save server info
                responseInfo = response;

                //find index of the selected country
                int savedCountryIndex = findCountryIndex(savedCountry, countryList);

                //reload rest of ui with response info
                renderCatalogFor(GiftCardCatalogFragment.this, savedCountryIndex, gcChoiceList, countryList, footerMsg, activity);
            }
        };
    }

    /**
     * Returns the value it stored.
     */
    public static long setLastRefreshTime(long refreshTime){
        lastRefreshTime = refreshTime;
        return refreshTime;
    }


    /**
     * Shows one row per brand. dataList is the fragment's brandList, shared by reference.
     */
    public static class GiftCardAdapter extends RecyclerView.Adapter<GiftCardAdapter.GiftCardViewHolder> {
        public Activity activity;
        public ArrayList<GiftCardBrandChoiceData> dataList;

        public GiftCardAdapter(Activity activity) {
            this.activity = activity;
        }

        @NonNull
        @Override
        public GiftCardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            int layoutId = ResourceUtil.getLayoutIdFromString("rewards_item_giftcard", activity);
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            return new GiftCardViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull GiftCardViewHolder holder, int position) {
            // A recycled holder keeps whatever the last bind left, so visibility, enabled state
            // and the click listener are set again on every bind.
            holder.containerView.setVisibility(View.VISIBLE);
            final GiftCardBrandChoiceData giftCardCategory = dataList.get(position);
            final Activity activity = this.activity;

            // Set category name, then logo or default image
            holder.titleView.setText(giftCardCategory.getName());
            int defaultImage = ResourceUtil.getDrawableIdFromString("img_giftcard_default", activity);
            ImageUtil.displayImage1(giftCardCategory.getIconUrl(), holder.imageView, defaultImage, activity);
            //set points range
            holder.pointsView.setText(giftCardCategory.getPointsRange(activity));

            View popularContainer = ResourceUtil.getViewByString("rewards_popular_container", holder.rootView, activity);
            View verticalDivider = ResourceUtil.getViewByString("rewards_vertical_divider", holder.rootView, activity);
            // Both branches are needed: without the GONE branch, a recycled popular row would show
            // its badge and divider on a brand that is not popular.
            if(giftCardCategory.getIsPopular()){
                popularContainer.setVisibility(View.VISIBLE);
                verticalDivider.setVisibility(View.VISIBLE);
            }else{
                popularContainer.setVisibility(View.GONE);
                verticalDivider.setVisibility(View.GONE);
            }

            //show modal popup card denominations
            holder.containerView.setEnabled(true);
            holder.containerView.setClickable(true);
            // The tap opens the detail screen with every card of this brand. On dismiss it resets
            // the post-redeem time, pushes the new reward level data to the tab page and opens My
            // Rewards.
            LibUtil.enableButton(holder.containerView, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //show modal with remaining data
                    ContainerLibActivity.startRedeemDetail(0,
                            giftCardCategory.getGiftCardList(), activity,
                            new GiftCardCatalogDetailFragment.IResponse() {
                                @Override
                                public void onClickDismiss(ProfileRewardLevelStatData profileDetailsJson) {
                                    LibUtil.handlePostRedeemTimeReset();

                                    LibResponseUtil.sResponseTabPage.updateHomeRewardLevelData(profileDetailsJson, activity);
                                    ContainerLibActivity.startMyRewardsMain(activity);
                                }
                            });
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns 0 until the first setDataList, so the list shows no rows before data
            // arrives.
            return dataList == null ? 0 :dataList.size();
        }

        public static class GiftCardViewHolder extends RecyclerView.ViewHolder {
            public final TextView titleView;
            public final ImageView imageView;
            public final TextView pointsView;
            public final View containerView;
            public final View rootView;

            public GiftCardViewHolder(@NonNull View itemView) {
                super(itemView);
                Context context = itemView.getContext();
                rootView = itemView;
                // Views are found by resource name once, when the holder is created, and cached.
                // Binds then do no lookups for these four views.
                containerView = (RelativeLayout) ResourceUtil.getViewByString("redeem_view_container", itemView, context);
                titleView = (TextView) ResourceUtil.getViewByString("gc_title", itemView, context);
                imageView = (ImageView) ResourceUtil.getViewByString("gc_image", itemView, context);
                pointsView = (TextView) ResourceUtil.getViewByString("gc_points", itemView, context);
            }
        }

        /**
         * Keeps the list by reference, and callers call notifyDataSetChanged afterwards.
         */
        public void setDataList(ArrayList<GiftCardBrandChoiceData> giftCardCategories) {
            this.dataList = giftCardCategories;
        }
    }
}

/*
 * Lists in-market locations fetched through InMarketLocationRequest, with swipe-to-refresh and an
 * empty view. onCreateView builds the list, adapter, refresh listener and request; onResume and
 * each swipe then call loadData, which fetches again only when the adapter has no list or TimeUtil
 * reports the last success outdated against a 60-second window, and otherwise just redraws. The
 * request callback shows and hides the swipe spinner, gives the new list to the adapter and stamps
 * the success time in a static field shared by all instances. updateContent switches between the
 * list and the empty view, and tapping a row hands the location to InMarketProductFragment and
 * opens it.
 */
package com.belrolio.ui.home;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.google.android.material.appbar.AppBarLayout;
import com.belrolio.R;
import com.belrolio.http_request.InMarketLocationRequest;
import com.belrolio.localcache.LibSharedPrefJson;
import com.belrolio.model.InMarketLocationData;
import com.belrolio.model.UserLibInfo;
import com.belrolio.ui.other.ContainerLibActivity;
import com.belrolio.util.ImageUtil;
import com.belrolio.util.LayoutAnimUtil;
import com.belrolio.util.LibUtil;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.ResourceUtil;
import com.belrolio.util.SwipeLoaderUtil;
import com.belrolio.util.ThemeWidgetUtil;
import com.belrolio.util.TimeUtil;

import java.util.ArrayList;

/**
 * In-Market Locations list page
 */
public class InMarketLocationFragment extends Fragment {

    /**
     * Static texts set in onCreateView from string resources; updateContent fills the empty view
     * only when both have been set.
     */
    public static String emptyTitle, emptyMessage;

    // View Objects
    public RecyclerView recyclerView;
    public InMarketAdapter adapter;
    public View emptyLayout;
    public SwipeRefreshLayout swipeRefresh;

    // Data Objects
    public InMarketLocationRequest request;

    // Last refresh time caching (60 seconds)
    public static long lastRefreshTimeMs = 0;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public InMarketLocationFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assumes the host is an AppCompatActivity, which initAppBar needs.
        final AppCompatActivity activity = (AppCompatActivity) getActivity();

        View fragLayout = inflater.inflate(ResourceUtil.getLayoutIdFromString("generic_fragment",activity), container, false);

        // init AppBar
        String title = LocStringUtil.getLocString(R.string.appbar_inmarket_locations, activity);
        // The app bar is found in the activity, not in this fragment's layout, and its back action
        // finishes the whole activity.
        initAppBar(title, activity);

        emptyTitle = activity.getString(R.string.inmarket_empty_title);
        emptyMessage = activity.getString(R.string.inmarket_empty_msg);

        // Initialize RecyclerView
        recyclerView = ResourceUtil.getViewByString("generic_recycler", fragLayout, activity);
        LayoutAnimationController anim = LayoutAnimUtil.createRecyclerAnimationController(activity);
        recyclerView.setLayoutAnimation(anim);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new InMarketAdapter(activity);
        recyclerView.setAdapter(adapter);

        emptyLayout = ResourceUtil.getViewByString("generic_emptylayout", fragLayout, activity);

        // Initially hide emptyLayout
        emptyLayout.setVisibility(View.GONE);

        swipeRefresh = ResourceUtil.getViewByString("generic_swipe_refresh", fragLayout, activity);
        // A swipe goes through the same 60-second check, so a swipe soon after a success only
        // hides the spinner and redraws.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(activity);
            }
        });

        // Created here so that the loadData run from onResume, which comes after onCreateView,
        // finds both the adapter and the request ready.
        request = new InMarketLocationRequest();

        return fragLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        loadData(activity);
    }

    private void loadData(Activity activity) {
        // Check for outdated data (60 seconds)
        if (adapter.getFullDataList() == null || TimeUtil.timeStampIsOutdated(60 * 1000, lastRefreshTimeMs)) {
            UserLibInfo profile = LibSharedPrefJson.getUserInfo(activity);
            request.fetchScanLocations(profile, createRequestCallback(), activity);
        }
        else {
            // The spinner may already be showing from a swipe, so it is hidden even when no
            // request is made.
            SwipeLoaderUtil.safeHideLoader(swipeRefresh);
            updateContent();
        }
    }

    public final InMarketLocationRequest.IRequestResponse createRequestCallback() {
        return new InMarketLocationRequest.IRequestResponse() {
            @Override
            public void onSuccess(InMarketLocationRequest.ResponseInfo responseObj) {
                // Order on success: hide the spinner, store the list, redraw, then stamp the time
                // that the 60-second check reads.
                SwipeLoaderUtil.safeHideLoader(swipeRefresh);
                adapter.setDataList(responseObj.locList);
                updateContent();

                // Update last refresh time
                lastRefreshTimeMs = TimeUtil.getCurrentTimeMs();
            }

            @Override
            public void onFail(String errorMsg) {
                // A failure hides the spinner, shows the error and shows the list held so far, or the empty view.
                SwipeLoaderUtil.safeHideLoader(swipeRefresh);
                // The response can arrive after the fragment has left its activity, in which case
                // getActivity returns null and the toast is skipped.
                AppCompatActivity activity = (AppCompatActivity) getActivity();
                if (activity != null) {
                    Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                }
                updateContent();
            }

            @Override
            public void onStartService() {
                // Called when the request begins, so the spinner also shows for fetches started
                // from onResume.
                SwipeLoaderUtil.safeShowLoader(swipeRefresh);
            }
        };
    }

    /**
     * Chooses between list and empty view from the adapter's current list and redraws the chosen
     * one.
     */
    public final void updateContent() {
        Activity activity = getActivity();

        // A null list, such as after a failed first request, is shown as the empty view.
        if (adapter.getFullDataList() != null && adapter.getFullDataList().size() > 0) {
            // Show recyclerView and hide emptyLayout
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            // Restarts the layout animation so the rows animate in on every redraw, not only the
            // first.
            recyclerView.startLayoutAnimation();

            // Update data list
            adapter.notifyDataSetChanged();
        }
        else {
            // Hide recyclerView and show emptyLayout
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);

            // Both texts are needed before the empty view's title, message, image and animation
            // are filled in.
            if (emptyTitle != null && emptyMessage != null) {
                TextView titleView = ResourceUtil.getViewByString("generic_empty_title",emptyLayout,activity);
                titleView.setText(emptyTitle);

                TextView msgView = ResourceUtil.getViewByString("generic_empty_msg",emptyLayout,activity);
                msgView.setText(emptyMessage);

                ImageView imgView = ResourceUtil.getViewByString("generic_empty_img",emptyLayout,activity);
                int emptyImgResId = ResourceUtil.getDrawableIdFromString("empty_offers",activity);
                imgView.setImageResource(emptyImgResId);

                LottieAnimationView emptyAnimation = ResourceUtil.getViewByString("generic_empty_animation",emptyLayout,activity);
                emptyAnimation.setVisibility(View.VISIBLE);
                emptyAnimation.setAnimation(ResourceUtil.getRawIdFromString("animation_empty_offers",activity));
                emptyAnimation.playAnimation();
                // The animation loops without end while the empty view is shown.
                emptyAnimation.setRepeatCount(LottieDrawable.INFINITE);
            }
        }
    }

    /**
     * Holds the location list and opens the products page for a tapped row.
     */
    public static class InMarketAdapter extends RecyclerView.Adapter<InMarketAdapter.InMarketViewHolder> {
        public Context mContext;
        public ArrayList<InMarketLocationData> dataList;

        /**
         * Static, so every adapter instance inflates the same row layout.
         */
        public static int layoutId = R.layout.bonus_item_inmarket_location;

        @Override
        public InMarketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            return new InMarketViewHolder(layoutView);
        }

        public InMarketAdapter(Context context) {
            mContext = context;
        }

        public ArrayList<InMarketLocationData> getFullDataList() {
            return dataList;
        }

        @Override
        public void onBindViewHolder(InMarketViewHolder holder, int position) {
            // Visibility is set on each bind so a recycled row is shown again.
            holder.rootLayout.setVisibility(View.VISIBLE);

            // getItemCount returns 0 for a null list, so a bind only happens once a list is
            // present.
            InMarketLocationData location = dataList.get(position);

            // Display location icon
            ImageUtil.displayImage1(location.iconUrl, holder.iconView, R.drawable.img_default, mContext);

            // Display title and subtitle
            holder.titleView.setText(location.placeName);
            holder.subtitleView.setText(location.address);

            // startFrag receives only a fragment type. The chosen location therefore reaches the
            // products fragment through its static setter, which runs first.
            LibUtil.enableButton(holder.rootLayout, new View.OnClickListener() {
                // Runs on each tap, so the location handed over is the one bound to this row at
                // tap time.
                @Override
                public void onClick(View v) {
                    // Set location data for the products fragment
                    InMarketProductFragment.settLocationData(location);

                    // Open the products fragment
                    ContainerLibActivity.startFrag(ContainerLibActivity.FragType.INMARKET_PRODUCTS, mContext);
                }
            });
        }

        @Override
        public int getItemCount() {
            if (dataList == null) return 0;
            return dataList.size();
        }

        /**
         * Stores the list without notifying; updateContent calls notifyDataSetChanged afterwards.
         */
        public void setDataList(ArrayList<InMarketLocationData> dataList) {
            this.dataList = dataList;
        }

        public static class InMarketViewHolder extends RecyclerView.ViewHolder {
            public final RelativeLayout rootLayout;
            public final ImageView iconView;
            public final TextView titleView;
            public final TextView subtitleView;

            /**
             * The row root is cast to RelativeLayout, so the row layout must have one at its root;
             * the child views are found by id name.
             */
            public InMarketViewHolder(View itemView) {
                super(itemView);
                Context cxt = itemView.getContext();
                rootLayout = (RelativeLayout) itemView;
                iconView = ResourceUtil.getViewByString("inmarket_icon", rootLayout, cxt);
                titleView = ResourceUtil.getViewByString("inmarket_title", rootLayout, cxt);
                subtitleView = ResourceUtil.getViewByString("inmarket_subtitle", rootLayout, cxt);
            }
        }
    }

    /**
     * Sets the activity's default app bar title and makes its back action finish the activity.
     */
    private static void initAppBar(String title, final AppCompatActivity activity) {
        AppBarLayout appBarDefault = activity.findViewById(R.id.appbar_default);
        ThemeWidgetUtil.initAppBarDefault(appBarDefault, title, new ThemeWidgetUtil.IAppBarResponse() {
            @Override
            public void onAppBarResponse() {
                activity.finish();
            }
        },activity);
    }
}

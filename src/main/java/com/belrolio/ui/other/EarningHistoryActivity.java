/*
 * Loads the user's earnings history page by page from EarningsHistoryRequest into a RecyclerView
 * and keeps the points total up to date. pageNumber and hasMoreEntries drive paging. Each resume,
 * and each scroll that reaches the last loaded row while more entries remain, fetches the page
 * numbered pageNumber. showEntries then either shows the empty state, stops paging, or adds the
 * rows and advances pageNumber. A page with fewer than 100 entries ends paging. The first page's
 * list object is shared with the adapter, so later pages appended to feedEntries appear after
 * notifyDataSetChanged. startActivityReorder keeps a caller-supplied listener in a static field
 * before launching the screen.
 */
package com.belrolio.ui.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.google.android.material.appbar.AppBarLayout;
import com.belrolio.R;
import com.belrolio.http_request.EarningsHistoryRequest;
import com.belrolio.localcache.DbHome;
import com.belrolio.localcache.LibSharedPrefJson;
import com.belrolio.model.EarningHistoryEntryData;
import com.belrolio.model.OfferData;
import com.belrolio.model.UserLibInfo;
import com.belrolio.ui.home.HorizSuggestedOfferAdapter;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.ImageUtil;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.RecyclerViewItemSpacingUtil;
import com.belrolio.util.RecyclerViewUtil;
import com.belrolio.util.ResourceUtil;
import com.belrolio.util.ThemeWidgetUtil;
import com.belrolio.utils_dialog.ErrorDialogUtil;
import com.belrolio.utils_dialog.LoaderDialogUtil;

import java.util.ArrayList;

/**
 * Paged list of the user's point history. When the first page has no entries, it shows an empty
 * state with suggested offers instead.
 */
public class EarningHistoryActivity extends AppCompatActivity {
    public RecyclerView recyclerView;
    public View emptyLayout;
    public TextView pointsView;

    /**
     * Cleared by showEntries when a page has fewer than 100 entries or an empty later page
     * arrives; it is never set back to true after onCreate.
     */
    public boolean hasMoreEntries;
    /**
     * Number of the next page to request; starts at 1 and is increased only after a non-empty page
     * is shown.
     */
    public int pageNumber = 1;
    /**
     * Ensures the spacing decoration is added to the suggestions list only once, even if the empty
     * first page is shown on several resumes; adding it again would stack the padding.
     */
    private boolean suggestDecorationAdded;
    public EarningsHistoryRequest earningsRequest;
    /**
     * Holds the same list object the adapter shows after page 1, so appending here also grows the
     * adapter's data.
     */
    public ArrayList feedEntries;
    public EarningHistoryAdapter adapter;

    public interface IResponse {
        void onGotoBonusPage();
    }
    /**
     * Static, so the listener is shared across instances and is replaced on each
     * startActivityReorder call.
     */
    public static IResponse responseListener;

    //--------------------------------------- LifeCycle ---------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutIdFromString("profile_fragment_earning_history", this));
        View rootView = findViewById(android.R.id.content);
        ThemeWidgetUtil.initStatusBarColor(this);
        //-----------
        UserLibInfo userInfo = LibSharedPrefJson.getUserInfo(this);

        //----------
        AppBarLayout appBarLayout = (AppBarLayout) ResourceUtil.getViewByString("appbar_default", rootView, this);

        String title = LocStringUtil.getLocString(R.string.profile_earnings_history, this);
        final Activity activity = this;
        ThemeWidgetUtil.IAppBarResponse onAppBarResponse = new ThemeWidgetUtil.IAppBarResponse() {
            @Override
            public void onAppBarResponse() {
                AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
                appCompatActivity.finish();
            }
        };
        ThemeWidgetUtil.initAppBarDefault(appBarLayout, title, onAppBarResponse, this);
        //-----------
        hasMoreEntries = true;
        feedEntries = new ArrayList();
        earningsRequest = new EarningsHistoryRequest();

        recyclerView = (RecyclerView) ResourceUtil.getViewByString("recycler_view_id", rootView, this);
        adapter = new EarningHistoryAdapter(this);
        recyclerView.setAdapter(adapter);
        RecyclerViewUtil.initRecyclerView(recyclerView, adapter, null, this, createScrollListener(), null);
        //-----------

        TextView textView = (TextView) ResourceUtil.getViewByString("earnings_history_username", rootView, this);
        textView.setText(userInfo.displayUsername);

        emptyLayout = ResourceUtil.getViewByString("emptylayout_id", rootView, this);
        pointsView = (TextView) ResourceUtil.getViewByString("earnings_history_points_value", rootView, this);

        // Both the list and the empty state stay hidden until the first response decides which one
        // to show.
        emptyLayout.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
        //------------
        int points1 = userInfo.currentPoints;
        // Shows the cached points at once; showEntries refreshes the total after each fetch.
        pointsView.setText(Integer.toString(points1));

    }
    @Override
    public void onResume() {
        super.onResume();
        handleOnResume();
    }

    public void handleOnResume() {
        // Requests whatever pageNumber currently holds, so after page 1 has loaded, a resume asks
        // for page 2 rather than reloading page 1.
        fetchEarnings();
    }
    //-----------------------------------------------------------------------------
    public static void startActivityReorder(Activity activityCaller, IResponse iResponse) {
        responseListener = iResponse;
        Intent intent = new Intent(activityCaller, EarningHistoryActivity.class);
        // REORDER_TO_FRONT brings an existing instance of this activity to the front instead of
        // stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activityCaller.startActivity(intent);
    }
    //-----------------------------------------------------------------------------
    private RecyclerView.OnScrollListener createScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Compared with the number of rows loaded so far. With 100 entries, reaching
                // position 99 triggers the next fetch if paging is still on.
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                //---------------------
                if (isMoreAvailable(EarningHistoryActivity.this)
                        && lastVisibleItem >= (getFeedEntries(EarningHistoryActivity.this).size() - 1)) {
                    fetchNextPage(EarningHistoryActivity.this);
                }
            }
        };
    }
    public static void fetchNextPage(EarningHistoryActivity activity) {
        activity.fetchEarnings();
    }

    private void fetchEarnings() {
        final EarningHistoryActivity activity = this;
        earningsRequest.fetchMyEarnings(pageNumber, this, new EarningsHistoryRequest.IRequestResponse() {
            @Override
            public void onStartService() {
                LoaderDialogUtil.showLoader(activity);
            }

            @Override
            public void onSuccess(EarningsHistoryRequest.ResponseInfo info) {
                // The user info is saved before applyEntries, because showEntries reads the points
                // total back from shared preferences.
                LibSharedPrefJson.saveUserJsonInfo(info.userJsonInfo, activity);
                applyEntries(EarningHistoryActivity.this, info.mFeedEntryData);
            }

            @Override
            public void onError(ErrorParseUtil.ErrorObject errorObject) {
                ErrorDialogUtil.showErrorDialog2(errorObject, activity);
            }

            @Override
            public void onFinally() {
                LoaderDialogUtil.hideLoader();
            }
        });
    }

    /**
     * Static forwarding helper used from the request callback.
     */
    public static void applyEntries(EarningHistoryActivity activity, ArrayList entries) {
        activity.showEntries(entries);
    }

    public final void showEntries(ArrayList entries) {
        // Reads the total that fetchEarnings has just saved, so the header matches the latest
        // response.
        int points = LibSharedPrefJson.getUserInfo(this).currentPoints;
        pointsView.setText(Integer.toString(points));

        if (entries == null || entries.size() <= 0) {
            // An empty later page (a resume or scroll past the last one) only ends paging: the
            // rows already shown stay.
            if (pageNumber > 1) {
                hasMoreEntries = false;
                return;
            }
            // An empty first page shows the empty state and leaves pageNumber unchanged, so the
            // next resume asks for it again.
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
            //-------------
            String emptyTitle = LocStringUtil.getLocString(R.string.profile_empty_earnings_history_title, this);
            String emptyMsg = LocStringUtil.getLocString(R.string.profile_empty_earnings_history_msg, this);
            ((TextView) ResourceUtil.getViewByString("generic_empty_title", emptyLayout, this)).setText(emptyTitle);
            ((TextView) ResourceUtil.getViewByString("generic_empty_msg", emptyLayout, this)).setText(emptyMsg);
            ((ImageView) ResourceUtil.getViewByString("generic_empty_img", emptyLayout, this))
                    .setImageResource(ResourceUtil.getDrawableIdFromString("empty_earnings_history", this));

            LottieAnimationView animationView = (LottieAnimationView) ResourceUtil.getViewByString(
                    "generic_empty_animation", emptyLayout, this);
            animationView.setVisibility(View.VISIBLE);
            // The animation is chosen by raw resource name and looped with an infinite repeat
            // count.
            animationView.setAnimation(ResourceUtil.getRawIdFromString("animation_empty_earnings_history", this));
            animationView.playAnimation();
            animationView.setRepeatCount(LottieDrawable.INFINITE);
            //-------------
            RecyclerView suggestRecyclerView = (RecyclerView) ResourceUtil.getViewByString(
                    "recycler_view_id_empty_suggest_offers", emptyLayout, this);
            // The suggestion header starts hidden and is shown only when there are offers to list.
            View suggestTextView = (TextView) ResourceUtil.getViewByString(
                    "empty_page_suggest_offer_text", emptyLayout, this);
            suggestTextView.setVisibility(View.GONE);

            // Suggested offers come from the local DbHome cache; a null or empty list hides both
            // the suggestion list and its header.
            ArrayList<OfferData> suggestedOffers = DbHome.getSuggestedOfferDataList();
            if (suggestedOffers != null && suggestedOffers.size() > 0) {
                suggestRecyclerView.setVisibility(View.VISIBLE);
                suggestTextView.setVisibility(View.VISIBLE);
                HorizSuggestedOfferAdapter suggestAdapter = new HorizSuggestedOfferAdapter(this);
                RecyclerViewUtil.initRecyclerViewHorizontal(false, suggestRecyclerView, suggestAdapter, null, this,
                        null, null);
                int edgePadding = getResources().getDimensionPixelSize(R.dimen.spacing_24dp);
                int itemSpacing = getResources().getDimensionPixelSize(R.dimen.spacing_16dp);
                if (!suggestDecorationAdded) {
                    suggestRecyclerView.addItemDecoration(
                            new RecyclerViewItemSpacingUtil.EdgePaddingHorizontalItemDecoration(edgePadding, itemSpacing));
                    suggestDecorationAdded = true;
                }
                suggestAdapter.setDataList(suggestedOffers);
                // After setting the data, the adapter is told to redraw the new list.
                suggestAdapter.notifyDataSetChanged();
                return;
            }
            suggestRecyclerView.setVisibility(View.GONE);
            suggestTextView.setVisibility(View.GONE);
            return;
        }
        emptyLayout.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        //-------------
        // Only page 1 hands its list to the adapter; later pages are added to the list the adapter
        // already holds, then notifyDataSetChanged shows them.
        if (pageNumber == 1) {
            this.feedEntries = entries;
        } else {
            feedEntries.addAll(entries);
        }
        if (pageNumber == 1) {
            adapter.setDataList(entries);
            adapter.notifyDataSetChanged();
        } else if (adapter != null && hasMoreEntries) {
            adapter.notifyDataSetChanged();
        }
        // 100 is the full-page size assumed here: a page of 100 keeps paging on, while a page of,
        // say, 37 marks the last page.
        if (entries.size() < 100) {
            hasMoreEntries = false;
        }
        // Advances only after a non-empty page has been handled, so the next fetch asks for the
        // following page.
        pageNumber++;
    }
    /**
     * Shows one row per EarningHistoryEntryData. The list is shared with the activity and is null
     * until setDataList runs.
     */
    public static class EarningHistoryAdapter extends RecyclerView.Adapter {
        public ArrayList dataList;
        public Context context;

        public EarningHistoryAdapter(Context context) {
            this.dataList = null;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int viewId = ResourceUtil.getLayoutIdFromString("profile_item_earning_history", context);
            View itemView = LayoutInflater.from(parent.getContext()).inflate(viewId, parent, false);
            return new EntryViewHolder(itemView, context);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder rawHolder, final int position) {
            EntryViewHolder holder = (EntryViewHolder) rawHolder;
            // Rows are recycled, so every optional field below is explicitly shown or hidden for
            // each bind.
            holder.itemView.setVisibility(View.VISIBLE);
            //-------------
            EarningHistoryEntryData entry = (EarningHistoryEntryData) dataList.get(position);

            // A null points string hides the value but keeps its space (INVISIBLE); otherwise
            // isPositive chooses between the normal and negative earnings colours.
            if (entry.pointsStr != null) {
                holder.valueView.setVisibility(View.VISIBLE);
                holder.valueView.setText(entry.pointsStr);

                if (entry.isPositive) {
                    int colorId = ResourceUtil.getColor2("earnings_text", context);
                    holder.valueView.setTextColor(colorId);
                } else {
                    int colorId = ResourceUtil.getColor2("earnings_text_negative", context);
                    holder.valueView.setTextColor(colorId);
                }
            } else {
                holder.valueView.setVisibility(View.INVISIBLE);
            }

            holder.titleView.setText(entry.title);

            // A null description hides the subtitle the same way, keeping the row height stable.
            if (entry.desc != null) {
                holder.subtitleView.setVisibility(View.VISIBLE);
                holder.subtitleView.setText(entry.desc);
            } else {
                holder.subtitleView.setVisibility(View.INVISIBLE);
            }

            // Loads the icon from its URL, with img_default as the fallback drawable.
            ImageUtil.displayImage1(entry.feedIconURL, holder.feedIcon, R.drawable.img_default, context);

            holder.dateView.setText(entry.dateTxt);
        }

        @Override
        public int getItemCount() {
            // Reports zero rows while no list has been set.
            return dataList == null ? 0 : dataList.size();
        }

        /**
         * Stores the reference without copying, so later changes to the same list appear after a
         * notify call.
         */
        public void setDataList(ArrayList list) {
            dataList = list;
        }

        public static class EntryViewHolder extends RecyclerView.ViewHolder {
            public final View itemView;
            public final TextView titleView;
            public final TextView valueView, subtitleView, dateView;
            public final ImageView feedIcon;

            /**
             * Child views are resolved by resource name once per holder, so binding does no
             * lookups.
             */
            public EntryViewHolder(View itemView, Context context) {
                super(itemView);
                this.itemView = itemView;

                ImageView imageView = (ImageView) ResourceUtil.getViewByString("item_point_feed_icon", itemView, context);
                this.feedIcon = imageView;

                titleView = (TextView) ResourceUtil.getViewByString("item_point_feed_title", itemView, context);
                subtitleView = (TextView) ResourceUtil.getViewByString("item_point_feed_subtitle", itemView, context);
                valueView = (TextView) ResourceUtil.getViewByString("item_point_feed_value", itemView, context);

                dateView = (TextView) ResourceUtil.getViewByString("item_point_feed_date", itemView, context);
            }
        }
    }
    /**
     * Static accessors used by the scroll listener to read paging state from the activity.
     */
    public static ArrayList getFeedEntries(EarningHistoryActivity activity) {
        return activity.feedEntries;
    }
    public static boolean isMoreAvailable(EarningHistoryActivity activity) {
        return activity.hasMoreEntries;
    }
}

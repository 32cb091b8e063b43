/*
 * Displays the global feed in a grid, with an empty-state layout in its place when there are no
 * items. Each onResume checks a stored timestamp: if it is outdated, GlobalFeedFetchHelper fetches
 * for the current user and GlobalFeedFetchListener shows the result; otherwise the feeds come from
 * the local database. Both paths end in showFeeds, which makes exactly one of the two views
 * visible and binds a new adapter. Progress is shown when the request starts and hidden in
 * onFinally.
 */
package com.cynerix.app.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.cynerix.app.R;
import com.cynerix.app.http_request.GlobalFeedFetchHelper;
import com.cynerix.app.localcache.database.DBUtil;
import com.cynerix.app.localcache.preference.SharedPrefTimeStamp;
import com.cynerix.app.model.GlobalFeedObject;
import com.cynerix.app.ui.adapter.GlobalFeedGridAdapter;
import com.cynerix.app.util.MyUtil;
import com.cynerix.app.util.ViewUtil;
import com.cynerix.app.util.ServiceUtil;

import java.util.ArrayList;

public class GlobalFeedFragment extends Fragment {
    private GridView feedGrid;
    private RelativeLayout emptyLayout;

    private ProgressDialog progressDialog;
    private GlobalFeedFetchHelper fetchHelper;

    /**
     * Static accessor so the static listener can reach the dialog.
     */
    public static ProgressDialog getProgressDialog(GlobalFeedFragment fragment) {
        return fragment.progressDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notif_global, container, false);

        //Grid and layout
        feedGrid = (GridView) view.findViewById(R.id.notif_grid);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.notif_main_empty_layout);
        //progress
        progressDialog = ViewUtil.initProgressDialog(this.getActivity());
        progressDialog.setMessage(getString(R.string.process_loading));

        //http fetch Helper
        fetchHelper = new GlobalFeedFetchHelper( (AppCompatActivity)this.getActivity(), new GlobalFeedFetchListener(this));
        // Both views start hidden, and showFeeds later makes exactly one of them visible.
        feedGrid.setVisibility(View.INVISIBLE);
        emptyLayout.setVisibility(View.INVISIBLE);
        return view;
    }

    private void showFeeds(ArrayList<GlobalFeedObject> objs) {
        // Null and empty are treated alike; example: an empty cache hides the grid and shows the
        // empty layout.
        boolean isEmpty = objs == null || objs.isEmpty();
        feedGrid.setVisibility(isEmpty ? View.INVISIBLE : View.VISIBLE);
        emptyLayout.setVisibility(isEmpty ? View.VISIBLE : View.INVISIBLE);
        // The adapter is created and set even when objs is null or empty.
        GlobalFeedGridAdapter adapter = new GlobalFeedGridAdapter(getActivity(), objs);
        feedGrid.setAdapter(adapter);
    }

    public static void displayFeeds(GlobalFeedFragment fragment, ArrayList<GlobalFeedObject> objs) {
        fragment.showFeeds(objs);
    }

    @Override
    public void onResume() {
        super.onResume();
        // SharedPrefTimeStamp decides from the GLOBAL_FEED_TS entry whether the data has expired,
        // and this is checked again on each resume.
        boolean isOutdated = SharedPrefTimeStamp.timeStampIsOutdated(SharedPrefTimeStamp.TimeStampKey.GLOBAL_FEED_TS, getActivity());
        if (isOutdated) {
            Log.d("globalfeed" , "isoutdated");
            // The cached user's id is sent with the fetch.
            int userId = MyUtil.getUserInfoAll(getActivity()).getUserInfo().getUserId();
            fetchHelper.initStartTask(userId);
        } else {
            Log.d("globalfeed" , "not outdated. Do cache");
            // The cached path makes no network call and shows the database contents directly.
            ArrayList<GlobalFeedObject> feeds = DBUtil.getAllGlobalFeeds(getActivity());
            showFeeds(feeds);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    //********* MISC *************///
    public static Activity getHostActivity(GlobalFeedFragment fragment) {
        // Returns null once the fragment is detached, which the listener checks before touching
        // views.
        return fragment.getActivity();
    }

    private static class GlobalFeedFetchListener implements GlobalFeedFetchHelper.INotifGlobalResponse {
        private final GlobalFeedFragment fragment;

        GlobalFeedFetchListener(GlobalFeedFragment fragment) { this.fragment = fragment; }

        @Override
        public void onStartService() { ViewUtil.safeShowProgress(getProgressDialog(fragment)); }

        @Override
        public void onSuccess(ArrayList<GlobalFeedObject> feedsData) {
            // The response can arrive after the fragment has left its activity; in that case the
            // result is dropped and no view is touched.
            if (getHostActivity(fragment) != null) {
                displayFeeds(fragment, feedsData);
            }
        }

        @Override
        public void onError(ServiceUtil.ErrorObject error) { ServiceUtil.handleError(error, getHostActivity(fragment)); }

        @Override
        public void onFinally() { ViewUtil.safeHideProgress(getProgressDialog(fragment)); }
    }
}

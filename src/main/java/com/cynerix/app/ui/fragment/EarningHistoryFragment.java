/*
 * Shows the user's point balance and a paged grid of earning history. onCreateView resets paging
 * and asks EarningHistoryHelper for page 1. Each result is appended to entries by the callback and
 * passed to populateFeed, which shows the empty container when the balance is 0 and otherwise
 * shows the grid and advances the page counter. The scroll listener asks for the next page when
 * the grid end is visible and hasMorePages is still true.
 */
package com.cynerix.app.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.AbsListView;

import com.cynerix.app.R;
import com.cynerix.app.http_request.EarningHistoryHelper;
import com.cynerix.app.model.EarningHistoryEntryData;
import com.cynerix.app.model.UserData;
import com.cynerix.app.ui.adapter.EarningHistoryAdapter;
import com.cynerix.app.util.MyUtil;

import java.util.ArrayList;

public class EarningHistoryFragment extends Fragment {

	private Activity activity;
	private ArrayList<EarningHistoryEntryData> entries;
	private RelativeLayout emptyContainer;
	private TextView pointsText;
	private GridView pointsGrid;
	private EarningHistoryHelper historyHelper;
	private int userId;
	private int page = 1;
	private boolean hasMorePages;
	private EarningHistoryAdapter adapter;

	public EarningHistoryFragment() {
	}

	/**
	 * Static accessors give the static nested callbacks access to the fragment's private state.
	 */
	public static Activity getHostActivity(EarningHistoryFragment fragment) {
		return fragment.activity;
	}

	public static TextView getPointsText(EarningHistoryFragment fragment) {
		return fragment.pointsText;
	}

	public static boolean hasMorePages(EarningHistoryFragment fragment) {
		return fragment.hasMorePages;
	}

	public static ArrayList getEntries(EarningHistoryFragment fragment) {
		return fragment.entries;
	}

	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		View rootView = inflater.inflate(R.layout.fragment_earning_history, container, false);
		activity = getActivity();
		// Every new view restarts paging state with an empty list and assumes more pages exist.
		// The page counter is reset to the first page as well.
		page = 1;
		hasMorePages = true;
		entries = new ArrayList<>();
		historyHelper = new EarningHistoryHelper(getActivity(), new EarningHistoryCallback(this));
		pointsGrid = (GridView) rootView.findViewById(R.id.point_main_activity_grid);
		emptyContainer = (RelativeLayout) rootView.findViewById(R.id.point_main_empty_container);
		pointsText = (TextView) rootView.findViewById(R.id.point_main_points);
		visibleEmptyContainer(false);
		visibleGrid(false);
		handleFetchFeeds();
		return rootView;
	}

	public void handleFetchFeeds() {
		UserData curUserData = MyUtil.getUserInfoAll(activity);
		// page is the next page to request. It starts at 1 and is advanced only by populateFeed.
		userId = curUserData.getUserInfo().getUserId();
		historyHelper.initStartTask(userId, page);
	}

	public void populateFeed(ArrayList<EarningHistoryEntryData> resultData) {
		UserData user = MyUtil.getUserInfoAll(activity);
		userId = user.getUserInfo().getUserId();
		// The stored balance, not the entry count, chooses the empty view. A balance of 0 hides
		// the grid even if history came back, and page is not advanced.
		int pointCount = user.getUserInfo().getCurrentBalance();

		pointsText.setText(Integer.toString(pointCount));
		if (pointCount == 0) {
			visibleEmptyContainer(true);
			visibleGrid(false);
		} else {
			visibleEmptyContainer(false);
			visibleGrid(true);
			// resultData is the same list the callback appends to, so the adapter built on page 1
			// already holds every later page.
			entries = resultData;
			if (page == 1) {
				// The adapter and scroll listener are attached only for the first page. Later
				// pages just refresh the adapter.
				adapter = new EarningHistoryAdapter(activity, entries);
				pointsGrid.setAdapter(adapter);
				pointsGrid.setOnScrollListener(new EarningHistoryScrollListener(this));
			} else {
				// load any additional pages
				if (adapter != null && hasMorePages) {
					adapter.notifyDataSetChanged();
				}
			}
			// a page with fewer than 100 entries is the last one
			if(entries != null && entries.size() < page * 100) {
				// The check compares the whole accumulated list with page * 100. After page 2, a
				// list of 150 entries is below 200, so paging stops, while 200 entries would keep
				// it going.
				hasMorePages = false;
			}
			// The counter advances only after a page has been shown.
			page++;
		}
	}

	private void visibleGrid(final boolean visible) {
		// INVISIBLE keeps the grid's space in the layout, unlike GONE.
		pointsGrid.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	private void visibleEmptyContainer(final boolean visible) {
		emptyContainer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Each page is added to the list the grid shows, then the whole list is shown.
	 */
	private static class EarningHistoryCallback implements EarningHistoryHelper.IEarninigHistoryResponse {
		private final EarningHistoryFragment fragment;

		EarningHistoryCallback(EarningHistoryFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onStartService() {
		}

		@Override
		public void onSuccess(ArrayList<EarningHistoryEntryData> pageEntries) {
			// Appending to the fragment's own list, before populateFeed reassigns entries to that
			// same list, keeps all pages in one collection.
			ArrayList<EarningHistoryEntryData> all = getEntries(fragment);
			all.addAll(pageEntries);
			fragment.populateFeed(all);
		}
	}

	/**
	 * Reaching the end of the grid asks for the next page while there are more.
	 */
	private static class EarningHistoryScrollListener implements AbsListView.OnScrollListener {
		private final EarningHistoryFragment fragment;

		EarningHistoryScrollListener(EarningHistoryFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Fires when the last item is visible. For example, first 90 plus 10 visible reaches a
			// total of 100 and requests the next page. totalItemCount > 0 stops an empty grid from
			// fetching.
			if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && hasMorePages(fragment)) {
				fragment.handleFetchFeeds();
			}
		}
	}
}

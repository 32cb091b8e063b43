/*
 * Binds a survey category: a header title, a screenout subtitle, a header click that opens the
 * screenout dialog, and a horizontal snap grid of survey entries. Each call builds a new
 * HorizSurveyAdapter with no caching. The grid is initialised with the list size before the data
 * is set. The empty view is hidden whether or not surveys exist.
 */
package com.belrolio.ui.entry_view_util;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrolio.R;
import com.belrolio.model.CategorySurveyData;
import com.belrolio.model.SurveySdkData;
import com.belrolio.ui.home.HorizSurveyAdapter;
import com.belrolio.util.LibUtil;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.RecyclerViewUtil;
import com.belrolio.utils_dialog.ScreenoutInfoDialogUtil;

import java.util.ArrayList;

public class CategorySurveyEntryViewUtil {
	public static void initCategorSurveyView(View view, final CategorySurveyData categoryData, final Activity activity) {
		final RelativeLayout category = (RelativeLayout)com.belrolio.util.ResourceUtil.getViewByString("category_container_id1", view, activity);
		final TextView categoryTitle = (TextView)com.belrolio.util.ResourceUtil.getViewByString("category_title_id1", view, activity);
		categoryTitle.setText(categoryData.categoryTitle);
		categoryTitle.setVisibility(View.VISIBLE);
		
		final ImageView subtitleImage = (ImageView)com.belrolio.util.ResourceUtil.getViewByString("category_subtitle_image", view, activity);
		final TextView subtitle = (TextView)com.belrolio.util.ResourceUtil.getViewByString("category_subtitle", view, activity);
		// INVISIBLE keeps the subtitle image's space while the localized screenout label is shown;
		// without screenout data both views collapse with GONE.
		if (categoryData.screenoutDialogData != null) {
			subtitleImage.setVisibility(View.INVISIBLE);
			subtitle.setVisibility(View.VISIBLE);
			subtitle.setText(LocStringUtil.getLocString(R.string.category_label_screenout_info, activity));
		} else {
			subtitleImage.setVisibility(View.GONE);
			subtitle.setVisibility(View.GONE);
		}

		// The listener is always attached, but it checks screenoutDialogData at click time, so
		// clicking does nothing when the field is null then.
		LibUtil.enableButton(category, new View.OnClickListener() {
 			@Override
 			public void onClick(View view) {
 				if (categoryData.screenoutDialogData != null) {
 	 				ScreenoutInfoDialogUtil.showDialogScreenout(categoryData.screenoutDialogData, null, activity);
 				}
 			}
 		});

		// Without a recycler view in this layout the header stays bound and the list setup is
		// skipped.
		RecyclerView recyclerView = (RecyclerView)com.belrolio.util.ResourceUtil.getViewByString("recycler_view_id", view, activity);
		if (recyclerView == null)
			return;
		View emptyItemView = com.belrolio.util.ResourceUtil.getViewByString("empty_item_id", view, activity);
		recyclerView.setVisibility(View.VISIBLE);
		final ArrayList<SurveySdkData> surveySdkDataList = categoryData.surveySdkDataList;

		HorizSurveyAdapter horizAdapter = new HorizSurveyAdapter(activity, activity, new HorizSurveyAdapter.IClickResponse() {
			@Override
			public void onClick(SurveySdkData surveyData) {
			}
		}, 3);
		// surveySdkDataList must be non-null here, since its size is read for the grid setup.
		RecyclerViewUtil.initRecyclerViewHorizontalSnapGrid(recyclerView, horizAdapter, 3, surveySdkDataList.size(), null, activity, null, null);
		horizAdapter.setDataList(surveySdkDataList);

		// With no surveys, both the list and the empty view are hidden, leaving only the header.
		if (surveySdkDataList.size() > 0) {
			recyclerView.setVisibility(View.VISIBLE);
			emptyItemView.setVisibility(View.GONE);
		} else {
			recyclerView.setVisibility(View.GONE);
			emptyItemView.setVisibility(View.GONE);
		}
	}
}

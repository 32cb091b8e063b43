/*
 * Binds a category row with a title that carries the badge count, a hidden chevron and a
 * horizontal list of badges. As in the article row, the adapter and the item decoration live in
 * static fields shared by all calls, and the adapter is held through a WeakReference. Here a
 * rebuild happens only when the adapter is gone or this RecyclerView holds a different one. A
 * change in list size alone keeps the current adapter and only swaps its data.
 */
package com.belrolio.ui.entry_view_util;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrolio.R;
import com.belrolio.model.BadgeData;
import com.belrolio.model.CategoryBadgeData;
import com.belrolio.ui.home.HorizBadgeAdapter;
import com.belrolio.util.RecyclerViewItemSpacingUtil;
import com.belrolio.util.RecyclerViewUtil;
import com.belrolio.util.ResourceUtil;
import com.belrolio.util.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CategoryBadgeEntryViewUtil {
    public static WeakReference<HorizBadgeAdapter> badgeAdapter;
    public static ArrayList cachedBadgeDataList;
    public static RecyclerViewItemSpacingUtil.EdgePaddingHorizontalItemDecoration itemDecoration;

    public static void initCategorBadgeView(View entryView, CategoryBadgeData data,
                                            Activity activity, HorizBadgeAdapter.IResponse responseCb) {
        RelativeLayout categoryContainerView = (RelativeLayout) ResourceUtil.getViewByString("category_container_id1", entryView, activity);

        TextView categoryTitleView = (TextView) ResourceUtil.getViewByString("category_title_id1", entryView, activity);
        String categoryTitle = data.categoryTitle;

        if (categoryTitle != null) {
            // The count is the size of badgeDataList. With 3 badges, the title text is built by
            // StringUtil.createResultString from the title and "3".
            String countStr = Integer.toString(data.badgeDataList.size());
            String resultStr = StringUtil.createResultString(categoryTitle, countStr);
            categoryTitleView.setText(resultStr);
            categoryTitleView.setVisibility(View.VISIBLE);
        } else {
            categoryTitleView.setVisibility(View.GONE);
        }

        View categoryChevronView = ResourceUtil.getViewByString("category_icon_chevron_bg", entryView, activity);
        categoryChevronView.setVisibility(View.GONE);

        ArrayList<BadgeData> badgeDataList = data.badgeDataList;
        RecyclerView recyclerView = (RecyclerView) ResourceUtil.getViewByString("recycler_view_id", entryView, activity);
        recyclerView.setVisibility(View.VISIBLE);

        HorizBadgeAdapter horizAdapter = badgeAdapter == null ? null : badgeAdapter.get();
        // The responseCb given when the adapter is built stays with that adapter. A reused adapter
        // keeps it and ignores the callback passed in later binds.
        if (horizAdapter == null || recyclerView.getAdapter() != horizAdapter) {
            // The previous decoration is removed before a new one is added, so this RecyclerView
            // does not pick up the spacing twice after a rebuild.
            if(itemDecoration != null) {
                recyclerView.removeItemDecoration(itemDecoration);
            }

            horizAdapter = new HorizBadgeAdapter(activity, responseCb);
            badgeAdapter = new WeakReference<HorizBadgeAdapter>(horizAdapter);
            cachedBadgeDataList = badgeDataList;
            RecyclerViewUtil.initRecyclerViewHorizontal(false, recyclerView, horizAdapter, null, activity, null, null);

            int edgePaddingHorizontalSize = activity.getResources().getDimensionPixelSize(R.dimen.page_generic_padding);
            int itemSpacing = activity.getResources().getDimensionPixelSize(R.dimen.spacing_between_horiz_item);
            itemDecoration = new RecyclerViewItemSpacingUtil.EdgePaddingHorizontalItemDecoration(edgePaddingHorizontalSize, itemSpacing);
            recyclerView.addItemDecoration(itemDecoration);
        }
        // This runs on every bind, so a reused adapter still shows the latest list.
        horizAdapter.setDataList(badgeDataList);
        horizAdapter.notifyDataSetChanged();
    }
}

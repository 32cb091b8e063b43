/*
 * Binds a category row that shows an optional title above a horizontal list of articles. The
 * adapter, the last article list and the item decoration are kept in static fields shared by every
 * call. Consecutive binds therefore reuse one adapter and only redo the RecyclerView setup under
 * the conditions checked below. The adapter is held through a WeakReference, so once nothing else
 * refers to it, the next bind builds a new one.
 */
package com.belrolio.ui.entry_view_util;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrolio.R;
import com.belrolio.model.ArticleData;
import com.belrolio.model.CategoryArticleData;
import com.belrolio.ui.home.HorizArticleAdapter;
import com.belrolio.util.RecyclerViewItemSpacingUtil;
import com.belrolio.util.RecyclerViewUtil;
import com.belrolio.util.ResourceUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CategoryArticleEntryViewUtil {
    public static WeakReference<HorizArticleAdapter> articleAdapter;
    public static ArrayList cachedArticleList;
    public static RecyclerViewItemSpacingUtil.EdgePaddingHorizontalItemDecoration itemDecoration;

    public static void initCategorArticleView(View entryView, CategoryArticleData data, Activity activity) {
        RelativeLayout categoryContainerView = (RelativeLayout) ResourceUtil.getViewByString("category_container_id1", entryView, activity);

        String categoryTitle = null;

        TextView categoryTitleView = (TextView) ResourceUtil.getViewByString("category_title_id1", entryView, activity);
        categoryTitle = data.categoryTitle;

        if (categoryTitle != null) {
            categoryTitleView.setText(categoryTitle);
            categoryTitleView.setVisibility(View.VISIBLE);
        } else {
            categoryTitleView.setVisibility(View.GONE);
        }

        ArrayList<ArticleData> articleDataList = data.articleDataList;
        RecyclerView recyclerView = (RecyclerView) ResourceUtil.getViewByString("recycler_view_id", entryView, activity);
        recyclerView.setVisibility(View.VISIBLE);

        HorizArticleAdapter horizAdapter = articleAdapter == null ? null : articleAdapter.get();
        // A rebuild happens when the cached adapter is gone, no list was cached, or the item count
        // changed (for example 5 cached and 6 now). It also happens when this RecyclerView holds a
        // different adapter, as when another RecyclerView was the last one bound here.
        if (horizAdapter == null || cachedArticleList == null || cachedArticleList.size() != articleDataList.size() || recyclerView.getAdapter() != horizAdapter) {
            horizAdapter = new HorizArticleAdapter(activity);
            articleAdapter = new WeakReference<HorizArticleAdapter>(horizAdapter);
            cachedArticleList = articleDataList;
            RecyclerViewUtil.initRecyclerViewHorizontal(true, recyclerView, horizAdapter, null, activity, null, null);

            int edgePaddingHorizontalSize = activity.getResources().getDimensionPixelSize(R.dimen.page_generic_padding);
            int itemSpacing = activity.getResources().getDimensionPixelSize(R.dimen.spacing_between_horiz_item);
            // The old decoration is removed first, as in the badge entry.
            if (itemDecoration != null) {
                recyclerView.removeItemDecoration(itemDecoration);
            }
            itemDecoration = new RecyclerViewItemSpacingUtil.EdgePaddingHorizontalItemDecoration(edgePaddingHorizontalSize, itemSpacing);
            recyclerView.addItemDecoration(itemDecoration);
        }
        // These lines run on every bind, so even a reused adapter receives the new list and
        // redraws fully.
        horizAdapter.setDataList(articleDataList);
        horizAdapter.notifyDataSetChanged();
    }
}

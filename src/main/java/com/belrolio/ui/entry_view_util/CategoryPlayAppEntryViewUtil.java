package com.belrolio.ui.entry_view_util;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrolio.model.CategoryPlayAppData;
import com.belrolio.model.PlayWithAppSdkData;
import com.belrolio.ui.home.HorizPlayWithAppSdkAdapter;
import com.belrolio.util.RecyclerViewUtil;
import com.belrolio.util.ResourceUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Binds the home play-with-app category: a title and a horizontal list of SDK cards (Adjoe
 * playtime, MyChips). The adapter is static, so every entry bound through this class shares it.
 */
public class CategoryPlayAppEntryViewUtil {
    public static WeakReference<HorizPlayWithAppSdkAdapter> playAppAdapter;

    public static void initCategorViewHomePage(View entryView, CategoryPlayAppData data, Activity activity, HorizPlayWithAppSdkAdapter.IClickResponse clickResponse) {
        RelativeLayout categoryContainerView = (RelativeLayout) ResourceUtil.getViewByString("category_container_id1", entryView, activity);
        categoryContainerView.setClickable(false);

        TextView categoryTitleView = (TextView) ResourceUtil.getViewByString("category_title_id1", entryView, activity);
        categoryTitleView.setText(data.categoryTitle);

        View categoryChevronView = ResourceUtil.getViewByString("category_icon_chevron_bg", entryView, activity);
        categoryChevronView.setVisibility(View.GONE);

        ArrayList<PlayWithAppSdkData> playWithAppSdkList = data.playWithAppSdkList;
        RecyclerView recyclerView = (RecyclerView) ResourceUtil.getViewByString("recycler_view_id", entryView, activity);

        // Without any card the whole category, header included, is hidden.
        if (playWithAppSdkList.size() > 0) {
            categoryContainerView.setVisibility(View.VISIBLE);
            categoryTitleView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);

            // The click response from the bind that creates the adapter is kept. Later binds
            // that reuse it do not replace it.
            HorizPlayWithAppSdkAdapter horizAdapter = playAppAdapter == null ? null : playAppAdapter.get();
            if (horizAdapter == null || recyclerView.getAdapter() != horizAdapter) {
                horizAdapter = new HorizPlayWithAppSdkAdapter(activity, clickResponse);
                RecyclerViewUtil.initRecyclerViewHorizontal(true, recyclerView, horizAdapter, null, activity, null, null);
                playAppAdapter = new WeakReference<HorizPlayWithAppSdkAdapter>(horizAdapter);
            }
            horizAdapter.setDataList(playWithAppSdkList);
            horizAdapter.notifyDataSetChanged();
        } else {
            categoryContainerView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }
    }
}

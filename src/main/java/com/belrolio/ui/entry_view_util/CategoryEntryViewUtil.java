/*
 * Sets a bonus page header from one CategoryDataV2 by looking up its views by id name inside
 * entryView. It keeps no state, so the same row can be bound again with other data.
 */
package com.belrolio.ui.entry_view_util;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrolio.model.CategoryDataV2;
import com.belrolio.util.ResourceUtil;

/**
 * Binds a bonus page section header. Both category types share one look: a title and an optional
 * subtitle, with no chevron and no click.
 */
public class CategoryEntryViewUtil {
    public static void initCategorViewBonusPage(View entryView, CategoryDataV2 data, Activity activity) {
        // The entry layout must define category_container_id1, category_title_id1,
        // category_subtitle and category_icon_chevron_bg, since each is fetched by name.
        RelativeLayout categoryContainerView = (RelativeLayout) ResourceUtil.getViewByString("category_container_id1", entryView, activity);
        categoryContainerView.setClickable(false);

        TextView categoryTitleView = (TextView) ResourceUtil.getViewByString("category_title_id1", entryView, activity);
        // Visibility is set in both branches, so a view reused from an earlier bind never keeps
        // that bind's state.
        if (data.categoryTitle != null) {
            categoryTitleView.setText(data.categoryTitle);
            categoryTitleView.setVisibility(View.VISIBLE);
        } else {
            categoryTitleView.setVisibility(View.GONE);
        }

        TextView categorySubtitleView = (TextView) ResourceUtil.getViewByString("category_subtitle", entryView, activity);
        // Only null hides the subtitle. An empty string still shows an empty line.
        if (data.categorySubtitle != null) {
            categorySubtitleView.setText(data.categorySubtitle);
            categorySubtitleView.setVisibility(View.VISIBLE);
        } else {
            categorySubtitleView.setVisibility(View.GONE);
        }

        // The scratcher header uses the same id and makes the chevron visible, so it is hidden
        // here explicitly.
        View categoryChevronView = ResourceUtil.getViewByString("category_icon_chevron_bg", entryView, activity);
        categoryChevronView.setVisibility(View.GONE);
    }
}

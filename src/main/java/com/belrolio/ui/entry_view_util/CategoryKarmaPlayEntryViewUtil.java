package com.belrolio.ui.entry_view_util;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrolio.model.CategoryKarmaPlayData;
import com.belrolio.util.ResourceUtil;

/**
 * Binds the KarmaPlay section header of the bonus page. The KarmaPlay cards are separate rows
 * that follow it, so the header holds only its texts.
 */
public class CategoryKarmaPlayEntryViewUtil {
    public static void initCategorViewBonusPage(View entryView, CategoryKarmaPlayData data, Activity activity) {
        RelativeLayout categoryContainerView = (RelativeLayout) ResourceUtil.getViewByString("category_container_id1", entryView, activity);
        // A category without any KarmaPlay entry hides its header, as the tagged offer sections
        // on the home page do.
        if (data.checkIsEmpty()) {
            categoryContainerView.setVisibility(View.GONE);
            return;
        }
        categoryContainerView.setVisibility(View.VISIBLE);
        categoryContainerView.setClickable(false);

        TextView categoryTitleView = (TextView) ResourceUtil.getViewByString("category_title_id1", entryView, activity);
        categoryTitleView.setText(data.categoryTitle);
        categoryTitleView.setVisibility(View.VISIBLE);

        TextView categorySubtitleView = (TextView) ResourceUtil.getViewByString("category_subtitle", entryView, activity);
        if (data.categorySubtitle != null) {
            categorySubtitleView.setText(data.categorySubtitle);
            categorySubtitleView.setVisibility(View.VISIBLE);
        } else {
            categorySubtitleView.setVisibility(View.GONE);
        }

        View categoryChevronView = ResourceUtil.getViewByString("category_icon_chevron_bg", entryView, activity);
        categoryChevronView.setVisibility(View.GONE);
    }
}

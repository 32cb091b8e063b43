package com.belrolio.ui.entry_view_util;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrolio.core.ConfigGeneral;
import com.belrolio.core.LibConstants;
import com.belrolio.model.GeneralTypeCoreData;
import com.belrolio.util.ImageUtil;
import com.belrolio.util.ResourceUtil;

/**
 * Binds a bonus page general SDK entry (videos, in-market, fyber). The image and description
 * colour come from ConfigGeneral by generalId; the click is set by BonusPageAdapter.
 */
public class GeneralTypeEntryViewUtil {
    public static void initGeneralTypeView(View entryView, GeneralTypeCoreData data, Activity activity) {
        ConfigGeneral.UIVisualInfo visualInfo = ConfigGeneral.getVisualInfo(data.generalId);

        ImageView iconView = (ImageView) ResourceUtil.getViewByString("default_generalsdk_icon", entryView, activity);
        // An unknown generalId has no image name; the layout's own image is then kept.
        if (visualInfo.imageDrawableStringId != null) {
            iconView.setImageResource(ResourceUtil.getDrawableIdFromString(visualInfo.imageDrawableStringId, activity));
        }

        TextView titleView = (TextView) ResourceUtil.getViewByString("generalsdk_title", entryView, activity);
        titleView.setText(data.title);

        TextView descView = (TextView) ResourceUtil.getViewByString("generalsdk_desc1", entryView, activity);
        if (data.desc1 != null) {
            descView.setVisibility(View.VISIBLE);
            descView.setText(data.desc1);
            descView.setTextColor(ResourceUtil.getColor2(visualInfo.descColorStringId, activity));
        } else {
            descView.setVisibility(View.GONE);
        }

        // Videos are the only entry with a state. When none may be watched the icon is greyed;
        // a tap then shows the limit notice instead of starting a video.
        boolean isActive = !LibConstants.GENERAL_ALL_VIDEOS_ID.equals(data.generalId) || "video_ready_yes".equals(data.entryState);
        ImageUtil.setImgAppearanceActiveInactive(iconView, isActive);
    }
}

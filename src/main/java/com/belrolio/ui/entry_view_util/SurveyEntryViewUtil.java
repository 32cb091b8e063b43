package com.belrolio.ui.entry_view_util;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrolio.R;
import com.belrolio.core.ConfigSurvey;
import com.belrolio.core.LibConstants;
import com.belrolio.model.SurveySdkData;
import com.belrolio.sdk.TapResearchUtil;
import com.belrolio.util.ResourceUtil;

/**
 * Binds one survey wall card of the home survey category. Its image and colours come from
 * ConfigSurvey by generalId; the click is set by HorizSurveyAdapter.
 */
public class SurveyEntryViewUtil {
    public static void initSurveyTypeView(View entryView, SurveySdkData data, Activity activity) {
        ConfigSurvey.UIVisualInfo visualInfo = ConfigSurvey.getVisualInfo(data.generalId);

        // Card background: the SDK colour, filled with its click colour while pressed.
        float radius = activity.getResources().getDimension(R.dimen.item_offer_radius);
        GradientDrawable pressedState = new GradientDrawable();
        pressedState.setCornerRadius(radius);
        pressedState.setColor(ResourceUtil.getColor2(visualInfo.clickColorIdStr, activity));
        GradientDrawable defaultState = new GradientDrawable();
        defaultState.setCornerRadius(radius);
        defaultState.setColor(ResourceUtil.getColor2(visualInfo.backgroundColorIdStr, activity));
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, pressedState);
        // The empty state set matches every state, so it must be added last.
        states.addState(new int[]{}, defaultState);
        entryView.setBackground(states);

        ImageView iconView = (ImageView) ResourceUtil.getViewByString("default_generalsdk_icon", entryView, activity);
        iconView.setImageResource(ResourceUtil.getDrawableIdFromString(visualInfo.imageIdStr, activity));

        TextView titleView = (TextView) ResourceUtil.getViewByString("generalsdk_title", entryView, activity);
        titleView.setText(data.title);

        TextView descView = (TextView) ResourceUtil.getViewByString("generalsdk_desc1", entryView, activity);
        if (data.desc1 != null) {
            descView.setVisibility(View.VISIBLE);
            descView.setText(data.desc1);
        } else {
            descView.setVisibility(View.GONE);
        }

        // TapResearch may run a currency sale. The flag is stored on the data so a click opens
        // the sales wall, and the card then shows the sales points text.
        if (LibConstants.GENERAL_TAPRESEARCH_ID.equals(data.generalId)) {
            data.isTapResearchCurrencySale = TapResearchUtil.checkHasCurrencySale(activity);
        }
        String pointsStr = data.pointsContainerText1;
        if (data.isTapResearchCurrencySale && data.pointsContainerTextSales != null) {
            pointsStr = data.pointsContainerTextSales;
        }
        View pointsContainer = ResourceUtil.getViewByString("points_container", entryView, activity);
        if (pointsStr != null) {
            pointsContainer.setVisibility(View.VISIBLE);
            TextView pointsView = (TextView) ResourceUtil.getViewByString("generalsdk_points", entryView, activity);
            pointsView.setText(pointsStr);
        } else {
            pointsContainer.setVisibility(View.GONE);
        }

        // Marks walls that pay more once the user's profile is complete.
        View profileIncompleteView = ResourceUtil.getViewByString("profile_incomplete_container", entryView, activity);
        profileIncompleteView.setVisibility(data.isShowProfileIncomplete ? View.VISIBLE : View.GONE);
    }
}

package com.belrolio.ui.entry_view_util;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrolio.R;
import com.belrolio.core.ConfigPlayWithApp;
import com.belrolio.model.PlayWithAppSdkData;
import com.belrolio.util.ResourceUtil;

/**
 * Binds one play-with-app SDK card (Adjoe playtime or MyChips). Its look comes from
 * ConfigPlayWithApp by generalId; the click is set by HorizPlayWithAppSdkAdapter.
 */
public class PlayWithAppEntryViewUtil {
    public static void initPlayWithAppCardView(View cardView, PlayWithAppSdkData data, Context context) {
        // An unknown id gets the fallback look.
        ConfigPlayWithApp.UIVisualInfo visualInfo = ConfigPlayWithApp.getVisualInfo(data.getGeneralId());

        // Card background: the gradient, or the flat pressed colour while pressed. Both use the
        // offer card corner radius.
        float radius = context.getResources().getDimension(R.dimen.item_offer_radius);
        GradientDrawable defaultState = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{
                ResourceUtil.getColor2(visualInfo.backgroundGradientStartColorIdStr, context),
                ResourceUtil.getColor2(visualInfo.backgroundGradientEndColorIdStr, context)});
        defaultState.setCornerRadius(radius);
        GradientDrawable pressedState = new GradientDrawable();
        pressedState.setCornerRadius(radius);
        pressedState.setColor(ResourceUtil.getColor2(visualInfo.backgroundPressedColorIdStr, context));
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, pressedState);
        // The empty state set matches every state, so it must be added last.
        states.addState(new int[]{}, defaultState);
        cardView.setBackground(states);

        ImageView iconView = (ImageView) ResourceUtil.getViewByString("default_generalsdk_icon", cardView, context);
        iconView.setImageResource(ResourceUtil.getDrawableIdFromString(visualInfo.imageIdStr, context));

        TextView titleView = (TextView) ResourceUtil.getViewByString("generalsdk_title", cardView, context);
        titleView.setText(data.getTitle());
        titleView.setTextColor(ResourceUtil.getColor2(visualInfo.titleColorIdStr, context));

        TextView descView = (TextView) ResourceUtil.getViewByString("generalsdk_desc1", cardView, context);
        descView.setText(data.getDesc1());
        descView.setTextColor(ResourceUtil.getColor2(visualInfo.descColorIdStr, context));

        TextView ctaView = (TextView) ResourceUtil.getViewByString("generalsdk_cta", cardView, context);
        ctaView.setTextColor(ResourceUtil.getColor2(visualInfo.ctaTextColorIdStr, context));
        ctaView.setBackgroundResource(ResourceUtil.getDrawableIdFromString(visualInfo.ctaBgDrawableIdStr, context));
    }
}

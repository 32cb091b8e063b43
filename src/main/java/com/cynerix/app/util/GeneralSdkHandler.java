/*
 * Builds and styles home-screen offer entries from GeneralSdkData. initButton inflates an entry
 * into the container at a given position and passes it to initGeneralSdkCommon. That method shows
 * either the profile-incomplete block, filled from the alt fields, or the default block. For the
 * in-market entry, the default block shows the primary content only when app location, global
 * location and notifications are all enabled; otherwise initView_InMarketDisabled fills in the alt
 * content. Every path ends by building a background for the pressed, focused and default states
 * from the data's colours.
 */
package com.cynerix.app.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynerix.app.R;
import com.cynerix.app.model.GeneralSdkData;
import com.cynerix.app.ui.fragment.HomeFragment;
import com.cynerix.app.util.ImageUtil;

public class GeneralSdkHandler {

    private Activity activity;

    private LinearLayout container;
    private ProgressDialog progressDialog;

    /**
     * The instance keeps the container and a progress dialog preset with the loading message.
     */
    public GeneralSdkHandler(LinearLayout container, Activity activity) {
        this.container = container;
        this.activity = activity;

        this.progressDialog = ViewUtil.initProgressDialog(this.activity);
        this.progressDialog.setMessage(this.activity.getString(R.string.process_loading));
    }

    public static RelativeLayout initButton(GeneralSdkData data, int viewPosition, LinearLayout container, Activity activity) {
        RelativeLayout generalSdkButtonContainer = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.item_entry_home, container, false);
        // addView at an index past the current child count throws, so viewPosition must stay
        // within 0 to getChildCount().
        container.addView(generalSdkButtonContainer, viewPosition);

        HomeFragment.showEntryExclusive(R.id.generalsdk_offer_entry, generalSdkButtonContainer);

        RelativeLayout sdkButtonInit = (RelativeLayout) generalSdkButtonContainer.findViewById(R.id.generalsdk_offer_entry);
        initGeneralSdkCommon(sdkButtonInit, data, activity);

        // Returns the inner entry view; the inflated wrapper is the view that was added to the
        // container.
        return sdkButtonInit;
    }

    public static void initGeneralSdkCommon(RelativeLayout container, GeneralSdkData data, Activity activity) {
        TextView debugEntryTxt = (TextView) container.findViewById(R.id.debug_entry_txt);
        // The debug text is hidden on every path.
        debugEntryTxt.setVisibility(View.GONE);

        // The profile-incomplete block uses the alt fields and a white icon, and hides the default
        // block entirely.
        if (data.bShowProfileIncomplete) {
            RelativeLayout incompleteProfileLayout = (RelativeLayout) container.findViewById(R.id.profile_incomplete_container);
            incompleteProfileLayout.setVisibility(View.VISIBLE);
            RelativeLayout defaultLayout = (RelativeLayout) container.findViewById(R.id.profile_default_container);
            defaultLayout.setVisibility(View.GONE);

            ImageView cameraIcon = ((ImageView) container.findViewById(R.id.profile_incomplete_icon));
            ImageUtil.displayImageWhiteIcon(data.altThumb, cameraIcon, activity);
            TextView titleView = (TextView) container.findViewById(R.id.profile_incomplete_title);
            titleView.setText(data.altTitle);
            TextView subtitleView = (TextView) container.findViewById(R.id.profile_incomplete_subtitle);
            subtitleView.setText(data.altDesc);
            TextView bonusView = (TextView) container.findViewById(R.id.profile_incomplete_bonus);
            bonusView.setText(data.altPlusPoints);

        } else {
            RelativeLayout incompleteProfileLayout = (RelativeLayout) container.findViewById(R.id.profile_incomplete_container);
            incompleteProfileLayout.setVisibility(View.GONE);
            RelativeLayout defaultLayout = (RelativeLayout) container.findViewById(R.id.profile_default_container);
            defaultLayout.setVisibility(View.VISIBLE);

            // generic entry use default views
            if (data.getGeneralSdkId().equals("entry_type_inmarket")) {
                // All three settings must be on; if any one is off, the entry switches to its alt
                // content.
                if (MyLocationUtil.isLocationEnabledAppSpecific(activity) && MyLocationUtil.isLocationEnabledGlobal(activity) && MyUtil.checkIsNotificationEnabled(activity)) {
                    ImageView thumbView = (ImageView) container.findViewById(R.id.default_generalsdk_icon);
                    loadThumbIcon(data.getThumb(), thumbView, activity);
                    TextView titleView = (TextView) container.findViewById(R.id.generalsdk_title);
                    titleView.setText(data.getTitle());
                    TextView descView = (TextView) container.findViewById(R.id.generalsdk_desc1);
                    descView.setText(data.getDesc());

                    TextView subtitleView = (TextView) container.findViewById(R.id.generalsdk_desc2);
                    // The second description line is hidden in every default-block path.
                    subtitleView.setVisibility(View.GONE);

                    String rightTxt = data.getSourceLabel();

                    // label
                    TextView sourceLabel = ((TextView) container.findViewById(R.id.offer_source));
                    sourceLabel.setText(rightTxt);
                } else {
                    initView_InMarketDisabled(container, data, activity);
                }
            }
            else {
                ImageView thumbView = (ImageView) container.findViewById(R.id.default_generalsdk_icon);
                loadThumbIcon(data.getThumb(), thumbView, activity);
                TextView titleView = (TextView) container.findViewById(R.id.generalsdk_title);
                titleView.setText(data.getTitle());
                TextView descView = (TextView) container.findViewById(R.id.generalsdk_desc1);
                descView.setText(data.getDesc());

                TextView subtitleView = (TextView) container.findViewById(R.id.generalsdk_desc2);
                subtitleView.setVisibility(View.GONE);

                String rightTxt = data.getSourceLabel();

                // label
                TextView sourceLabel = ((TextView) container.findViewById(R.id.offer_source));
                sourceLabel.setText(rightTxt);
            }

        }

        // ************************ {START OF COMMON}

        int colorId_bg = data.bgColor;
        int colorId_stroke = data.strokeColor;

        // StateListDrawable uses the first state that matches, so the pressed and focused states
        // must be added before the empty catch-all state; otherwise the catch-all would always
        // match.
        StateListDrawable states = new StateListDrawable();

        GradientDrawable currClickedState = new GradientDrawable();
        currClickedState.setCornerRadius(activity.getResources().getDimension(R.dimen.item_offer_radius));
        // Pressed and focused states are filled with the stroke colour, so a touched entry appears
        // solid in that colour.
        currClickedState.setColor(colorId_stroke);
        currClickedState.setStroke(1, colorId_stroke);
        states.addState(new int[]{android.R.attr.state_pressed}, currClickedState);
        states.addState(new int[]{android.R.attr.state_focused}, currClickedState);

        GradientDrawable defaultState = new GradientDrawable();
        defaultState.setCornerRadius(activity.getResources().getDimension(R.dimen.item_offer_radius));
        defaultState.setColor(colorId_bg);
        defaultState.setStroke(1, colorId_stroke);
        states.addState(new int[]{}, defaultState);

        // The background goes on the entry passed in, after its content is set.
        ViewUtil.setBackground(container, states);

        // ************************ {END OF COMMON}

    }

    // Shows the alternative content for the in-market entry
    public static void initView_InMarketDisabled(RelativeLayout container, GeneralSdkData data, Activity activity) {
        ImageView thumbView = (ImageView) container.findViewById(R.id.default_generalsdk_icon);
        loadThumbIcon(data.altThumb, thumbView, activity);
        TextView titleView = (TextView) container.findViewById(R.id.generalsdk_title);
        titleView.setText(data.altTitle);
        TextView descView = (TextView) container.findViewById(R.id.generalsdk_desc1);
        descView.setText(data.altDesc);

        TextView subtitleView = (TextView) container.findViewById(R.id.generalsdk_desc2);
        subtitleView.setVisibility(View.GONE);

        String rightTxt = data.getSourceLabel();

        // label
        TextView sourceLabel = ((TextView) container.findViewById(R.id.offer_source));
        sourceLabel.setText(rightTxt);
    }

    /**
     * A null URL leaves the view's current image, and any loader exception is swallowed so the
     * rest of the binding still runs.
     */
    private static void loadThumbIcon(String thumbUrl, ImageView thumbView, Context context) {
        try {
            if (thumbUrl != null) {
                ImageUtil.displayImageWhiteIcon(thumbUrl, thumbView, context);
            }
        } catch (Exception e) {
        }
    }
}

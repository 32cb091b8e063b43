/*
 * Binds one scratcher card in a fixed order. It reads the level's visual info, tints the header
 * background, sets the icon, title and description, shows or hides the expiration, and finally
 * registers the tap that passes this bind's card to the caller's callback.
 */
package com.belrolio.ui.entry_view_util;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrolio.R;
import com.belrolio.core.ConfigScratcher;
import com.belrolio.core.LibResource;
import com.belrolio.model.ScratcherData;
import com.belrolio.util.LibUtil;
import com.belrolio.util.ResourceUtil;

/**
 * Binds one unrevealed scratcher card (scratcher list and the bonus page scratcher row). Its look
 * comes from ConfigScratcher by level. A tap hands the card to IResponseComplete, which starts
 * its scratch board.
 */
public class ScratcherEntryViewUtil {

    /**
     * The caller implements this to decide what a tapped card starts. The binder only forwards the
     * card.
     */
    public interface IResponseComplete {
        void onComplete(ScratcherData scratcherData);
    }

    public static void initScratcherView(View entryView, final ScratcherData data, Activity activity, final IResponseComplete response) {
        ConfigScratcher.ScratcherVisualInfo visualInfo = ConfigScratcher.getScratcherInfo(data.levelTypeEnum);

        // The header takes the level's faded colour, as the scratch board header does.
        View topContainer = ResourceUtil.getViewByString("scratcher_top_container", entryView, activity);
        // The background is set again on each bind, so a recycled card starts from the plain
        // drawable before it is tinted.
        topContainer.setBackgroundResource(R.drawable.bg_scratch_card_text);
        Drawable roundedDrawable = topContainer.getBackground();
        if (roundedDrawable != null) {
            // mutate() gives this view its own drawable state, so the filter does not tint other
            // views that load the same resource. SRC_IN keeps the rounded shape and replaces its
            // colour.
            roundedDrawable.mutate().setColorFilter(activity.getResources().getColor(visualInfo.fadedColorId), PorterDuff.Mode.SRC_IN);
        }

        ImageView mainImg = (ImageView) ResourceUtil.getViewByString("scratcher_main_img", entryView, activity);
        mainImg.setImageResource(visualInfo.iconId);

        TextView titleView = (TextView) ResourceUtil.getViewByString("scratcher_item_title", entryView, activity);
        // The title text comes from the level's display-name id and the colour from the level's
        // default colour.
        titleView.setText(LibResource.getScratcherDispName(visualInfo.dispNameIdStr, activity));
        titleView.setTextColor(activity.getResources().getColor(visualInfo.defaultColorId));

        TextView descView = (TextView) ResourceUtil.getViewByString("scratcher_main_text", entryView, activity);
        descView.setText(data.desc);

        TextView expirationView = (TextView) ResourceUtil.getViewByString("scratcher_item_expiration", entryView, activity);
        // A null expiration hides the label, so a recycled card does not keep the previous card's
        // date.
        if (data.expirationStr != null) {
            expirationView.setVisibility(View.VISIBLE);
            expirationView.setText(data.expirationStr);
        } else {
            expirationView.setVisibility(View.GONE);
        }

        // data and response are final so the anonymous listener can capture them. A tap hands over
        // the card this bind received.
        LibUtil.enableButton(entryView, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                response.onComplete(data);
            }
        });
    }
}

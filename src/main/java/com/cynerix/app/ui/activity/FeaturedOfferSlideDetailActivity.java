/*
 * Shows a full-screen slider of screenshot images whose URLs arrive under the extra
 * "all_screenshot_images" and are built into the view by SliderUtil. The list is read from the
 * saved instance state when there is one, otherwise from the intent, and onSaveInstanceState
 * writes it back under the same key. startActivity builds the matching intent.
 */
package com.cynerix.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.cynerix.app.R;
import com.cynerix.app.util.MyUtil;
import com.cynerix.app.util.SliderUtil;
import com.belrolio.util.ThemeWidgetUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class FeaturedOfferSlideDetailActivity extends AppCompatActivity {
    /**
     * Loaded in onCreate and saved in onSaveInstanceState under "all_screenshot_images".
     */
    ArrayList<String> screenshotImages;

    @Override
    public void onCreate (final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_featured_offer_slidedetail);

        // Restored state takes precedence, so the list survives recreation without re-reading the
        // intent.
        if (savedInstanceState != null) {
            this.screenshotImages = savedInstanceState.getStringArrayList("all_screenshot_images");
        } else {
            this.screenshotImages = this.getIntent().getExtras().getStringArrayList("all_screenshot_images");
        }

        ThemeWidgetUtil.initStatusBarColor(this);

        // A single space gives the toolbar an effectively blank title.
        final String titleMsg = " ";
        final int containerId = R.id.tabanim_toolbar;
        ThemeWidgetUtil.initAppBarWithTitle(titleMsg, containerId, this);

        final LinearLayout slider = (LinearLayout) this.findViewById(R.id.nonincent_slider_container);
        // The same default drawable is passed for all three image option slots.
        final DisplayImageOptions imageOption =  MyUtil.createImageOption(R.drawable.icon_default_black_creative,
                R.drawable.icon_default_black_creative, R.drawable.icon_default_black_creative);

        final int imageScaleRatio = 2;

        // A null is passed for SliderUtil's fourth argument, together with the scale ratio of 2.
        SliderUtil.initSliderContainer(slider, screenshotImages, imageOption, null, imageScaleRatio, this);
    }


    @Override
    public boolean onOptionsItemSelected (final MenuItem item)
    {
        int itemId = item.getItemId();

        switch (itemId) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState (final Bundle outState)
    {
        // A null list is not written, so a restore then yields null from the bundle.
        if (this.screenshotImages != null) {
            outState.putStringArrayList("all_screenshot_images", this.screenshotImages);
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * The key must match the one read in onCreate and onSaveInstanceState.
     */
    public static void startActivity(final Activity activity, final ArrayList<String> screenshotImages) {
        final Intent intent = new Intent(activity, FeaturedOfferSlideDetailActivity.class);
        intent.putExtra("all_screenshot_images", screenshotImages);

        activity.startActivity(intent);
    }
}

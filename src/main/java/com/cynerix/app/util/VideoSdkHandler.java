package com.cynerix.app.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynerix.app.R;
import com.cynerix.app.model.VideoSdkEntry;
import com.cynerix.app.ui.fragment.HomeFragment;

/**
 * Builds the home-screen entry of a video SDK. Its icon is greyed while no video is loaded on the
 * device.
 */
public class VideoSdkHandler {
    private VideoSdkHandler() {
    }

    /**
     * viewPosition must be within 0 and the container's child count. Returns the inner entry
     * view, not the inflated root that was added to the container.
     */
    public static RelativeLayout initButton(VideoSdkEntry entry, int viewPosition, VideoUtil.VideoInfo videoInfo,
                                            LinearLayout container, Activity activity) {
        RelativeLayout root = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.item_entry_home, container, false);
        container.addView(root, viewPosition);
        HomeFragment.showEntryExclusive(R.id.videosdk_offer_entry, root);
        RelativeLayout entryView = (RelativeLayout) root.findViewById(R.id.videosdk_offer_entry);

        ((TextView) entryView.findViewById(R.id.videosdk_item_title)).setText(entry.title);
        ((TextView) entryView.findViewById(R.id.videosdk_item_desc)).setText(entry.desc);
        ImageView icon = (ImageView) entryView.findViewById(R.id.videosdk_item_img);
        ImageUtil.displayImageWhiteIcon(entry.thumb, icon, activity);
        com.belrolio.util.ImageUtil.setImgAppearanceActiveInactive(icon, videoInfo.videoSdkId != null);
        entryView.setBackgroundColor(entry.bgColor);
        return entryView;
    }
}

/*
 * Binds GlobalFeedObject entries to item_activity_feed_item rows. When the FEED_IMAGE_TS timestamp
 * is reported outdated, construction first clears the image cache for each entry's user icon URL
 * and then renews that timestamp, so later adapters skip clearing until it is reported outdated
 * again. getView recycles rows through a GlobalFeedViewHolder. It fills the photo, points,
 * location, HTML title, optional value, subtitle and date, and gives only the last row extra
 * bottom space.
 */
package com.cynerix.app.ui.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynerix.app.R;
import com.cynerix.app.localcache.preference.SharedPrefTimeStamp;
import com.cynerix.app.model.GlobalFeedObject;
import com.cynerix.app.util.ImageUtil;

import java.util.ArrayList;

public class GlobalFeedGridAdapter extends BaseAdapter {

    /**
     * This is static, so every row of every instance inflates this one layout.
     */
    private static int layoutResId = R.layout.item_activity_feed_item;
    private Activity activity;
    private ArrayList<GlobalFeedObject> items;

    public GlobalFeedGridAdapter(Activity activity, ArrayList<GlobalFeedObject> items) {
        this.activity = activity;
        this.items = items;

        //clear the cached user icons whenever the feed image timestamp is outdated
        if (SharedPrefTimeStamp.timeStampIsOutdated(SharedPrefTimeStamp.TimeStampKey.FEED_IMAGE_TS, this.activity)) {
            // The cache is cleared before the timestamp is renewed. Only URLs in the list passed
            // at construction are cleared.
            clearUserIconCaches(items);
            SharedPrefTimeStamp.initLongTimeCurr(SharedPrefTimeStamp.TimeStampKey.FEED_IMAGE_TS, this.activity);
        }
    }

    /**
     * Visits every entry, skips null userIconUrl values and drops each remaining URL from
     * ImageUtil's cache.
     */
    private static void clearUserIconCaches(ArrayList<GlobalFeedObject> items) {
        for (int i = 0; i < items.size(); i++) {
            String url = items.get(i).userIconUrl;
            if (url != null) {
                ImageUtil.clearCacheUrl(url);
            }
        }
    }

    @Override
    public int getCount() {

        // A null list reports zero rows, so the hosting view never asks getItem or getView for a
        // position.
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so an entry's ID changes when entries before it are
        // added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        GlobalFeedViewHolder viewHolder;

        if (row == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(layoutResId, parent, false);
            viewHolder = new GlobalFeedViewHolder();

            viewHolder.photo = (ImageView) row.findViewById(R.id.feedItem_photo);
            viewHolder.userPoints = (TextView) row.findViewById(R.id.feedItem_user_points);
            viewHolder.userLocation = (TextView) row.findViewById(R.id.feedItem_user_loc);
            viewHolder.title = (TextView) row.findViewById(R.id.feedItem_title);
            viewHolder.karmaPoints = (TextView) row.findViewById(R.id.feedItem_karmapoints);
            viewHolder.subtitle = (TextView) row.findViewById(R.id.feedItem_subtitle);
            viewHolder.date = (TextView) row.findViewById(R.id.feedItem_date);
            viewHolder.debugText = (TextView) row.findViewById(R.id.feedItem_debug_text);
            viewHolder.bottomPadding = (RelativeLayout) row.findViewById(R.id.last_item_dummy_padding_bottom);

            // store the holder with the view.
            row.setTag(viewHolder);
        } else {
            // we've just avoided calling findViewById() on resource everytime
            // just use the viewHolder
            viewHolder = (GlobalFeedViewHolder) row.getTag();
        }

        GlobalFeedObject item = items.get(position);
        // The debug text is hidden on every bind, whatever the entry holds.
        viewHolder.debugText.setVisibility(View.GONE);


        //user icon has URL or is placeholder image
        ImageUtil.displayImageUser(item.userIconUrl, viewHolder.photo, this.activity);


        // Empty points text hides the view but keeps its space. Otherwise both text and visibility
        // are set, because a recycled row may have been hidden before.
        if (item.userPtsTxt.equals("")) {
            viewHolder.userPoints.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.userPoints.setText(item.userPtsTxt);
            viewHolder.userPoints.setVisibility(View.VISIBLE);
        }

        viewHolder.userLocation.setText(item.country);

        //description is HTML
        viewHolder.title.setText(Html.fromHtml(item.titleTxt));

        //value is optional - invisible when empty
        if (item.valueTxt.equals("")) {
            viewHolder.karmaPoints.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.karmaPoints.setText(item.valueTxt);
            viewHolder.karmaPoints.setVisibility(View.VISIBLE);
        }

        viewHolder.subtitle.setText(item.subtitleTxt);

        viewHolder.date.setText(item.dateTxt);


        //adjust layout padding dependent on last item
        if (position == items.size() - 1) {
            //0 padding (need to invisible the wrap content view)
            viewHolder.bottomPadding.setVisibility(View.INVISIBLE);
        } else {
            // GONE removes the spacer from the layout entirely, while the INVISIBLE set for the
            // last position keeps its wrap-content height. With 5 items, only position 4 keeps
            // that bottom gap.
            viewHolder.bottomPadding.setVisibility(View.GONE);
        }


        return row;
    }

    static final class GlobalFeedViewHolder {
        ImageView photo;
        TextView userPoints;
        TextView userLocation;
        TextView title;
        TextView karmaPoints;
        TextView subtitle;
        TextView date;
        TextView debugText;
        RelativeLayout bottomPadding;
    }
}

/*
 * Binds NotifMsg notifications to item_notification_main rows, showing the HTML message, an icon
 * and a formatted creation date. The constructor builds display options with one placeholder and
 * memory and disk caching. It initializes the process-wide ImageLoader only if nothing has done so
 * yet, so whichever code initializes first sets the configuration. getView recycles rows through a
 * NotifPersonalViewHolder. Only a type 3 message with a non-empty icon URL loads a remote image;
 * every other case shows the ck_launcher drawable.
 */
package com.cynerix.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynerix.app.R;
import com.cynerix.app.model.NotifMsg;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class NotifPersonalGridAdapter extends BaseAdapter {

    /**
     * The initializer is replaced by the constructor argument, which may be null; getCount treats
     * null as empty.
     */
    ArrayList<NotifMsg> notifications = new ArrayList<>();
    Context context;
    private static int layoutResId = R.layout.item_notification_main;
    DisplayImageOptions imageOptions;

    public NotifPersonalGridAdapter(Context context, ArrayList<NotifMsg> notifications) {
        this.context = context;
        this.notifications = notifications;
        // One placeholder drawable covers loading, an empty URI and failure. RGB_565 uses 2 bytes
        // per pixel instead of ARGB_8888's 4, which halves bitmap memory.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.krmlib_icon_default_white_icon)
                .showImageForEmptyUri(R.drawable.krmlib_icon_default_white_icon)
                .showImageOnFail(R.drawable.krmlib_icon_default_white_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Initialization is skipped if ImageLoader is already set up, so these settings apply only
        // when this adapter is the first to use it. Each cache limit is 2 * 1024 * 1024 =
        // 2,097,152 bytes, and FIFO runs load tasks in request order.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .denyCacheImageMultipleSizesInMemory()
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                    .memoryCacheSize(2 * 1024 * 1024)
                    .diskCacheSize(2 * 1024 * 1024)
                    .tasksProcessingOrder(QueueProcessingType.FIFO)
                    .writeDebugLogs() // Remove for release app
                    .build();
            ImageLoader.getInstance().init(configuration);
        }
    }

    @Override
    public int getCount() {
        if (notifications != null) {
            return notifications.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return notifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        NotifPersonalViewHolder holder;


        if (rowView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            rowView = inflater.inflate(layoutResId, parent, false);
            holder = new NotifPersonalViewHolder();

            holder.message = (TextView) rowView.findViewById(R.id.notif_item_msg);
            holder.icon = (ImageView) rowView.findViewById(R.id.notif_item_icon);
            holder.date = (TextView) rowView.findViewById(R.id.notif_item_date);
            rowView.setTag(holder);
        } else {
            holder = (NotifPersonalViewHolder) rowView.getTag();
        }

        NotifMsg entry = notifications.get(position);
        holder.message.setText(Html.fromHtml(entry.getMsg()));
        // Types 1 and 2 and any unknown type show ck_launcher. A type 3 message falls back to it
        // when its icon is null or empty.
        if (entry.getMsgType() == 1) {
            holder.icon.setImageResource(R.drawable.ck_launcher);
        } else if (entry.getMsgType() == 2) {
            holder.icon.setImageResource(R.drawable.ck_launcher);
        } else if (entry.getMsgType() == 3) {
            //only this type may carry its own icon
            if (entry.getIcon() != null && !entry.getIcon().isEmpty()) {
                ImageLoader.getInstance().displayImage(entry.getIcon(), holder.icon, imageOptions);
            } else {
                holder.icon.setImageResource(R.drawable.ck_launcher);
            }
        } else {
            //default - error
            holder.icon.setImageResource(R.drawable.ck_launcher);
        }

        String utcDate;
        // The created value is parsed in the pattern yyyy-MM-dd'T'HH:mm:ss.SSS as UTC. The second
        // formatter sets no zone, so the month/day/year shown is in the device's default time zone
        // and can fall on a different day than the UTC date.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date utcTimestamp = df.parse(entry.getCreated());
            df = new SimpleDateFormat("MM/dd/yyyy");
            utcDate = df.format(utcTimestamp);
        } catch (Exception e) {
            e.printStackTrace();
            utcDate = "Unknown";
        }
        holder.date.setText(utcDate);


        return rowView;
    }


    static final class NotifPersonalViewHolder {
        TextView message;
        ImageView icon;
        TextView date;

    }
}

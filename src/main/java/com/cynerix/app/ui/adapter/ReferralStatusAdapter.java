/*
 * Fills the referral list of InviteStatusFragment. Each row shows the referred user's photo and
 * username, the referral's creation date and the inviter's earning as a coloured badge. The
 * constructor builds shared image display options and initializes the global Universal Image
 * Loader once, if no other code has done so yet. getView reuses row views through a ViewHolder
 * stored in the row's tag and loads photos asynchronously with those options.
 */
package com.cynerix.app.ui.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynerix.app.R;
import com.cynerix.app.model.Referral;
import com.cynerix.app.ui.fragment.InviteStatusFragment;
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

public class ReferralStatusAdapter extends ArrayAdapter<Referral> {
        /**
         * The layout must contain the four item_invite_status ids that getView looks up.
         */
        int layoutResource;
        DisplayImageOptions imageOptions;
        InviteStatusFragment fragment;
        /**
         * This is the same list object handed to super, and getView reads rows from it directly by
         * position.
         */
        ArrayList<Referral> referrals = null;

        public ReferralStatusAdapter(InviteStatusFragment fragment, int layoutResource, ArrayList<Referral> userItems) {
                super(fragment.getActivity(), layoutResource, userItems);
                this.layoutResource = layoutResource;
                this.fragment = fragment;
                referrals = userItems;
                //UIL: display image options
                imageOptions = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.icon_user)
                        .showImageForEmptyUri(R.drawable.icon_user)
                        .showImageOnFail(R.drawable.icon_user)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .considerExifParams(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();
                //UIL: init shared ImageLoader instance
                if (!ImageLoader.getInstance().isInited()) {
                        // Only the first code to reach this initializes the singleton, and a
                        // config built later is never applied. The memory cache, its size cap and
                        // the disk cache are each 2 * 1024 * 1024 = 2,097,152 bytes. The
                        // application context is used so the loader keeps no reference to the
                        // activity.
                        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(fragment.getActivity().getApplicationContext())
                                .threadPriority(Thread.NORM_PRIORITY - 2)
                                .denyCacheImageMultipleSizesInMemory()
                                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                                .memoryCacheSize(2 * 1024 * 1024)
                                .diskCacheSize(2 * 1024 * 1024)
                                .tasksProcessingOrder(QueueProcessingType.FIFO)
                                .writeDebugLogs()
                                .build();
                        ImageLoader.getInstance().init(config);
                }
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
                ReferralViewHolder holder;
                // A row is inflated and its views are looked up only when no recycled row is
                // offered; otherwise the holder comes back from the tag.
                if (row == null) {
                        LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
                        row = inflater.inflate(layoutResource, parent, false);
                        holder = new ReferralViewHolder();
                        holder.photo = (ImageView) row.findViewById(R.id.item_invite_status_photo);
                        holder.username = (TextView) row.findViewById(R.id.item_invite_status_username);
                        holder.date = (TextView) row.findViewById(R.id.item_invite_status_date);
                        holder.value = (TextView) row.findViewById(R.id.item_invite_status_value);
                        row.setTag(holder);
                } else {
                        holder = (ReferralViewHolder) row.getTag();
                }
                Referral referral = referrals.get(position);
                //value
                if(referral.getInviterEarning() > 0) {
                        // Both branches write the same "+" text and differ only in background. An
                        // earning of 5 shows "+5" on the positive background, while 0 shows "+0"
                        // on the negative one.
                        holder.value.setText("+" + referral.getInviterEarning().intValue());
                        holder.value.setBackgroundResource(R.drawable.status_background_positive);
                } else {
                        holder.value.setText("+" + referral.getInviterEarning().intValue());
                        holder.value.setBackgroundResource(R.drawable.status_background_negative);
                }

                //created date
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
                // The stored timestamp is read as UTC with millisecond precision.
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                // This format uses the device's default locale and time zone, so a UTC time near
                // midnight can show as the neighbouring day.
                SimpleDateFormat displayDateFormat = new SimpleDateFormat("MM/dd/yyyy");
                Date createdAt;
                String displayDate = "";
                // Any parse failure, including a null created value, leaves the date text empty
                // rather than stopping the row.
                try {
                        createdAt = dateFormat.parse(referral.getCreated());
                        displayDate = displayDateFormat.format(createdAt);
                } catch (Exception e) {
                        e.printStackTrace();
                }
                holder.date.setText(displayDate);

                //username
                if(referral.get_referred() != null) {
                        // When the referred user is missing, the else branch overwrites the date
                        // with "Unknown" even if it parsed.
                        holder.username.setText(referral.get_referred().getProfileUsername());

                        //user photo using UIL
                        if(referral.get_referred().getProfilePhoto() != null) {
                                ImageLoader.getInstance().displayImage(referral.get_referred().getProfilePhoto(), holder.photo, imageOptions);
                        } else {
                                // A null URI makes the loader show the empty-URI image, icon_user,
                                // on this view instead of any earlier user's photo.
                                ImageLoader.getInstance().displayImage(null, holder.photo, imageOptions);
                        }
                } else {
                        //set default values
                        holder.username.setText("Unknown");
                        holder.date.setText("Unknown");
                        holder.photo.setImageResource(R.drawable.icon_user);
                }
                return row;
        }

        /**
         * Cached in each row's tag so findViewById runs once per inflated row.
         */
        static final class ReferralViewHolder {
                ImageView photo;
                TextView username;
                TextView date;
                TextView value;
        }
}

/*
 * Fills the user's profile screen: the header with username, email, status, inviter and reward
 * level; the stats block; and the profile photo. It also wires taps to verification, referrer
 * entry, the reward popup and earning history. Status codes V, N, S and B map to a color and a
 * label. loadProfilePhoto serves both the own-user and the other-user photo helpers.
 * getFacebookProfilePicture fetches a user's picture from Facebook over the network.
 */
package com.cynerix.app.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynerix.app.R;
import com.cynerix.app.model.User;
import com.cynerix.app.model.UserData;
import com.cynerix.app.sdk.CrashUtil;
import com.cynerix.app.util.ImageUtil;
import com.cynerix.app.ui.activity.UpdateMainActivity;
import com.cynerix.app.ui.other.ContainerActivity;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

public class ProfileUtil {

    private ProfileUtil() {}

    /**
     * Null and "V" give the positive color, and every other code, including unknown ones, gives
     * the negative color. The result is a resolved color value, not a resource id.
     */
    public static int getStatusColor(String status, Fragment fragment) {
        int textIdRes = fragment.getResources().getColor(R.color.status_positive);

        if (status != null) {
            if (status.equals("V")) {
                textIdRes = fragment.getResources().getColor(R.color.status_positive); //Verified
            }
            else if (status.equals("N") || status.equals("S")) {
                textIdRes = fragment.getResources().getColor(R.color.status_negative); //New, Suspended
            }
            else {
                textIdRes = fragment.getResources().getColor(R.color.status_negative);  //Banned or unknown
            }
        }

        return textIdRes;
    }

    /**
     * "V" and "N" use string resources, while "S" and "B" use fixed English words. Null or any
     * other code stays "Unknown".
     */
    public static String getStatusString(String status, Activity activity) {
        String statusStr = "Unknown";

        if (status != null) {
            if (status.equals("V"))
                statusStr = activity.getString(R.string.profile_verified);
            else if (status.equals("N"))
                statusStr = activity.getString(R.string.profile_click_to_verify);
            else if (status.equals("S"))
                statusStr = "Suspended";
            else if (status.equals("B"))
                statusStr = "Banned";
        }

        return statusStr;
    }

    /**
     * Downloads on the calling thread and decodes the response. Any failure, such as a bad userID
     * or no network, returns null, and the stream is closed even when decoding throws.
     */
    public static Bitmap getFacebookProfilePicture(String userID) {
        Bitmap bitmap = null;
        try {
            URL imageURL = new URL("https://graph.facebook.com/" + userID + "/picture");
            InputStream inputStream = imageURL.openConnection().getInputStream();
            try {
                bitmap = BitmapFactory.decodeStream(inputStream);
            }
            finally {
                inputStream.close();
            }
        }
        catch (Exception ex) {}

        return bitmap;
    }

    public static String determineTitle(UserData userData, Activity activity) {
        return userData.getUserInfo().getProfile().getUsername();
    }

    /**
     * Binds the header of the user's own profile. The email row shows only when an obscured email
     * exists, and in that case status must be non-null because it is compared with equals. Status
     * "N" turns the status text into a tap target for verification, and any other status shows its
     * label in a fixed color.
     */
    public static void initTopFrameMyself(RelativeLayout topFrame, User user, Activity activity) {
        String username = user.getProfile().getUsername();

        String emailStr = user.getObscuredEmail();
        String status = user.getStatus();
        user.getCurrentBalance();

        String inviterUsername = null;
        if (user.getInviter() != null)
            inviterUsername = user.getInviter().getUsername();

        int rewardLevel = user.getRewardLevel();
        float rewardPercent = user.getRewardPercent();

        //Title
        TextView title = (TextView)topFrame.findViewById(R.id.profile_username);
        if (username != null) {
            title.setText(username);
        }
        else {
            CrashUtil.log(new Exception("No username?"));
        }

        RelativeLayout emailHolder = (RelativeLayout)topFrame.findViewById(R.id.profile_email_container);
        TextView email = (TextView)topFrame.findViewById(R.id.profile_email);
        if (emailStr != null)
            {
            email.setVisibility(View.VISIBLE);
                emailHolder.setVisibility(View.VISIBLE);
            email.setText(emailStr);

            TextView emailRightTextView = (TextView)topFrame.findViewById(R.id.profile_email_verify_status);
            if (status.equals("N")) {
                emailRightTextView.setClickable(true);
                emailRightTextView.setOnClickListener(new VerifyStatusClickListener(activity));

            }
            else {
                emailRightTextView.setText(getStatusString(status, activity));
                emailRightTextView.setClickable(false);
                emailRightTextView.setTextColor(activity.getResources().getColor(R.color.text2_karmapoints));
            }
        }
        else {
            email.setVisibility(View.GONE);
            emailHolder.setVisibility(View.GONE);
        }

        TextView referredByTextView = (TextView)topFrame.findViewById(R.id.profile_referred_by_value);

        // With no inviter the field becomes a tap target for entering a referrer. Otherwise it
        // shows the inviter's name and gets no listener.
        if (inviterUsername == null) {
            referredByTextView.setOnClickListener(new ReferrerClickListener(activity));
        }
        else {
            referredByTextView.setText(inviterUsername);
            referredByTextView.setTextColor(activity.getResources().getColor(R.color.text2_karmapoints));
        }

        TextView rewardLevelTextView = (TextView)topFrame.findViewById(R.id.profile_reward_level_value);
        rewardLevelTextView.setText(Integer.toString(rewardLevel));

        TextView rewardLevelPercentTextView = (TextView)topFrame.findViewById(R.id.profile_reward_level_percent);

        // Formats with one decimal in the default locale, so 12.5 gives "+12.5%" and 3 gives
        // "+3.0%". Some locales print a comma instead of a point.
        rewardLevelPercentTextView.setText("+" + String.format("%.1f", rewardPercent) + "%");

        rewardLevelPercentTextView.setOnClickListener(new RewardPercentClickListener(activity));
    }

    /**
     * Writes seven counters from user as plain integers and makes the whole frame a tap target
     * through StatsClickListener.
     */
    public static void initStatsMyself(RelativeLayout topFrame, User user, Activity activity) {
        int currentBalance = user.getCurrentBalance();
        int lifetimePoints = user.getLifetimePoints();
        int qualifiedInvites = user.getQualifiedInvites();
        int screenouts = user.getStatTotalScreenouts();
        int offersCompleted = user.getTotalOffersCompleted();
        int videosWatched = user.getTotalVideosCompleted();
        int checkIns = user.getTotalCheckins();

        topFrame.setOnClickListener(new StatsClickListener(activity));

        TextView balanceCurrentTextView = (TextView)topFrame.findViewById(R.id.balance_current_value);
        balanceCurrentTextView.setText(Integer.toString(currentBalance));

        TextView balanceAllTimeTextView = (TextView)topFrame.findViewById(R.id.balance_alltime_value);
        balanceAllTimeTextView.setText(Integer.toString(lifetimePoints));

        TextView qualifiedInvitesTextView = (TextView)topFrame.findViewById(R.id.balance_qualified_invites);
        qualifiedInvitesTextView.setText(Integer.toString(qualifiedInvites));

        TextView screenoutsTextView = (TextView)topFrame.findViewById(R.id.balance_screenouts);
        screenoutsTextView.setText(Integer.toString(screenouts));

        TextView offersCompletedTextView = (TextView)topFrame.findViewById(R.id.balance_offers_completed);
        offersCompletedTextView.setText(Integer.toString(offersCompleted));

        TextView videosWatchedTextView = (TextView)topFrame.findViewById(R.id.balance_videos_watched);
        videosWatchedTextView.setText(Integer.toString(videosWatched));

        TextView checkInsTextView = (TextView)topFrame.findViewById(R.id.balance_check_ins);
        checkInsTextView.setText(Integer.toString(checkIns));
    }

    /**
     * For the user's own photo, a local file takes precedence over the server path, and no loading
     * listener is used.
     */
    public static void initPhotoMyself(String serverFilePath, String localFilePath, ImageView imageView, Context context) {
        loadProfilePhoto(serverFilePath, localFilePath, imageView, null, context);
    }

    /**
     * Other users have no local file, so only the server image or the default icon can appear, and
     * imageLoadingListener is forwarded to ImageUtil.
     */
    public static void initPhotoOther(String serverFilePath, ImageView imageView, ImageLoadingListener imageLoadingListener, Context context) {
        loadProfilePhoto(serverFilePath, null, imageView, imageLoadingListener, context);
    }

    /**
     * The local file is decoded synchronously on the calling thread. Any failure opening or
     * reading it falls back to the default user icon and does not try the server path.
     */
    private static void loadProfilePhoto(String serverFilePath, String localFilePath, ImageView imageView, ImageLoadingListener imageLoadingListener, Context context) {
        PhotoInfo userPhotoInfo = new PhotoInfo();

        //Local file first, then server image, else default icon
        if (localFilePath != null) {
            try {
                File imagePath = new File(localFilePath);

                InputStream focusInputStream = new FileInputStream(imagePath);
                Bitmap bitmap;
                try {
                    bitmap = BitmapFactory.decodeStream(focusInputStream);
                } finally {
                    // Closing in finally releases the file even when decoding throws.
                    focusInputStream.close();
                }

                imageView.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
                imageView.setImageResource(R.drawable.icon_user);
            }
        }
        else if (serverFilePath != null) {
            ImageUtil.displayImageUserWithCb(serverFilePath, imageView, imageLoadingListener, context);
        }
        else {
            imageView.setImageResource(R.drawable.icon_user);
        }
    }

    public static class PhotoInfo {
        public Bitmap userBit = null;
        public String userPhotoFileName = null;
    }

    /**
     * Each of these listeners holds only the activity and forwards a tap to another screen or
     * popup.
     */
    private static class VerifyStatusClickListener implements View.OnClickListener {
        private final Activity activity;

        VerifyStatusClickListener(Activity activity) { this.activity = activity; }

        @Override
        public void onClick(View v) {
            UpdateMainActivity.tryStartStatusVerify(activity, UpdateMainActivity.ReturnType.PROFILE);
        }
    }

    private static class ReferrerClickListener implements View.OnClickListener {
        private final Activity activity;

        ReferrerClickListener(Activity activity) { this.activity = activity; }

        @Override
        public void onClick(View v) {
            UpdateMainActivity.tryStartReferrer(activity, UpdateMainActivity.ReturnType.PROFILE);
        }
    }

    private static class RewardPercentClickListener implements View.OnClickListener {
        private final Activity activity;

        RewardPercentClickListener(Activity activity) { this.activity = activity; }

        @Override
        public void onClick(View v) { ViewUtil.showRewardInfoPopup(null, activity); }
    }

    /** The stats open the earning history. */
    private static class StatsClickListener implements View.OnClickListener {
        private final Activity activity;

        StatsClickListener(Activity activity) { this.activity = activity; }

        @Override
        public void onClick(View v) {
            ContainerActivity.startFrag(ContainerActivity.FragType.EARNING_HISTORY, activity);
        }
    }
}

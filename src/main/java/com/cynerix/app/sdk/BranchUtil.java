/*
 * Starts the Branch session from the dispatcher activity and turns a referral link into stored
 * invite data. initialize holds the activity weakly, clears inited, enables the listener and opens
 * the session with the activity's intent data. When the session finishes, inited becomes true. If
 * the listener is still enabled and the parameters carry an inviter name, handleReferrerData runs.
 * For new or unknown users it saves the link type, inviter name, points, raw data and UTM values
 * in shared preferences; for other users it clears the invite flag. Other screens read these
 * values back and may show the sign-up popup.
 */
package com.cynerix.app.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cynerix.app.R;
import com.cynerix.app.localcache.preference.SharedPrefInt;
import com.cynerix.app.localcache.preference.SharedPrefString;
import com.cynerix.app.ui.activity.AppKarmaDispatcherActivity;
import com.cynerix.app.util.UTMUtil;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

// NOTE: holds a static weak reference to the dispatcher activity for use by the branch listener
public class BranchUtil {
    /**
     * A weak reference does not keep the activity alive; once it is cleared, handleReferrerData
     * returns without storing anything.
     */
    private static WeakReference<AppKarmaDispatcherActivity> dispatcherActivity;
    /**
     * True once the session callback has run, whether or not it reported an error.
     */
    private static boolean inited;
    private static boolean listenerEnabled = true;

    public static boolean isListenerEnabled() {
        return listenerEnabled;
    }

    public static boolean setInited(boolean inited) {
        BranchUtil.inited = inited;
        return inited;
    }

    public static AppKarmaDispatcherActivity getDispatcherActivity() {
        return dispatcherActivity == null ? null : dispatcherActivity.get();
    }

    private BranchUtil() {}

    public static void initAutoInstance(Context context) {
        // The returned instance is discarded; the call is made for getAutoInstance's side effect
        // of setting up Branch with the context.
        Branch branch = Branch.getAutoInstance(context);
    }

    public static void initialize(final AppKarmaDispatcherActivity activity) {
        dispatcherActivity = new WeakReference<AppKarmaDispatcherActivity>(activity);

        inited = false; //means not inited yet
        listenerEnabled = true; // means listener enabled so processing of link still works

        // Any exception from getting the instance or starting the session is logged through
        // CrashUtil and leaves inited false.
        try {
            Branch branch = Branch.getInstance();

            // branch instance initialization
            Uri intentData = activity.getIntent().getData();
            Log.d("branchcashkarma","init session");

            branch.initSession(
                    new BranchSessionCallback(intentData),
                    intentData,
                    activity);


        } catch (Exception e) {
            // For scenario that failed to initialize
            Log.d("branchcashkarma","initialize exception");
            CrashUtil.log(e);
        }
    }

    public static boolean getIsInited() {
        return inited;
    }

    /**
     * Call this after initialize, since initialize turns the listener back on; once it is off,
     * finished sessions still set inited but store no referral data.
     */
    public static void disableListener() {
        listenerEnabled = false;
    }

    // Stored branch link type: 1 = invite flow, 2 = transaction
    private static int getBranchLinkType(Context context) {
        // A missing entry reads as 0, so both type checks return false.
        return SharedPrefInt.getIntWithDefault(SharedPrefInt.IntKey.BRANCH_LINK_TYPE, 0, context);
    }

    public static boolean getBranchLinkIsInviteFlow(Context context) {
        return getBranchLinkType(context) == 1;
    }

    public static boolean getBranchLinkIsTransaction(Context context) {
        return getBranchLinkType(context) == 2;
    }

    // Clears the invite flow flag to avoid it being recognized again
    public static void disableInviteFlow(Context context) {
        // Only the invite value 1 is deleted, and a stored 2 is kept.
        if (getBranchLinkType(context) == 1) {
            Log.d("branchcashkarma","BranchUtil. disable flow:");
            SharedPrefInt.deleteEntry(SharedPrefInt.IntKey.BRANCH_LINK_TYPE, context);
        }
    }

    public static String getBranchLinkInviteName(Context context) {
        return SharedPrefString.getString(SharedPrefString.StringKey.BRANCH_REFERRER_NAME, context);
    }

    public static int getBranchLinkInvitePoints(Context context) {
        return SharedPrefInt.getInt(SharedPrefInt.IntKey.BRANCH_REFERRER_POINTS, context);
    }

    public interface BranchCollectNowResponse {
        void onCollectNowResponse();
    }

    public static void showSignUpNowToCollectPopup(final BranchCollectNowResponse callback, Activity activity) {
        String username = getBranchLinkInviteName(activity);
        String branchPoints = Integer.toString(getBranchLinkInvitePoints(activity));

        //Inflate the layout
        View layout = activity.getLayoutInflater()
                .inflate(R.layout.dialog_invite_welcome, null);

        // dialog title
        TextView dialogTitle = (TextView) layout.findViewById(R.id.offer_dialog_title);
        dialogTitle.setText(activity.getString(R.string.invite_branch_welcome_title));

        // dialog content
        TextView dialogMsg = (TextView) layout.findViewById(R.id.offer_dialog_msg);
        // The message text takes the stored inviter name and points as its two format arguments.
        dialogMsg.setText(activity.getString(R.string.invite_branch_confirmation, username, branchPoints));

        Button yesBtn = (Button) layout.findViewById(R.id.welcome_btn_ok);

        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        // Not cancelable, so back or outside taps do not close it and only the button does; its
        // click always calls the callback, which therefore must not be null.
        dialog.setCancelable(false);


        yesBtn.setOnClickListener(new CollectNowClickListener(dialog, callback));

        // dialog layout
        dialog.setView(layout);

        dialog.show();
    }

    public static void handleReferrerData(String uid, JSONObject referringParams) {
        AppKarmaDispatcherActivity dispatcherActivity = getDispatcherActivity();
        // The session can finish after the activity is gone; then there is nowhere to read the
        // user type or store preferences, so the link is dropped.
        if (dispatcherActivity == null) {
            return;
        }
        // Only new or unknown users get invite data stored; for anyone else a leftover invite flag
        // is cleared instead.
        if (dispatcherActivity.getUserType() == AppKarmaDispatcherActivity.UserType.NEW ||
                dispatcherActivity.getUserType() == AppKarmaDispatcherActivity.UserType.UNKNOWN) {

            SharedPrefInt.setInt(SharedPrefInt.IntKey.BRANCH_LINK_TYPE, 1, dispatcherActivity); // invite flow flag, only set for users who have not completed signup

            // optInt also parses numeric strings, which matters because BranchLinkUtil stores
            // points as text: "500" gives 500, while a missing or non-numeric value gives 300.
            int pointsForNewbie = referringParams.optInt(BranchConst.SEND_REFERRER_CODE_POINTS, 300);

            SharedPrefString.setString(SharedPrefString.StringKey.BRANCH_REFERRER_NAME, uid, dispatcherActivity);
            SharedPrefInt.setInt(SharedPrefInt.IntKey.BRANCH_REFERRER_POINTS, pointsForNewbie, dispatcherActivity);

            //UTM tracking
            String utm_source = referringParams.optString(BranchConst.SEND_UTM_SOURCE, "unknown");
            // Like utm_source, a missing campaign or medium defaults to "unknown", and a missing
            // publisher defaults to "none".
            String utm_campaign = referringParams.optString(BranchConst.SEND_UTM_CAMPAIGN, "unknown");
            String utm_medium = referringParams.optString(BranchConst.SEND_UTM_MEDIUM, "unknown");
            String utm_publisher = referringParams.optString(BranchConst.SEND_UTM_PUBLISHER, "none");

            //Store raw referring data
            SharedPrefString.setString(SharedPrefString.StringKey.BRANCH_RAW_DATA, referringParams.toString(), dispatcherActivity);

            UTMUtil.recordUTM_Inorganic(UTMUtil.TrackerType.BRANCH, utm_source, utm_campaign, utm_medium, utm_publisher, dispatcherActivity);
        } else {
            disableInviteFlow(dispatcherActivity);
        }
    }

    /**
     * The session opened: a link that carries an inviter's name hands its data on, once, while
     * the listener is enabled.
     */
    private static class BranchSessionCallback implements Branch.BranchReferralInitListener {
        private final Uri intentData;

        BranchSessionCallback(Uri intentData) {
            this.intentData = intentData;
        }

        @Override
        public void onInitFinished(JSONObject referringParams, BranchError error) {
            setInited(true);
            if (error != null) {
                Log.d("branchcashkarma", "init error: " + error.getMessage());
                return;
            }
            Log.d("branchcashkarma", "init finished: " + intentData);
            if (isListenerEnabled() && referringParams != null) {
                // optString with a null fallback returns null when the name key is absent, so a
                // session without an inviter stores nothing.
                String uid = referringParams.optString(BranchConst.SEND_REFERRER_CODE_NAME, null);
                if (uid != null) {
                    handleReferrerData(uid, referringParams);
                }
            }
        }
    }

    private static class CollectNowClickListener implements View.OnClickListener {
        private final AlertDialog dialog;
        private final BranchCollectNowResponse callback;

        CollectNowClickListener(AlertDialog dialog, BranchCollectNowResponse callback) {
            this.dialog = dialog;
            this.callback = callback;
        }

        @Override
        public void onClick(View v) {
            // Dismisses first, so the callback runs with the dialog already closing.
            dialog.dismiss();
            callback.onCollectNowResponse();
        }
    }
}

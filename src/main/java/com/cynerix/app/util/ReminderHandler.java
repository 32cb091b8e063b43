/*
 * Builds home-list entries for reminders and runs the daily check-in for them. initButton inflates
 * and colours an entry, and handleClickDailyCheckin branches on the bonus state. When the bonus is
 * ready and an ad is available, a dialog (AdDialogClickListener) plays the ad and
 * ReminderAdResponse sends the check-in; otherwise the check-in is sent at once. Both paths end in
 * CheckinResponseImpl, which shows and hides the progress dialog, stores the returned user,
 * removes check-in entries and shows the reward popup, whose confirmation reaches the listener
 * through RewardPopupListener. The nested callbacks reach handler state through the static
 * accessors.
 */
package com.cynerix.app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.content.DialogInterface;

import com.cynerix.app.R;
import com.cynerix.app.http_request.DailyCheckinRequest;
import com.cynerix.app.localcache.preference.SharedPrefJson;
import com.cynerix.app.model.ReminderData;
import com.cynerix.app.model.User;
import com.cynerix.app.sdk.AppLovinUtil;
import com.cynerix.app.sdk.CrashUtil;
import com.cynerix.app.ui.fragment.HomeFragment;
import com.belrolio.util.AudioUtil;
import com.cynerix.app.util.ImageUtil;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Holds the state the check-in callbacks share: the list that entries are removed from, the
 * activity used for dialogs and user lookup, one progress dialog, and one request object reused
 * for every check-in.
 */
public class ReminderHandler {
    private LinearLayout layout;
    private Activity activity;
    private ProgressDialog progressDialog;
    private DailyCheckinRequest checkinRequest;
    private IDailiyHandlerResponse responseListener;

    /**
     * rewardNotice fires right after a successful check-in, before the reward popup; confirmReward
     * fires only later, when that popup is confirmed.
     */
    public interface IDailiyHandlerResponse {
        void confirmReward();

        void rewardNotice();
    }

    /**
     * The progress dialog is created once here, so showProgress and hideProgress always act on the
     * same instance.
     */
    public ReminderHandler(LinearLayout layout, IDailiyHandlerResponse responseListener, Activity activity) {
        this.layout = layout;
        this.activity = activity;
        this.responseListener = responseListener;
        this.checkinRequest = new DailyCheckinRequest();
        this.progressDialog = ViewUtil.initProgressDialog(this.activity);
        this.progressDialog.setMessage(this.activity.getString(R.string.process_submitting));
    }

    /**
     * Needs no handler. addedHash is used as the child index for addView, where -1 appends. The
     * inflated root goes into holder, but the inner reminder_entry view is what gets styled and
     * returned.
     */
    public static RelativeLayout initButton(ReminderData reminder, int addedHash, LinearLayout holder, Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.item_entry_home, holder, false);
        holder.addView(layout, addedHash);
        HomeFragment.showEntryExclusive(R.id.reminder_entry, layout);
        RelativeLayout itemLayout = (RelativeLayout) layout.findViewById(R.id.reminder_entry);

        //offer title
        String title = reminder.getTitle();
        TextView itemTitle = (TextView) itemLayout.findViewById(R.id.reminder_item_title);
        // The title is XML-unescaped ("&amp;" becomes "&"), while the description and subtitle are
        // shown as given.
        itemTitle.setText(StringEscapeUtils.unescapeXml(title));
        //offer desc
        String desc = reminder.getDesc();
        TextView itemDesc = (TextView) itemLayout.findViewById(R.id.reminder_item_desc);
        // Only null hides the view; an empty string leaves it visible but blank.
        if (desc == null) {
            itemDesc.setVisibility(View.GONE);
        } else {
            itemDesc.setVisibility(View.VISIBLE);
            itemDesc.setText(desc);
        }
        // offer icon
        ImageView icon = (ImageView) itemLayout.findViewById(R.id.reminder_item_img);
        String thumb = reminder.getThumb();
        if (thumb != null) {
            // Any exception from loading the thumbnail is dropped, so the entry is still built,
            // just without that image.
            try {
                ImageUtil.displayImageWhiteIcon(thumb, icon, activity);
            } catch (Exception ignored) {
            }
        }
        //offer point
        String point = reminder.getSubtitle();
        TextView offerPoint = (TextView) itemLayout.findViewById(R.id.reminder_item_point);
        if (point == null) {
            offerPoint.setVisibility(View.GONE);
        } else {
            offerPoint.setVisibility(View.VISIBLE);
            offerPoint.setText(point);
        }

        // bgColor fills the resting state; strokeColor fills the pressed and focused states and
        // also draws the 1-pixel border in every state.
        int normalColor = reminder.bgColor;
        int pressedColor = reminder.strokeColor;
        StateListDrawable sld = new StateListDrawable();
        GradientDrawable pressedShapeDrawable = new GradientDrawable();
        pressedShapeDrawable.setCornerRadius(activity.getResources().getDimension(R.dimen.item_offer_radius));
        pressedShapeDrawable.setColor(pressedColor);
        pressedShapeDrawable.setStroke(1, pressedColor);
        sld.addState(new int[]{android.R.attr.state_pressed}, pressedShapeDrawable);
        sld.addState(new int[]{android.R.attr.state_focused}, pressedShapeDrawable);

        GradientDrawable normalShapeDrawable = new GradientDrawable();
        normalShapeDrawable.setCornerRadius(activity.getResources().getDimension(R.dimen.item_offer_radius));
        normalShapeDrawable.setColor(normalColor);
        normalShapeDrawable.setStroke(1, pressedColor);
        // The empty state set matches any state, so it must be added last: StateListDrawable uses
        // the first entry that matches, and adding this one first would hide the pressed look.
        sld.addState(new int[]{}, normalShapeDrawable);
        ViewUtil.setBackground(itemLayout, sld);


        // getReminderId() and getDailyBonusState() are dereferenced directly, so neither may be
        // null on this path.
        if (reminder.getReminderId().equals("reminder_dailycheckin")) {
            TextView descView = (TextView) itemLayout.findViewById(R.id.reminder_item_desc);
            String disableState = reminder.getDailyBonusState();
            String descText = reminder.getDesc();

            // "not_offer_ready" and "is_ready" keep the plain desc. "not_ready" prefixes the
            // rewards_available_in string and a space. Any other state, e.g. "expired", is shown
            // as "state: expired".
            if (disableState.equals("not_offer_ready")) {
                //nothing, normal display
            } else if (disableState.equals("not_ready")) {
                descText = activity.getString(R.string.rewards_available_in) + " " + descText;
            } else if (disableState.equals("is_ready")) {

            }  else {
                descText = "state: " + disableState;
            }

            // setText leaves visibility alone, so if desc was null the view stays GONE whatever
            // text is set here.
            descView.setText(descText);
        }

        // removeDailyCheckinEntries later finds entries through this view's tag.
        return itemLayout;
    }

    /**
     * States other than the three handled ones do nothing. The dialog and toast use the activity
     * parameter, while the not_offer_ready notice uses the handler's own activity.
     */
    public void handleClickDailyCheckin(final ReminderData reminder, Activity activity) {
        final String disableState = reminder.getDailyBonusState();
        if (disableState.equals("is_ready")) {
            // Without a ready AppLovin ad, check in directly
            if (AppLovinUtil.checkIsReady()) {
                // The dialog cannot be cancelled and has only an OK button, so the user must press
                // OK. That plays the ad, and the check-in is sent only when the ad callback's
                // onComplete runs.
                AdDialogClickListener adClick = new AdDialogClickListener(this, reminder);
                AlertDialog.Builder builder;
                String msg = activity.getString(R.string.alert_check_in_view_ad);
                builder = new AlertDialog.Builder(activity);
                final android.app.AlertDialog dialog = builder.create();
                dialog.setCancelable(false);
                dialog.setMessage(msg);
                dialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.button_ok), adClick);
                dialog.show();
            } else {
                // The stored user must be present, since its id is read without a check.
                User user = SharedPrefJson.getUserInfo(activity);
                checkinRequest.initStartCheckin(user.getUserId(), createCheckinResponse(reminder), activity);
            }
        } else if (disableState.equals("not_ready")) {
            // The message is the resource text, then ": ", then the reminder's desc.
            String msg = activity.getString(R.string.alert_check_in_not_available) + ": " + reminder.getDesc();
            MyUtil.showContextToast(msg, activity);

        } else if (disableState.equals("not_offer_ready")) {
            ViewUtil.showReachedLimitNotice(reminder.getDailyBonusFailPopupMsg(), reminder.getDailyBonusFailPopupIconType(), this.activity);
        }
    }

    /**
     * Each call creates a new callback bound to this handler and this entry.
     */
    private DailyCheckinRequest.IDailyCheckinResponse createCheckinResponse(ReminderData reminder) {
        return new CheckinResponseImpl(this, reminder);
    }

    /**
     * Every child must be a RelativeLayout that contains reminder_entry, or the cast or lookup
     * fails. Children with a null tag are always kept.
     */
    public static void removeDailyCheckinEntries(ReminderData reminder, LinearLayout layout) {
        // Iterate backwards so removing a child does not shift the ones still to visit
        int i = layout.getChildCount() - 1;
        while (i >= 0) {
            RelativeLayout child = (RelativeLayout) layout.getChildAt(i);
            RelativeLayout home = (RelativeLayout) child.findViewById(R.id.reminder_entry);
            Object tag = home.getTag();
            if (tag != null) {
                // The tag is compared by identity, not equals. For children tagged [this reminder,
                // another check-in ReminderData, some other ReminderData], the first two are
                // removed and the third is kept.
                if (tag == reminder) {
                    Log.d("reminderhandler", "Found daily checkin..remove");
                    layout.removeView(child);
                } else if (tag instanceof ReminderData) {
                    // Any other tagged entry whose id is "reminder_dailycheckin" is also removed, so
                    // duplicates do not remain.
                    Log.d("reminderhandler", "Fallback..cleanup extra dailycheckins");
                    ReminderData idata = (ReminderData) tag;
                    if ("reminder_dailycheckin".equals(idata.getReminderId())) {
                        layout.removeView(child);
                    }
                }
            }
            i = i - 1;
        }
    }

    /**
     * Ties the completion of the ad to this handler and entry, so the check-in that follows
     * updates the same list.
     */
    public static AppLovinUtil.IResponseALDailyCheckin createAdResponse(ReminderHandler handler, ReminderData entry) {
        return new ReminderAdResponse(handler, entry);
    }

    public static void showProgress(ReminderHandler handler) {
        // Any exception from show, and below from dismiss, is passed to CrashUtil.log instead of
        // propagating to the request callback.
        try {
            handler.progressDialog.show();
        } catch (Exception e) {
            CrashUtil.log(e);
        }
    }

    public static void hideProgress(ReminderHandler handler) {
        try {
            handler.progressDialog.dismiss();
        } catch (Exception e) {
            CrashUtil.log(e);
        }
    }

    /**
     * These static accessors are how the nested callback classes reach this handler's state.
     */
    public static Activity getActivity(ReminderHandler handler) {
        return handler.activity;
    }

    public static LinearLayout getLayout(ReminderHandler handler) {
        return handler.layout;
    }

    /**
     * Plays the reward sound, then passes the points, e.g. 50 as "50", as the format argument of
     * checkin_next_available_desc. Confirming the popup calls confirmReward.
     */
    public static void showRewardPopup(ReminderHandler handler, final int points) {
        Activity activity = handler.activity;
        AudioUtil.playNewRewardNotice(activity);
        String rewardText = activity.getString(R.string.checkin_next_available_desc, Integer.toString(points));
        ViewUtil.showRewardedPopup(points, rewardText, new RewardPopupListener(handler), activity);
    }

    public static DailyCheckinRequest.IDailyCheckinResponse getCheckinResponse(ReminderHandler handler, ReminderData entry) {

        return handler.createCheckinResponse(entry);
    }

    public static DailyCheckinRequest getCheckinRequest(ReminderHandler handler) {
        return handler.checkinRequest;
    }

    public static IDailiyHandlerResponse getResponseListener(ReminderHandler handler) {
        return handler.responseListener;
    }

    /** The rewarded ad was watched: the check-in goes to the server. */
    private static class ReminderAdResponse implements AppLovinUtil.IResponseALDailyCheckin {
        private final ReminderHandler handler;
        private final ReminderData entry;

        ReminderAdResponse(ReminderHandler handler, ReminderData entry) {
            this.handler = handler;
            this.entry = entry;
        }

        @Override
        public void onComplete() {
            Activity activity = getActivity(handler);
            User user = SharedPrefJson.getUserInfo(activity);
            // Builds a fresh CheckinResponseImpl for the same entry, so this path ends the same
            // way as the direct check-in.
            getCheckinRequest(handler).initStartCheckin(user.getUserId(), getCheckinResponse(handler, entry), activity);
        }
    }

    /** OK on "watch an ad to check in": the ad plays, the check-in follows it. */
    private static class AdDialogClickListener implements DialogInterface.OnClickListener {
        private final ReminderHandler handler;
        private final ReminderData entry;

        AdDialogClickListener(ReminderHandler handler, ReminderData entry) {
            this.handler = handler;
            this.entry = entry;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The dialog is dismissed before the ad is requested, so it does not stay open behind
            // the video.
            dialog.dismiss();
            AppLovinUtil.tryShowIncentVideo2(createAdResponse(handler, entry), getActivity(handler));
        }
    }

    /**
     * The check-in is credited: the user is stored, the entry leaves the list and the reward popup
     * shows the points.
     */
    private static class CheckinResponseImpl implements DailyCheckinRequest.IDailyCheckinResponse {
        private final ReminderHandler handler;
        private final ReminderData entry;

        CheckinResponseImpl(ReminderHandler handler, ReminderData entry) {
            this.handler = handler;
            this.entry = entry;
        }

        @Override
        public void onSuccess(DailyCheckinRequest.DailyResponseInfo response) {
            Activity activity = getActivity(handler);
            // A null mUser leaves the stored user unchanged; the entry is still removed and the
            // popup still shown.
            if (response.mUser != null) {
                ServiceUtil.initUserInfo2(response.mUser, activity);
            }
            // Entries leave the list before rewardNotice and the popup, so the listener already
            // sees the list without the check-in.
            removeDailyCheckinEntries(entry, getLayout(handler));
            getResponseListener(handler).rewardNotice();
            showRewardPopup(handler, response.mPointsReceived);
        }

        @Override
        public void onError(ServiceUtil.ErrorObject errorObject) { ServiceUtil.handleError(errorObject, getActivity(handler)); }

        @Override
        public void onStartService() { showProgress(handler); }

        @Override
        public void onFinally() { hideProgress(handler); }
    }

    /**
     * Forwards confirmation of the reward popup to the handler's listener as confirmReward.
     */
    private static class RewardPopupListener implements ViewUtil.RewardConfirmClick {
        private final ReminderHandler handler;

        RewardPopupListener(ReminderHandler handler) { this.handler = handler; }

        @Override
        public void onClick() { getResponseListener(handler).confirmReward(); }
    }
}

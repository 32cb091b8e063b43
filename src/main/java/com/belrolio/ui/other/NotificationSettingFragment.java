/*
 * Provides a notification settings screen with an email switch, taken from the stored user info
 * and shown only to registered users, and a push switch that mirrors the device's notification
 * permission. On every resume the fragment re-syncs the push switch, requests the push badge once,
 * and fetches page texts into the static settingsPageInfo. If a save was left pending, it also
 * submits the switches without visible feedback. Save submits at once when the push switch agrees
 * with the device setting. Otherwise it marks the change pending and sends the user, through
 * dialogs, to the system notification settings, so submission waits until the fragment resumes.
 */
package com.belrolio.ui.other;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.appbar.AppBarLayout;
import com.belrolio.R;
import com.belrolio.http_request.BadgeTriggerRequest;
import com.belrolio.http_request.NotifSettingChangeRequest;
import com.belrolio.http_request.PageRequest;
import com.belrolio.localcache.DbBadgesRowData;
import com.belrolio.localcache.LibSharedPrefJson;
import com.belrolio.model.NewRewardNotice;
import com.belrolio.model.UserLibInfo;
import com.belrolio.util.DeviceUtil;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.KeyboardUtil;
import com.belrolio.util.LibUtil;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.PushNotifLogicUtil;
import com.belrolio.util.ResourceUtil;
import com.belrolio.util.RewardNoticesUtil;
import com.belrolio.util.ThemeWidgetUtil;
import com.belrolio.util.ToastUtil;
import com.belrolio.utils_dialog.DialogUtil;
import com.belrolio.utils_dialog.ErrorDialogUtil;
import com.belrolio.utils_dialog.LoaderDialogUtil;

import java.util.ArrayList;

public class NotificationSettingFragment extends Fragment {

    /**
     * Texts from the latest successful page fetch; it stays null until one succeeds, and the
     * dialog paths then open system settings directly.
     */
    public static PageRequest.NotifSettingsPageInfo  settingsPageInfo;
    public Switch canEmailSwitch;
    public Switch pushSwitch;
    public RelativeLayout emailUpdateLayout;
    public PageRequest pageRequest;
    /**
     * Set true by save when the user must visit system settings, and reset to false whenever the
     * view is built; handleOnResume reads it.
     */
    public boolean pendingChange;
    /**
     * The host activity captured in onCreateView; the loader and the change callbacks use it as
     * their context.
     */
    public AppCompatActivity activity;


    /**
     * The app bar callback finishes the host activity, so backing out leaves the whole settings
     * screen.
     */
    private static void initAppBar(String pageTitle, final AppCompatActivity parent){
        AppBarLayout appBarLayout = (AppBarLayout) parent.findViewById(R.id.appbar_default);
        ThemeWidgetUtil.IAppBarResponse appBarResponse = new ThemeWidgetUtil.IAppBarResponse() {
            @Override
            public void onAppBarResponse() {
                parent.finish();
            }
        };
        ThemeWidgetUtil.initAppBarDefault(appBarLayout, pageTitle, appBarResponse,parent);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        /*
         Parent Activity
         */
        activity = (AppCompatActivity) getActivity();
        final AppCompatActivity parent = activity;

        /* user json info */
        final UserLibInfo userInfo = LibSharedPrefJson.getUserInfo(parent);

        /* inflate view */
        final View view = inflater.inflate(ResourceUtil.getLayoutIdFromString("settings_fragment_notification_settings", parent), container, false);

        initAppBar(LocStringUtil.getLocString(R.string.settings_notification_settings, parent), activity);


        /* page request setup */
        pageRequest = new PageRequest();

        /* switches */
        canEmailSwitch = (Switch) ResourceUtil.getViewByString("can_email", view, parent);
        pushSwitch = (Switch) ResourceUtil.getViewByString("can_push", view, parent);
        // This layout holds the email option that is hidden for unregistered users.
        emailUpdateLayout = (RelativeLayout) ResourceUtil.getViewByString("update_not_email_layout", view, parent);


        {

                // Starts each newly built view with no deferred submission.
                pendingChange = false;

                if (userInfo.isRegistered){

                    emailUpdateLayout.setVisibility( View.VISIBLE );

                } else{

                    // INVISIBLE keeps the layout's space, so the screen does not shift for
                    // unregistered users.
                    emailUpdateLayout.setVisibility( View.INVISIBLE );
                }

            // Only registered users get the switch set from canEmail; otherwise it keeps its
            // layout default.
            if (userInfo.isRegistered) {
                if (userInfo.canEmail)
                {

                    canEmailSwitch.setChecked(true);

                } else {

                    canEmailSwitch.setChecked(false);
                }
            }

            // The push switch shows the device permission, not a server value.
            syncPushSwitch(parent);

            // The listeners only give haptic feedback; nothing is sent until save.
            canEmailSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean bChecked) {
                    compoundButton.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                }
            });

            pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean bChecked) {
                    compoundButton.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                }
            });

            /* save listener */
            View saveBtnView = ResourceUtil.getViewByString("notifications_save_btn", view, parent);
            // The same host activity is passed both as the Activity and as the Context.
            SaveClickListener saveClickListener = new SaveClickListener(this,  activity, parent);
            saveBtnView.setOnClickListener(saveClickListener);

        }

        return view;
    }

    /* on destroy view */

    @Override
    public void onDestroyView() {


        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs when the user comes back from system settings, which is what lets a
        // pending change be submitted.
        handleOnResume();
    }



    /*
    page request handler
     */

    private void reloadPage(){

        // This local Activity shadows the field and is read fresh from getActivity() on each
        // reload.
        final Activity activity = getActivity();

        /* sync the push switch with the device notification setting */
        syncPushSwitch(activity);

        /* trigger push badge */
        triggerPushBadge(activity);

        // A successful fetch only stores its page info; failures show an error dialog.
        pageRequest.fetchPageNotifSettings(activity,

                new PageRequest.IRequestResponse() {
                    @Override
                    public void onStartService() {
                        if (false){

                            LoaderDialogUtil.showLoader(activity);

                        }
                    }

                    @Override
                    public void onFinally() {
                        hideLoader();
                    }


                    @Override
                    public void onError(ErrorParseUtil.ErrorObject errorObject) {

                        ErrorDialogUtil.showErrorDialog2(errorObject, activity);

                    }

                    @Override
                    public void onSuccess(PageRequest.ResponseInfo responseInfo) {


                        // Stored statically so the save listener's dialog builders can read the
                        // messages.
                        NotificationSettingFragment.setSettingsPageInfo(responseInfo.mNotifSettingsPageInfo);

                    }

                }

        );

    }

    private void hideLoader(){

        LoaderDialogUtil.hideLoader();
    }

    private void showLoader(){

        LoaderDialogUtil.showLoader(activity);
    }

    /*
    ONRESUME callback
     */
    public void handleOnResume(){

        // reloadPage synchronously re-syncs the push switch to the device first. The pushChecked
        // read below is therefore the permission after the settings visit, not the value tapped
        // before leaving.
        reloadPage();

        /*
        submit the switches left pending by the save button
         */
        if (pendingChange)
        {

            FragmentActivity A = getActivity();

            boolean canEmailChecked = canEmailSwitch.isChecked();
            boolean pushChecked = pushSwitch.isChecked();



            // Passing false suppresses the loader and the success toast; errors still show a
            // dialog.
            NotifSettingChangeRequest.IRequestResponse requestResponse = getChangeResponse(false);

            NotifSettingChangeRequest.updateNotif(canEmailChecked, pushChecked, A,requestResponse );

        }

        // The push dialog flow is reset on every resume, whether or not a change was pending.
        PushNotifLogicUtil.resetFlow();
    }


    /**
     * Decides whether the switches are submitted now or only after the user changes the device
     * permission.
     */
    private class  SaveClickListener implements  View.OnClickListener {

        private final NotificationSettingFragment fragment;
        final Activity activity;
        final Context context;

        public SaveClickListener(final NotificationSettingFragment fragment, final Activity A, final Context C) {
            this.fragment = fragment;
            this.activity = A;
            this.context = C;
        }

        @Override
        public void onClick(View v) {

            v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
            KeyboardUtil.hideKeyboard1(activity);

            boolean canEmailChecked = canEmailSwitch.isChecked();
            boolean pushChecked = pushSwitch.isChecked();

            // The device permission is read at click time and compared with the push switch.
            boolean deviceNotifEnabled = DeviceUtil.checkIsNotificationEnabled(context);

            PushNotifLogicUtil.IResponse pushNotifResposne = new PushNotifResponse(this);

            // Example: the switch is on and the device is off, so the change is deferred and
            // PushNotifLogicUtil drives the dialogs that can lead to system settings.
            if (pushChecked && !deviceNotifEnabled){

                /* submitted later by handleOnResume */
                pendingChange = true;

                PushNotifLogicUtil.handleNotifDialogLogic (context, pushNotifResposne);


            } else if (!pushChecked && deviceNotifEnabled){

                /* submitted later by handleOnResume */
                pendingChange = true;


                // The switch is off while the device is on; the app cannot revoke the permission
                // itself, so the user is sent to system settings, via a message dialog when page
                // texts are loaded.
                DialogUtil.IDialogResponse dialogResponse = new NotifDialogResponse(this);
                PageRequest.NotifSettingsPageInfo pageInfo = getSettingsPageInfo();
                // With no successful fetch yet there is no message text, so settings open
                // directly.
                if (pageInfo == null) {
                    LibUtil.gotoAppNotifSettings(context);
                } else {
                    DialogUtil.showGenericAlertDialog1(null,
                            pageInfo.pushNotifEnabledMsg, context, dialogResponse);
                }


            } else{

                /* otherwise submit */

                NotifSettingChangeRequest.IRequestResponse requestResponse = getChangeResponse(true);

                // The switch matches the device, so the request is sent now with a loader and a
                // success toast.
                NotifSettingChangeRequest.updateNotif(canEmailChecked, pushChecked, activity,requestResponse );

            }

        }

        /**
         * Receives the outcomes of the enable-push flow started by the save click.
         */
        private class PushNotifResponse implements PushNotifLogicUtil.IResponse{

            final private SaveClickListener saveClickListener;

            private PushNotifResponse(final SaveClickListener saveClickListener) {

                this.saveClickListener = saveClickListener;
            }


            @Override
            public void onSkipPrePushDialog() {

                DialogUtil.IDialogResponse dialogResponse = new PrePushDialogResponse(this);
                PageRequest.NotifSettingsPageInfo pageInfo = getSettingsPageInfo();
                if (pageInfo == null) {
                    LibUtil.gotoAppNotifSettings(saveClickListener.context);
                    return;
                }
                DialogUtil.showGenericAlertDialog1(null, pageInfo.pushNotifDisabledMsg,
                        saveClickListener.context, dialogResponse );

            }

            @Override
            public void onGranted( com.belrolio.http_request.BadgeTriggerRequest.ResponseInfo responseInfo) {

                // A null result skips saving and notices.
                if (responseInfo != null){

                    /*
                    Update user info
                    */

                    LibSharedPrefJson.saveUserJsonInfo(responseInfo.userJsonInfo, saveClickListener.context);

                    /* handle notices */
                    ArrayList<NewRewardNotice> newRewardNotices = responseInfo.newRewardList;
                    // Reward notices are shown only for a non-empty list.
                    if ( newRewardNotices!=null && newRewardNotices.size()>0){

                        RewardNoticesUtil.handleShowNotice(newRewardNotices, saveClickListener.context, new RewardNoticeListener(this));

                    }

                }

            }

            /**
             * Returns the switch to the device state, undoing the tap that asked to enable push.
             */
            @Override
            public void onPrePushCancel() {

                /*
                 re-sync the push switch with the device notification setting
                 */
                syncPushSwitch(saveClickListener.context);


            }

            /**
             * Takes no action after the last notice.
             */
            private class RewardNoticeListener implements RewardNoticesUtil.IRewardNotices {

                private final PushNotifResponse pushNotifResponse;

                public RewardNoticeListener(PushNotifResponse pushNotifResponse) {
                    this.pushNotifResponse = pushNotifResponse;
                }
                @Override
                public void onLastRewaerd() {

                }
            }

            private class PrePushDialogResponse implements DialogUtil.IDialogResponse{

                private final PushNotifResponse pushNotifResponse;

                public PrePushDialogResponse(PushNotifResponse pushNotifResponse) {
                    this.pushNotifResponse = pushNotifResponse;
                }
                /**
                 * Every response type dismisses the dialog and opens settings.
                 */
                @Override
                public void onClickRsponse(AlertDialog dialog, DialogUtil.ResponseType responseType) {

                    dialog.dismiss();
                    LibUtil.gotoAppNotifSettings(pushNotifResponse.saveClickListener.context);

                }

            }

        }

        private class NotifDialogResponse implements DialogUtil.IDialogResponse{

            private final SaveClickListener saveClickListener;

            public NotifDialogResponse(SaveClickListener saveClickListener) {
                this.saveClickListener = saveClickListener;
            }

            @Override
            public void onClickRsponse(AlertDialog dialog, DialogUtil.ResponseType responseType) {

                dialog.dismiss();
                LibUtil.gotoAppNotifSettings(saveClickListener.context);

            }
        }

    }

    /*
    Trigger Push Notif Settings Badge
     */
    public final void triggerPushBadge(final Context C){

        /* trigger push notification enabled badge, callback */
        {

            // The badge is requested only when notifications are enabled and the badge is not yet
            // recorded locally. Start, finally and error produce no UI.
            if (DeviceUtil.checkIsNotificationEnabled(C)){

                if ( !DbBadgesRowData.checkHasBadgeAchieved("bdg_enabled_pushnotif") ){

                    BadgeTriggerRequest.IRequestResponse requestResponse = new BadgeTriggerRequest.IRequestResponse() {
                        @Override
                        public void onStartService() {

                        }

                        @Override
                        public void onFinally() {

                        }

                        @Override
                        public void onError(ErrorParseUtil.ErrorObject errorObject) {

                        }

                        @Override
                        public void onSuccess(BadgeTriggerRequest.ResponseInfo responseInfo) {

                            ArrayList<NewRewardNotice> newRewardList =  responseInfo.newRewardList;

                            if(newRewardList !=null && newRewardList.size() >0){

                                RewardNoticesUtil.IRewardNotices rewardListsListener = new RewardNoticesUtil.IRewardNotices() {


                                    @Override
                                    public void onLastRewaerd() {


                                    }

                                };


                                RewardNoticesUtil.handleShowNotice(newRewardList , C,  rewardListsListener );

                            }

                        }
                    };

                    // The badge key matches the one checked above.
                    BadgeTriggerRequest.triggerBadge("bdg_enabled_pushnotif", C, requestResponse);


                }

            }

        }

    }

    /**
     * Save passes true (loader and toast); resume passes false (silent).
     */
    public final NotifSettingChangeRequest.IRequestResponse getChangeResponse(final boolean bShowFeedback){

        final Context context = activity;

        NotifSettingChangeRequest.IRequestResponse requestResponse = new NotifSettingChangeRequest.IRequestResponse() {
            @Override
            public void onStartService() {

                if (bShowFeedback){

                    showLoader();
                }
            }

            @Override
            public void onFinally() {

                // hideLoader runs even when no loader was shown.
                hideLoader();
            }

            @Override
            public void onError(ErrorParseUtil.ErrorObject errorObject) {

                ErrorDialogUtil.showErrorDialog2(errorObject, context);

            }

            @Override
            public void onSuccess(NotifSettingChangeRequest.ResponseInfo responseInfo) {

                // Saving the returned user JSON lets the next onCreateView read the updated
                // canEmail.
                LibSharedPrefJson.saveUserJsonInfo(responseInfo.userJsonInfo, context);

                if (bShowFeedback){

                    ToastUtil.showToast(responseInfo.pushNotifSuccessMsg, context);


                }

            }
        };

        return requestResponse;
    }

    /**
     * Does nothing before the view exists; after the listeners are set, a state change here also
     * triggers their haptic feedback.
     */
    public final void syncPushSwitch(final Context C){
        if (pushSwitch!=null){

            boolean bPushEnabled = DeviceUtil.checkIsNotificationEnabled(C);

            if (bPushEnabled){

                pushSwitch.setChecked(true);

            } else{
                pushSwitch.setChecked(false);
            }

        }

    }



    public static PageRequest.NotifSettingsPageInfo getSettingsPageInfo() {
        return settingsPageInfo;
    }

    /**
     * Returns its argument unchanged.
     */
    public static com.belrolio.http_request.PageRequest.NotifSettingsPageInfo setSettingsPageInfo(PageRequest.NotifSettingsPageInfo settingsPageInfo) {
        NotificationSettingFragment.settingsPageInfo = settingsPageInfo;
        return settingsPageInfo;
    }
}

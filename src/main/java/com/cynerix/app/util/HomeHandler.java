/*
 * Builds the home screen's list of entries and decides what a tap on each one does. initInfo
 * clears the container and inflates one row per HomeEntry, tagging each row with the data object
 * it came from. onEntryClick later dispatches on that tag's runtime type: it can run a reminder
 * action, show an offer popup, start a server precheck, open the location alert or start a video
 * precheck. Server prechecks go through request objects built once in the constructor. They report
 * back through small nested response classes, which show the single shared progress dialog when
 * the call starts and hide it when it ends. The static accessors let those nested classes reach
 * the handler's activity, dialog, requests and helpers.
 */
package com.cynerix.app.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynerix.app.R;
import com.cynerix.app.core.MyDefines;
import com.cynerix.app.http_request.OguryConsentRequest;
import com.cynerix.app.http_request.PrecheckGeneralSdkRequest;
import com.cynerix.app.http_request.PrecheckOfferClickRequest;
import com.cynerix.app.http_request.PrecheckVideoRequest;
import com.cynerix.app.localcache.database.DbVideoPriorityEntry;
import com.cynerix.app.localcache.preference.SharedPrefUtil;
import com.cynerix.app.model.CategoryEntry;
import com.cynerix.app.model.GeneralSdkData;
import com.cynerix.app.model.HomeEntry;
import com.cynerix.app.model.OfferData;
import com.cynerix.app.model.ReminderData;
import com.cynerix.app.model.UserData;
import com.cynerix.app.model.VideoPriority;
import com.cynerix.app.model.VideoSdkEntry;
import com.cynerix.app.sdk.CrashUtil;
import com.cynerix.app.ui.activity.SignUpSeamLessActivity;
import com.cynerix.app.ui.activity.UpdateMainActivity;
import com.cynerix.app.ui.fragment.HomeFragment;
import com.cynerix.app.localcache.database.DBUtil;
import com.cynerix.app.sdk.AdscendOfferWallUtil;
import com.cynerix.app.sdk.AppLovinUtil;
import com.cynerix.app.sdk.MixPanelUtil;
import com.cynerix.app.ui.activity.OfferActivity;
import com.cynerix.app.ui.adapter.OfferAdapter;

import java.util.ArrayList;
import java.util.Date;

import theoremreach.com.theoremreach.TheoremReach;

public class HomeHandler {
    private Activity activity;

    private PrecheckVideoRequest videoRequest;
    private PrecheckOfferClickRequest offerClickRequest;
    private PrecheckGeneralSdkRequest generalSdkRequest;
    private OguryConsentRequest oguryConsentRequest;
    /**
     * One dialog, created in the constructor and shared by every precheck response; each response
     * shows it in onStartService and hides it in onFinally.
     */
    private ProgressDialog progressDialog;
    private ReminderHandler reminderHandler;
    private LinearLayout listContainer;
    /**
     * Set from the constructor's refreshResponse; its needRefresh is called once an AppLovin video
     * completes.
     */
    private IVideoSdkHandlerResponse videoSdkResponse;

    /**
     * Supplied by the owner so it can rebuild its entries after a video has finished.
     */
    public interface IVideoSdkHandlerResponse {
        void needRefresh();
    }

    /**
     * Receives "consent_result" once the user answers the consent dialog, or "skip_consent" when
     * the consent badge is already achieved.
     */
    public interface ConsentCallback {
        void onConsentResult(String result);
    }

    /**
     * The activity is needed first, because the progress dialog, its message and the video request
     * are all built from it; the reminder handler gets the same container so its rows land in the
     * same list.
     */
    public HomeHandler(LinearLayout listContainer,
                       ReminderHandler.IDailiyHandlerResponse response,
                       IVideoSdkHandlerResponse refreshResponse,
                       Activity activity) {
        this.listContainer = listContainer;
        this.activity = activity;
        progressDialog = ViewUtil.initProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.process_loading));

        reminderHandler = new ReminderHandler(listContainer, response, activity);

        videoRequest = new PrecheckVideoRequest(activity);
        offerClickRequest = new PrecheckOfferClickRequest();
        generalSdkRequest = new PrecheckGeneralSdkRequest();
        oguryConsentRequest = new OguryConsentRequest();

        videoSdkResponse = refreshResponse;
    }

    public void initInfo(final ArrayList<HomeEntry> homeEntries) {
        LinearLayout layout = listContainer;
        Log.d("homeentryhandler", "Received entries.. " + homeEntries.size());

        // Old rows are cleared first; otherwise they would stay on screen and the addView indices
        // used below would no longer match the entry order.
        layout.removeAllViews();

        // Each row is inserted at index i, so rows appear in homeEntries order, and an empty list
        // leaves the container empty.
        for(int i = 0; i < homeEntries.size(); i++) {
            HomeEntry entry = homeEntries.get(i);

            RelativeLayout container = null;
            // The checks run in a fixed order, so an entry carrying several kinds shows as the
            // first one set: reminder, offer, general, video, then category.
            if(entry.getReminderEntry() != null) {
                container = ReminderHandler.initButton(entry.getReminderEntry(), i,
                        listContainer, activity);
                // The tag is what onEntryClick dispatches on, so each branch must set it to the
                // data object itself.
                container.setTag(entry.getReminderEntry());
            }
            else if(entry.getOfferEntry() != null) {
                container = initOfferEntry(entry.getOfferEntry(), listContainer, i, activity);
                container.setTag(entry.getOfferEntry());
            }
            else if(entry.getGeneralSdkEntry() != null) {
                container = GeneralSdkHandler.initButton(entry.getGeneralSdkEntry(), i,
                        listContainer, activity);
                container.setTag(entry.getGeneralSdkEntry());
            }
            else if(entry.getVideoSdkEntry() != null) {
                // Video readiness is worked out per video row from the stored priorities, so the
                // button reflects whether a client video is ready when the list is built.
                ArrayList<VideoPriority> videoPriorityList =
                        DbVideoPriorityEntry.getAllVideoPriorities(activity);
                VideoUtil.VideoInfo videoInfo =
                        VideoUtil.findClientVideoIsReady(videoPriorityList);
                container = VideoSdkHandler.initButton(entry.getVideoSdkEntry(), i, videoInfo,
                        listContainer, activity);
                container.setTag(entry.getVideoSdkEntry());
            }
            else if(entry.getCategoryEntry() != null) {
                container = initCategoryEntry(entry.getCategoryEntry(), listContainer, i, activity);
                container.setTag(entry.getCategoryEntry());
            }

            // The listener casts the clicked view back to RelativeLayout and reads its tag, so the
            // view that carries the tag must also be the one that gets the listener.
            MyUtil.enableButton(container, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onEntryClick(HomeHandler.this, (RelativeLayout)v);
                }
            });
        }
    }

    //**Business logic
    private static void checkLocationAlert(final Activity activity) {
        // The active alert needs all three conditions: location on for the app, location on
        // globally, and notifications enabled. If any one is off, the disabled alert appears
        // instead, and dismissing it asks for the location permission through
        // LocationAlertResponse.
        if(MyLocationUtil.isLocationEnabledAppSpecific(activity) &&
                MyLocationUtil.isLocationEnabledGlobal(activity) &&
                MyUtil.checkIsNotificationEnabled(activity)) {
            ViewUtil.showInmarketLocationAlert_Active(activity);
        }
        else {
            ViewUtil.showInmarketLocationAlert_Disabled(new LocationAlertResponse(activity), activity);
        }
    }

    private static PrecheckOfferClickRequest.IPrecheckOfferClickResponse createOfferClickResponse(
            final OfferData offerData, final ProgressDialog progressDialog, final Activity activity) {
        // A new response is built on each call, so every click gets its own response bound to that
        // offer and the shared dialog.
        return new OfferClickPrecheckResponse(activity, progressDialog, offerData);
    }

    private static void openUrl(String url, Activity activity) {
        // Any failure while building or starting the view intent, such as no app handling the url,
        // is logged with the url and shown as a bad-request toast instead of ending the screen.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
        }
        catch(Exception e) {
            CrashUtil.logAppend("Reminder: " + url, e);
            MyUtil.showActivityToast(activity, activity.getString(R.string.ERROR_http_bad_request));
        }
    }

    private  static String getUserId(Activity activity) {
        // Returns the numeric user id as a string, or null if any step of the lookup throws, since
        // every exception is swallowed; callers pass the result straight on to the precheck
        // requests.
        String userId = null;
        try
        {
            UserData userData = MyUtil.getUserInfoAll(activity);
            userId = Integer.toString(userData.getUserInfo().getUserId());

        } catch (Exception e) {}

        return userId;
    }

    //offer functions======================================================================
    private RelativeLayout initOfferEntry(OfferData offerData, final LinearLayout layout,
                                          int position, final Activity activity) {
        // Both branches inflate the same item layout, insert it at position, show only the
        // promoted or the standard sub-entry, and return that inner view; initInfo tags and wires
        // the inner view, and its id is later used to find the row again on removal.
        RelativeLayout container;
        final LayoutInflater inflater = LayoutInflater.from(activity);
        if(offerData.getDisplayPromoted()) {
            container = (RelativeLayout) inflater.inflate(R.layout.item_entry_home, layout, false);
            layout.addView(container, position);
            HomeFragment.showEntryExclusive(R.id.promoted_offer_entry, container);
            container = (RelativeLayout) container.findViewById(R.id.promoted_offer_entry);
        }
        else {
            container = (RelativeLayout) inflater.inflate(R.layout.item_entry_home, layout, false);
            layout.addView(container, position);
            HomeFragment.showEntryExclusive(R.id.standard_offer_entry, container);
            container = (RelativeLayout) container.findViewById(R.id.standard_offer_entry);
        }

        // The remove listener gets the list container so it can take this row out without
        // rebuilding the whole list.
        OfferWallUtil.initOfferView(container, offerData,
                new OfferEntryClickListener(this, activity, layout), activity);
        return container;
    }

    //Toplevel
    //click logic --------------------------------------------------------------------
    public static void onEntryClick(final HomeHandler handler, RelativeLayout container) {
        // Dispatch is by the runtime type of the tag set in initInfo; a CategoryEntry tag, a tag
        // of any other type, or a reminder id not listed below leads to no action.
        Object tag = container.getTag();

        if(tag instanceof ReminderData) {
            ReminderData reminderData = (ReminderData)tag;
            String reminderId = reminderData.getReminderId();

            // Each reminder id maps to one action and returns at once; "reminder_launch_ak" and
            // "reminder_newclientversion" both just open the reminder's link.
            if(reminderId.equals("reminder_dailycheckin")) {
                handler.reminderHandler.handleClickDailyCheckin(reminderData, handler.activity);
                return;
            }
            if(reminderId.equals("reminder_launch_ak")) {
                openUrl(reminderData.getLink(), handler.activity);
                return;
            }
            if(reminderId.equals("reminder_signup")) {
                SignUpSeamLessActivity.startActivityReorder(handler.activity, true);
                return;
            }
            if(reminderId.equals("reminder_enterreferrer")) {
                UpdateMainActivity.tryStartReferrer(handler.activity, UpdateMainActivity.ReturnType.HOME);
                return;
            }
            if(reminderId.equals("reminder_newclientversion")) {
                openUrl(reminderData.getLink(), handler.activity);
                return;
            }
            if(reminderId.equals("reminder_verifyemail")) {
                UpdateMainActivity.tryStartStatusVerify(handler.activity, UpdateMainActivity.ReturnType.HOME);
                return;
            }
        }
        else if(tag instanceof OfferData) {
            final OfferData offerData = (OfferData)tag;
            // Offers with positive base points first show the select popup and are prechecked only
            // when the user picks install (OfferSelectResponse); offers with zero or fewer points
            // go straight to the server precheck.
            if(offerData.basePointsInt > 0) {
                MyUtil.getUserInfoAll(handler.activity);
                OfferWallUtil.showOfferSelectPopupRegular(offerData,
                        new OfferSelectResponse(handler, offerData), handler.activity);
            }
            else {
                String userId = getUserId(handler.activity);
                handler.offerClickRequest.startPrecheckOffer(userId, offerData, handler.activity,
                        createOfferClickResponse(offerData, handler.progressDialog, handler.activity));
            }
        }
        else if(tag instanceof GeneralSdkData) {
            GeneralSdkData generalSdkData = (GeneralSdkData)tag;
            String generalSdkId = generalSdkData.getGeneralSdkId();
            String userId = getUserId(handler.activity);

            // The in-market entry needs no server call and shows the location alert; every other
            // general id is prechecked, and on success GeneralSdkPrecheckResponse opens its wall.
            if(generalSdkId.equals("entry_type_inmarket")) {
                checkLocationAlert(handler.activity);
            }
            else {
                handler.generalSdkRequest.startPrecheckGeneralSdk(userId, generalSdkId, handler.activity,
                        new GeneralSdkPrecheckResponse(handler.activity, handler.progressDialog,
                                generalSdkData, container));
            }
        }
        else if(tag instanceof VideoSdkEntry) {
            VideoSdkEntry videoSdkEntry = (VideoSdkEntry)tag;
            String sdkState = videoSdkEntry.sdkState;
            String videoSdkId = videoSdkEntry.videoSdkId;
            String failPopupMsg = videoSdkEntry.failPopupMsg;
            String failPopupIconType = videoSdkEntry.failPopupIconType;

            // Only "videobuttonsdk_allvideos" is handled; if its state is not "video_ready_yes",
            // the entry's own limit message and icon are shown without contacting the server.
            if(videoSdkEntry.videoSdkId.equals("videobuttonsdk_allvideos")) {
                if(sdkState.equals("video_ready_yes")) {
                    String userId = getUserId(handler.activity);
                    // The priorities are read again at click time, so the response decides with
                    // the current list rather than the one used when the row was built.
                    ArrayList<VideoPriority> videoPriority =
                            DbVideoPriorityEntry.getAllVideoPriorities(handler.activity);
                    handler.videoRequest.startPrecheck(userId, videoSdkId,
                            new AllVideoPrecheckResponse(handler, handler.activity, videoPriority,
                                    failPopupMsg, failPopupIconType));
                }
                else {
                    ViewUtil.showReachedLimitNotice(failPopupMsg, failPopupIconType, handler.activity);
                }
            }
        }
    }

    //playing video
    public static VideoUtil.IVideoFinishedResponse createVideoFinishedResponse(final HomeHandler handler) {
        // The callback holds the handler and calls its videoSdkResponse, so the owner can redraw
        // the list after the video.
        return new VideoUtil.IVideoFinishedResponse() {
            @Override
            public void postVideoFinishedLogic() {
                handler.videoSdkResponse.needRefresh();
            }
        };
    }

    //ogury consent ----------------------------------------------------------------------
    public static void handleOguryConsent(final HomeHandler thiz, final ConsentCallback callback) {
        // The consent is asked for only while the "badgestrid_ogury" badge is not found among the
        // saved badges.
        boolean hasWatchedOguryVideo = BadgeUtil.findBadgeStrIdAchieved(
                SharedPrefUtil.getBadgeList(thiz.activity), "badgestrid_ogury", thiz.activity) != null;

        if (!hasWatchedOguryVideo) {
            ViewUtil.showOguryConsent(new MyUtil.IConfirmResponse() {
                @Override
                public void positiveResponse() {
                    Log.d(MyDefines.TAG, "Ogury consent, attempt activate");
                    // Each answer builds a fresh response, starts the request, and calls the
                    // callback right away; the callback therefore runs after the request is
                    // started, not after its reply.
                    OguryConsentRequest.IOguryConsentResponse oguryConsentResponse = createOguryConsentResponse(thiz.activity);
                    thiz.oguryConsentRequest.activateOgury(thiz.activity, oguryConsentResponse);
                    callback.onConsentResult("consent_result");
                }

                @Override
                public void negativeResponse() {
                    Log.d(MyDefines.TAG, "Ogury consent, attempt cancel");
                    OguryConsentRequest.IOguryConsentResponse oguryConsentResponse = createOguryConsentResponse(thiz.activity);
                    thiz.oguryConsentRequest.dismissOguryAsync(oguryConsentResponse);
                    callback.onConsentResult("consent_result");
                }
            }, thiz.activity);
        } else {
            callback.onConsentResult("skip_consent");
        }
    }

    /**
     * Only a successful reply changes state, writing the returned value to shared preferences;
     * consentFail leaves the stored value as it was.
     */
    public static OguryConsentRequest.IOguryConsentResponse createOguryConsentResponse(final Context context) {
        return new OguryConsentRequest.IOguryConsentResponse() {
            @Override
            public void consentResponse(String consentValue) {
                OguryConsentUtil.writeToSharedPref(context, consentValue);
            }

            @Override
            public void consentFail(String communicationErrorId, String failReason) {
                //nothing
            }
        };
    }

    //Other operations----------------------------------------------------------
    //Accessors used by the response and listener classes
    public static Activity getActivity(HomeHandler handler) {
        // These static accessors add no logic: each one returns the handler's own object or calls
        // the matching private helper, so for example getProgressDialog gives the one shared
        // dialog.
        return handler.activity;
    }

    public static PrecheckOfferClickRequest.IPrecheckOfferClickResponse getOfferClickResponse(
            OfferData offerData, ProgressDialog progressDialog, Activity activity) {
        return createOfferClickResponse(offerData, progressDialog, activity);
    }

    /**
     * Like getUserId, this returns null when the user info cannot be read.
     */
    public static String fetchUserId(Activity activity) {
        return getUserId(activity);
    }

    public static ProgressDialog getProgressDialog(HomeHandler handler) {
        return handler.progressDialog;
    }

    public static void showLocationAlert(Activity activity) {
        // Runs the same check as a tap on the in-market entry.
        checkLocationAlert(activity);
    }

    public static PrecheckOfferClickRequest getOfferClickRequest(HomeHandler handler) {
        return handler.offerClickRequest;
    }

    public static IVideoSdkHandlerResponse getVideoSdkResponse(HomeHandler handler) {
        return handler.videoSdkResponse;
    }

    public static OguryConsentRequest getOguryConsentRequest(HomeHandler handler) {
        return handler.oguryConsentRequest;
    }

    //views---------------------------------------------------------------------------
    private static RelativeLayout initCategoryEntry(CategoryEntry categoryEntry,
                                                    final LinearLayout layout,
                                                    int position, final Activity activity) {
        // Category rows are headings: the same item layout, with only category_entry shown and its
        // title set; initInfo tags them, but onEntryClick takes no action for a CategoryEntry.
        final LayoutInflater inflater = LayoutInflater.from(activity);
        RelativeLayout container = (RelativeLayout) inflater.inflate(R.layout.item_entry_home, layout, false);
        layout.addView(container, position);
        HomeFragment.showEntryExclusive(R.id.category_entry, container);

        container = (RelativeLayout) container.findViewById(R.id.category_entry);

        TextView categoryTitle = (TextView) container.findViewById(R.id.category_title);
        categoryTitle.setText(categoryEntry.categoryTitle);

        return container;
    }

    /** A video the server allows plays; when it ends the list is refreshed. */
    private static class AllVideoPrecheckResponse implements PrecheckVideoRequest.IPrecheckVideoResponse {
        private final HomeHandler handler;
        private final Activity activity;
        /**
         * Priorities captured at click time; onSuccess picks the ready sdk from this list, not
         * from the database again.
         */
        private final ArrayList<VideoPriority> videoPriorities;
        private final String failPopupMsg;
        private final String failPopupIconType;

        AllVideoPrecheckResponse(HomeHandler handler, Activity activity, ArrayList<VideoPriority> videoPriorities,
                                 String failPopupMsg, String failPopupIconType) {
            this.handler = handler;
            this.activity = activity;
            this.videoPriorities = videoPriorities;
            this.failPopupMsg = failPopupMsg;
            this.failPopupIconType = failPopupIconType;
        }

        @Override
        public void onStartService() { ViewUtil.safeShowProgress(getProgressDialog(handler)); }

        @Override
        public void onSuccess(boolean showVideo) {
            // showVideo alone is not enough: the first ready client video under these priorities
            // must be "videosdk_applovin"; with any other ready id, the limit notice is shown.
            String readySdkId = VideoUtil.findClientVideoIsReady(videoPriorities).videoSdkId;
            if (showVideo && "videosdk_applovin".equals(readySdkId)) {
                MixPanelUtil.trackOfferClickAppLovinVideo(activity);
                final VideoUtil.IVideoFinishedResponse finished = createVideoFinishedResponse(handler);
                // When the video completes, the owner's needRefresh runs through the callback
                // built by createVideoFinishedResponse.
                AppLovinUtil.tryShowIncentVideo2(new AppLovinUtil.IResponseALDailyCheckin() {
                    @Override
                    public void onComplete() {
                        finished.postVideoFinishedLogic();
                    }
                }, activity);
            } else {
                ViewUtil.showReachedLimitNotice(failPopupMsg, failPopupIconType, activity);
            }
        }

        @Override
        public void onError(ServiceUtil.ErrorObject error) { ServiceUtil.handleError(error, activity); }

        /**
         * Hides the dialog shown in onStartService, which is the handler's single shared dialog.
         */
        @Override
        public void onFinally() { ViewUtil.safeHideProgress(getProgressDialog(handler)); }
    }

    /**
     * A general entry the server allows opens its wall: the Fyber or the additional offers list,
     * Adscend's wall, or TheoremReach's reward center.
     */
    private static class GeneralSdkPrecheckResponse implements PrecheckGeneralSdkRequest.IPrecheckGeneralSdkClickResponse {
        private final Activity activity;
        private final ProgressDialog progressDialog;
        private final GeneralSdkData generalSdkData;

        GeneralSdkPrecheckResponse(Activity activity, ProgressDialog progressDialog, GeneralSdkData generalSdkData,
                                   RelativeLayout container) {
            this.activity = activity;
            this.progressDialog = progressDialog;
            this.generalSdkData = generalSdkData;
        }

        /**
         * Shows the shared dialog passed in from the handler, which onFinally hides again.
         */
        @Override
        public void onStartService() { ViewUtil.safeShowProgress(progressDialog); }

        @Override
        public void onError(ServiceUtil.ErrorObject errObj) { ServiceUtil.handleError(errObj, activity); }

        @Override
        public void onSuccess() {
            // Each of the four known ids is tracked first and then its wall is opened; any other
            // id leaves onSuccess doing nothing.
            String generalSdkId = generalSdkData.getGeneralSdkId();
            if (generalSdkId.equals("entry_type_fyber")) {
                MixPanelUtil.trackOfferClickFyber(activity);
                OfferActivity.startActivityOffer(OfferActivity.OfferWallType.FYBER_OFFER, activity);
            } else if (generalSdkId.equals("entry_type_additional")) {
                MixPanelUtil.trackOfferClickCyneRixOffers(activity);
                OfferActivity.startActivityOffer(OfferActivity.OfferWallType.ADDITIONAL_OFFER, activity);
            } else if (generalSdkId.equals("entry_type_adscend")) {
                MixPanelUtil.trackOfferClickAdscendMedia(activity);
                AdscendOfferWallUtil.showOfferWall(activity);
            } else if (generalSdkId.equals("entry_type_theoremreach")) {
                MixPanelUtil.trackOfferClickTheoremReach(activity);
                TheoremReach.getInstance().showRewardCenter();
            }
        }

        @Override
        public void onFinally() { ViewUtil.safeHideProgress(progressDialog); }
    }

    /** OK on the disabled location alert: the location permission is asked for. */
    private static class LocationAlertResponse implements ViewUtil.IPrePermissionResponse {
        private final Activity activity;

        LocationAlertResponse(Activity activity) { this.activity = activity; }

        /**
         * Each dismissal of the disabled alert leads straight to the permission request.
         */
        @Override
        public void onDismiss() { com.belrolio.sdk.InMarketUtil.requestOfficialGooglePermission(activity); }
    }

    /** A click the server accepts is tracked and opens the offer's download page. */
    private static class OfferClickPrecheckResponse extends OfferAdapter.OfferPrecheckResponse {
        /**
         * Adds no behaviour of its own; all of the precheck handling comes from
         * OfferAdapter.OfferPrecheckResponse.
         */
        OfferClickPrecheckResponse(Activity activity, ProgressDialog progressDialog, OfferData offerData) {
            super(activity, progressDialog, offerData);
        }
    }

    /** Remove in an offer row's menu: recorded so it stays hidden, and taken off the list. */
    private static class OfferEntryClickListener implements OfferWallUtil.IRemoveResponse {
        private final Activity activity;
        private final LinearLayout layout;

        OfferEntryClickListener(HomeHandler handler, Activity activity, LinearLayout layout) {
            this.activity = activity;
            this.layout = layout;
        }

        @Override
        public void onRemove(OfferData offerData, DialogInterface dialog) {
            // The menu dialog is closed before the row is recorded and removed.
            dialog.dismiss();
            // The same Date is used for the database record and for the tracked UTC string, so
            // both carry the same time.
            Date now = new Date();
            DBUtil.addRemovedOffer(offerData, now, activity);
            MixPanelUtil.trackRemoveOffer(offerData, MyUtil.returnDateStringUTC(now), activity);
            MyUtil.showContextToast(activity.getString(R.string.offer_success_offer_removed), activity);
            // The id must match the sub-entry chosen in initOfferEntry, where the promoted flag
            // decides which sub-view holds the offer.
            int entryId = offerData.getDisplayPromoted() ? R.id.promoted_offer_entry : R.id.standard_offer_entry;
            OfferWallUtil.tryRemoveEntryFromUI(entryId, layout, offerData);
        }
    }

    /** Install in the offer popup: the click is prechecked with the server. */
    private static class OfferSelectResponse implements OfferWallUtil.IOfferWallResponse {
        private final HomeHandler handler;
        private final OfferData offerData;

        OfferSelectResponse(HomeHandler handler, OfferData offerData) {
            this.handler = handler;
            this.offerData = offerData;
        }

        @Override
        public void onClick() {
            // Runs the same precheck, through the handler's shared request and dialog, that a
            // zero-point offer gets directly on tap.
            Activity activity = getActivity(handler);
            getOfferClickRequest(handler).startPrecheckOffer(fetchUserId(activity), offerData, activity,
                    getOfferClickResponse(offerData, getProgressDialog(handler), activity));
        }
    }
}

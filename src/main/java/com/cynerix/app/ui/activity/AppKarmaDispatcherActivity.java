/*
 * Checks the device in when the app opens and then routes the user. onCreate reads an optional
 * target_page from a VIEW intent and starts the check-in. For a returning device, the user is
 * stored and InitRunnable waits for the Branch session before navigateToOffer picks sign-up, an
 * update screen or a home tab. A new device sees the launcher container, whose button opens the
 * invite collect popup or the account question. The anonymous answer passes a GDPR alert before
 * the device account is created and the user routed. The static nested listeners reach private
 * state through the static helpers.
 */
package com.cynerix.app.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.cynerix.app.R;
import com.cynerix.app.http_request.CheckInRequest;
import com.cynerix.app.http_request.CreateAccountRequest;
import com.cynerix.app.localcache.preference.SharedPrefString;
import com.cynerix.app.sdk.BranchUtil;
import com.cynerix.app.sdk.CrashUtil;
import com.cynerix.app.sdk.MixPanelUtil;
import com.cynerix.app.util.LaunchUtil;
import com.cynerix.app.util.MyUtil;
import com.cynerix.app.util.ReferrerUtil;
import com.cynerix.app.util.UTMUtil;
import com.cynerix.app.util.ViewUtil;
import com.cynerix.app.localcache.database.DbBadgeGeneralInfo;
import com.cynerix.app.localcache.database.DbBadgeRowDisplayInfo;
import com.cynerix.app.model.BadgeGeneralInfo;
import com.cynerix.app.model.BadgeRowDisplayInfo;
import com.cynerix.app.model.User;
import com.cynerix.app.util.ServiceUtil;
import com.belrolio.util.ThemeWidgetUtil;

import java.util.Random;
import java.util.ArrayList;

public class AppKarmaDispatcherActivity extends AppCompatActivity {
    /**
     * Hidden at start. It is shown for a new device, after a failed device sign-up and after GDPR
     * is declined, and hidden again by the launch button's click.
     */
    private RelativeLayout launcherContainer;
    private ProgressDialog progressDialog;

    /**
     * The target_page query value from a VIEW intent, or null. A new user's check-in clears it, so
     * a later navigateToOffer for that user takes the Branch or standard flow.
     */
    private String targetPage;
    private Handler handler;
    private Runnable initRunnable;
    /**
     * Counts InitRunnable's retries. It is set to 0 only in onCreate, so every post of the
     * runnable in one activity instance shares the same limit.
     */
    private int attemptCount;
    private boolean resumed = true;
    /**
     * The progress dialog's wanted state, kept by showProgress and hideProgress even when the
     * dialog cannot be shown. onResume shows the dialog again, and onRestart relaunches the screen
     * while this is still true.
     */
    private boolean dialogWanted = false;
    private CheckInRequest checkInRequest;
    private CreateAccountRequest createAccountRequest;

    /**
     * UNKNOWN until check-in answers, then NEW or RETURNING.
     */
    private UserType userType;

    public enum UserType {
        UNKNOWN,
        RETURNING,
        NEW
    }

    /////////////////////////////////
    //         Lifecycle           //
    /////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CrashUtil.initialize(this);
        setContentView(R.layout.activity_dispatcher);
        ThemeWidgetUtil.initStatusBarColor(AppKarmaDispatcherActivity.this);

        // Made before checkInDevice, whose onStartService callback shows it.
        this.progressDialog = ViewUtil.initProgressDialog(this);
        progressDialog.setMessage(getString(R.string.process_loading));

        initRunnable = new InitRunnable(this);
        this.handler = new Handler();
        this.attemptCount = 0;
        this.userType = UserType.UNKNOWN;

        Uri uriData = getIntent().getData();
        Log.d("linkparse", "AppKarmaDispatcher: Random number.." + new Random().nextInt());

        if (uriData == null) { Log.d("linkparse", "AppKarmaDispatcher: uriData is null.");}
        else { Log.d("linkparse", "AppKarmaDispatcher: uriData: " + uriData.toString()); }



        findViewById(R.id.launch_button).setOnClickListener(new LaunchButtonClickListener(this));

        // Initialize the ViewPager
        launcherContainer = (RelativeLayout) findViewById(R.id.launcher_container);
        launcherContainer.setVisibility(View.INVISIBLE);

        LaunchUtil.initViewPager(AppKarmaDispatcherActivity.this);

        String branchType = null;
        // Only a VIEW intent is searched for target_page. getQueryParameter gives null when the
        // parameter is absent, which leaves targetPage null and routing to the Branch and standard
        // flows.
        if (getIntent().getAction() == Intent.ACTION_VIEW) {
            Uri data = getIntent().getData();
            if (data != null) {
                branchType = data.getQueryParameter("target_page");
            }
        }
        targetPage = branchType;

        // Both request objects exist before the check-in starts, since a device sign-up can follow
        // it from the launcher.
        checkInRequest = new CheckInRequest();
        createAccountRequest = new CreateAccountRequest();

        checkInDevice();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Branch is started on every onStart; InitRunnable polls BranchUtil.getIsInited to learn
        // when it has answered.
        BranchUtil.initialize(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;

        // We use this progress dialog in both methods. Just remember if it should be on or off.
        if(dialogWanted) { showProgress(); }
    }

    @Override
    public void onRestart() {
        super.onRestart();

        // If a request was still showing progress when the screen stopped, the dispatcher is
        // relaunched in a cleared task and this instance finishes, so the whole check-in runs
        // again.
        if(dialogWanted) {
            // Go back to the start line...
            AppKarmaDispatcherActivity.startActivity(this);
            AppKarmaDispatcherActivity.this.finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        // Dismissing the dialog here keeps its window from leaking. Removing initRunnable stops a
        // pending retry from navigating from a destroyed activity.
        hideProgress();
        handler.removeCallbacks(initRunnable);
        super.onDestroy();
    }

    private void checkInDevice() {
        // When preCheckConditions is false, no check-in is sent. The Mixpanel distinct id is
        // passed with the check-in.
        if(LaunchUtil.preCheckConditions(this)) {
            checkInRequest.deviceCheckin(MixPanelUtil.getDistinctId(this), this, new DeviceCheckinCallback(this));
        }
    }

    private void identifyAndInitProps() {
        MixPanelUtil.identifyIdAndPeople(this);
        MixPanelUtil.initAllPropsNewUser(this);
    }

    /**
     * Picks the next screen: a target page first, then a Branch invite link for an unregistered
     * user, then a Branch transaction link, else home. Example: target_page "offers_2" opens home
     * in a new task with index 1. "sign_up" for a registered user falls to the last branch, where
     * isUnknownTarget returns false, so home opens without a crash log.
     */
    public void navigateToOffer() {

        // Navigate to the page named by the launch intent
        if (targetPage != null) {
            Log.d("linkparse", "Mixpanel flow");
            String strippedUrl = targetPage;

            if (strippedUrl.equals("sign_up")   && !MyUtil.checkUserIsRegistered(this)) {
                SignUpSeamLessActivity.startActivityNewTask(this);
            } else if (strippedUrl.equals("enter_referrer")   && ReferrerUtil.getReferrerName(this) == null && MyUtil.checkUserIsRegistered(this)) {
                UpdateMainActivity.startActivityNewTask(this, UpdateMainActivity.UpdateType.ENTER_REFERRER, UpdateMainActivity.ReturnType.HOME);
            } else if(strippedUrl.equals("karma_quiz")) {
                HomeActivity.startActivityReorder(this);
            } else if (strippedUrl.equals("offers_1")) {
                // Navigate to the home page. Load P1.
                HomeActivity.startActivityNewTask(this, 0);
            } else if (strippedUrl.equals("offers_2")) {
                // Navigate to the home page. Load P2.
                HomeActivity.startActivityNewTask(this, 1);
            } else if (strippedUrl.equals("featured")) {
                // Navigate to home. Load featured page.
                HomeActivity.startActivityNewTask(this, 2);
            } else {
                if (isUnknownTarget(strippedUrl, this)) {
                    CrashUtil.log(new Exception("Unknown: " + strippedUrl));
                }
                HomeActivity.startActivityReorder(this);
            }
        }
        else if (BranchUtil.getBranchLinkIsInviteFlow(this) && !MyUtil.checkUserIsRegistered(this)) {
            Log.d("linkparse", "Invite flow");
            SignUpSeamLessActivity.startActivity(this);
            finish();
        }
        else if (BranchUtil.getBranchLinkIsTransaction(this)) {
            Log.d("linkparse", "Transaction flow");

            HomeActivity.startActivityReorder(this);
            finish();
        }
        else {
            Log.d("linkparse", "Standard flow");
            BranchUtil.disableInviteFlow(this);

            HomeActivity.startActivityReorder(this);
            finish();
        }
    }

    /**
     * Determine if the given target page is one that should be reported as unknown.
     *
     * @param strippedUrl
     * @param activity
     * @return
     */
    private static boolean isUnknownTarget(String strippedUrl, Activity activity) {
        // Starts as unknown and is cleared only for sign_up by a registered user or enter_referrer
        // with a referrer already stored. An exception from these checks is logged and the page
        // counts as unknown.
        boolean isUnknown = true;
        try {
            if (strippedUrl.equals("enter_referrer") && ReferrerUtil.getReferrerName(activity) != null) {
                isUnknown = false;
            } else if (strippedUrl.equals("sign_up") && MyUtil.checkUserIsRegistered(activity)) {
                isUnknown = false;
            }
        } catch (Exception e) {
            CrashUtil.log(e);
        }
        return isUnknown;
    }

    private void hideProgress() {
        // The flag is set before the dialog is checked, so the wanted state is recorded even when
        // the dialog is null or already hidden.
        dialogWanted = false;
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showProgress() {
        dialogWanted = true;
        if(progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /////////////////////////////////
    //         Initializers        //
    /////////////////////////////////

    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, AppKarmaDispatcherActivity.class);
        // CLEAR_TASK with NEW_TASK empties the task first, so the new dispatcher starts alone in
        // it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /**
     * The static helpers below let the static nested classes reach this activity's private fields
     * and methods.
     */
    public static void finishActivity(Activity activity) { activity.finish(); }

    public static void navigateToOfferFor(AppKarmaDispatcherActivity activity) { activity.navigateToOffer(); }



    /**
     * Identifies the user and sets the new-user properties in Mixpanel, then routes; the sign-up
     * callback uses it once the account is stored.
     */
    public static void identifyAndNavigate(AppKarmaDispatcherActivity activity) {
        activity.identifyAndInitProps();
        activity.navigateToOffer();
    }

    public static void identifyAndNavigateAgain(AppKarmaDispatcherActivity activity) {
        activity.identifyAndInitProps();
        activity.navigateToOffer();
    }

    public static void identifyUser(AppKarmaDispatcherActivity activity) { MixPanelUtil.identifyIdAndPeople(activity); }
    public static DialogInterface.OnClickListener createPrimaryDialogListener(AppKarmaDispatcherActivity activity) { return new PrimaryDialogListener(activity); }
    public static DialogInterface.OnClickListener createSecondaryDialogListener(Activity activity) { return new SecondaryDialogListener(activity); }


    /**
     * Creates the device account with the stored UTM info and raw Branch data;
     * DeviceSignUpCallback handles the reply.
     */
    public static void signUpDevice(AppKarmaDispatcherActivity activity) {
        UTMUtil.UTMInfo utmInfo = UTMUtil.getUTMInfo(activity);
        String sBranchData = SharedPrefString.getString(SharedPrefString.StringKey.BRANCH_RAW_DATA, activity);

        activity.createAccountRequest.deviceSignUp(MixPanelUtil.getDistinctId(activity), utmInfo, sBranchData, activity, new DeviceSignUpCallback(activity));
    }

    public static void runCheckInDevice(AppKarmaDispatcherActivity activity) { activity.checkInDevice(); }
    public static BootSignInActivity.IBootSigninResponse createBootSigninResponse(AppKarmaDispatcherActivity activity) { return new BootSigninResponseImpl(activity); }
    public static LaunchUtil.IProceedResponse createProceedResponse(AppKarmaDispatcherActivity activity) { return new ProceedResponseImpl(activity); }
    public static BranchUtil.BranchCollectNowResponse createBranchResponse(AppKarmaDispatcherActivity activity) { return new BranchCollectNowResponseImpl(activity, activity); }
    public static void dismissProgressFor(AppKarmaDispatcherActivity activity) { activity.hideProgress(); }
    public static void showProgressFor(AppKarmaDispatcherActivity activity) { activity.showProgress(); }
    public static RelativeLayout getLauncherContainer(AppKarmaDispatcherActivity activity) { return activity.launcherContainer; }
    public static Runnable getInitRunnable(AppKarmaDispatcherActivity activity) { return activity.initRunnable; }
    public static Handler getHandler(AppKarmaDispatcherActivity activity) { return activity.handler; }
    public static int getAttemptCount(AppKarmaDispatcherActivity activity) { return activity.attemptCount; }
    /**
     * Post-increment returns the count before adding one, so the first call gives 0.
     */
    public static int getAndIncrementAttemptCount(AppKarmaDispatcherActivity activity) { return activity.attemptCount++; }
    public static UserType setUserType(AppKarmaDispatcherActivity activity, UserType userType) { activity.userType = userType; return userType; }
    public static String setTargetPage(AppKarmaDispatcherActivity activity, String targetPage) { activity.targetPage = targetPage; return targetPage; }
    public UserType getUserType() { return userType; }

    /**
     * Waits for the Branch session (a few tries), so its link data is stored before routing.
     */
    private static class InitRunnable implements Runnable {
        /**
         * With these values the runnable runs at most 11 times. Runs one to ten see counts 0 to 9
         * and post a retry, and the eleventh sees 10 and navigates, so routing waits at most ten
         * 300 ms delays, about 3 seconds, plus queue time.
         */
        private static final int MAX_ATTEMPTS = 10;
        private static final long RETRY_DELAY_MS = 300;
        private final AppKarmaDispatcherActivity activity;

        InitRunnable(AppKarmaDispatcherActivity activity) { this.activity = activity; }

        @Override
        public void run() {
            // The count grows only while Branch is not ready, because || stops at the first true
            // test.
            if (BranchUtil.getIsInited() || getAndIncrementAttemptCount(activity) >= MAX_ATTEMPTS) {
                navigateToOfferFor(activity);
            } else {
                getHandler(activity).postDelayed(this, RETRY_DELAY_MS);
            }
        }
    }

    /**
     * Get started: an invite link first offers its points, else the account question.
     */
    private static class LaunchButtonClickListener implements View.OnClickListener {
        private final AppKarmaDispatcherActivity activity;

        LaunchButtonClickListener(AppKarmaDispatcherActivity activity) { this.activity = activity; }

        @Override
        public void onClick(View v) {
            // The container stays hidden while the popup or question is up; the sign-up error and
            // GDPR decline paths show it again.
            getLauncherContainer(activity).setVisibility(View.INVISIBLE);
            if (BranchUtil.getBranchLinkIsInviteFlow(activity)) {
                BranchUtil.showSignUpNowToCollectPopup(createBranchResponse(activity), activity);
            } else {
                LaunchUtil.showDialogDoYouHaveAccount(activity, createProceedResponse(activity), createBootSigninResponse(activity));
            }
        }
    }

    /** Retry: the check-in starts again. */
    private static class PrimaryDialogListener implements DialogInterface.OnClickListener {
        private final AppKarmaDispatcherActivity activity;

        PrimaryDialogListener(AppKarmaDispatcherActivity activity) { this.activity = activity; }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Shared by the check-in and sign-up error dialogs, so a retry always starts again
            // from the device check-in.
            dialog.dismiss();
            runCheckInDevice(activity);
        }
    }

    /**
     * Second button of both error dialogs: it closes the dispatcher.
     */
    private static class SecondaryDialogListener implements DialogInterface.OnClickListener {
        private final Activity activity;

        SecondaryDialogListener(Activity activity) { this.activity = activity; }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            finishActivity(activity);
        }
    }

    /**
     * A new device shows the get-started button; a known one stores its user and is routed once
     * the Branch session has answered.
     */
    private static class DeviceCheckinCallback implements CheckInRequest.ICheckInResponse {
        private final AppKarmaDispatcherActivity activity;

        DeviceCheckinCallback(AppKarmaDispatcherActivity activity) { this.activity = activity; }

        @Override
        public void onStartService() { showProgressFor(activity); }

        @Override
        public void onSuccess(User user, boolean isNewUser, ArrayList<BadgeGeneralInfo> generalBadges,
                              ArrayList<BadgeRowDisplayInfo> displayRows, boolean isInmarketSdkEnabled,
                              CheckInRequest.GDPRInfo gdprInfo) {
            // Badge lists and GDPR alert texts are stored only when the reply includes them, and
            // this happens before the user type decides the next step.
            if (generalBadges != null) { DbBadgeGeneralInfo.saveEntries(generalBadges, activity); }
            if (displayRows != null) { DbBadgeRowDisplayInfo.saveEntries(displayRows, activity); }
            if (gdprInfo != null) {
                SharedPrefString.setString(SharedPrefString.StringKey.GDPR_ALERT_TITLE, gdprInfo.gdprAlertTitle, activity);
                SharedPrefString.setString(SharedPrefString.StringKey.GDPR_ALERT_MSG, gdprInfo.gdprAlertMsg, activity);
                SharedPrefString.setString(SharedPrefString.StringKey.GDPR_ALERT_LINK_MSG_PRIVACY, gdprInfo.gdprAlertLinkMsgPrivacy, activity);
                SharedPrefString.setString(SharedPrefString.StringKey.GDPR_ALERT_LINK_URL_PRIVACY, gdprInfo.gdprAlertLinkUrlPrivacy, activity);
                SharedPrefString.setString(SharedPrefString.StringKey.GDPR_ALERT_LINK_MSG_TERMS, gdprInfo.gdprAlertLinkMsgTerms, activity);
                SharedPrefString.setString(SharedPrefString.StringKey.GDPR_ALERT_LINK_URL_TERMS, gdprInfo.gdprAlertLinkUrlTerms, activity);
            }
            // A new user drops any target page and waits on the launcher. A returning one is
            // stored and identified, and InitRunnable is posted rather than run, so its first
            // Branch check happens on a later pass of the main loop.
            if (isNewUser) {
                setUserType(activity, UserType.NEW);
                setTargetPage(activity, null);
                getLauncherContainer(activity).setVisibility(View.VISIBLE);
            } else {
                setUserType(activity, UserType.RETURNING);
                ServiceUtil.initUserInfo2(user, activity);
                identifyUser(activity);
                getHandler(activity).post(getInitRunnable(activity));
            }
        }

        @Override
        public void onError(ServiceUtil.ErrorObject errorObject) {
            // Passes the retry and close listeners, so the error dialog can restart the check-in
            // or close the screen.
            ServiceUtil.handleBootupError(1, errorObject, createPrimaryDialogListener(activity), createSecondaryDialogListener(activity), activity);
        }

        @Override
        public void onFinally() { dismissProgressFor(activity); }
    }

    /** The anonymous account is made: it is stored, then the new user is routed. */
    private static class DeviceSignUpCallback implements CreateAccountRequest.ICreateAccountResponse {
        private final AppKarmaDispatcherActivity activity;

        DeviceSignUpCallback(AppKarmaDispatcherActivity activity) { this.activity = activity; }

        @Override
        public void onStartService() { showProgressFor(activity); }

        @Override
        public void onSuccess(User user) {
            // The user is stored first, then identified in Mixpanel and routed.
            ServiceUtil.initUserInfo2(user, activity);
            identifyAndNavigate(activity);
        }

        @Override
        public void onError(ServiceUtil.ErrorObject errorObject) {
            // Showing the launcher again lets the user start over from its button after the error
            // dialog.
            getLauncherContainer(activity).setVisibility(View.VISIBLE);
            ServiceUtil.handleBootupError(2, errorObject, createPrimaryDialogListener(activity), createSecondaryDialogListener(activity), activity);
        }

        @Override
        public void onFinally() { dismissProgressFor(activity); }
    }

    /**
     * "No account": the GDPR question; accepting creates the anonymous account, declining shows the
     * get-started button again.
     */
    private static class ProceedResponseImpl implements LaunchUtil.IProceedResponse, LaunchUtil.IResponseGDPR {
        private final AppKarmaDispatcherActivity activity;

        ProceedResponseImpl(AppKarmaDispatcherActivity activity) { this.activity = activity; }

        @Override
        public void onProceedAnonymous() { LaunchUtil.showGDPRDataCollectionAlert(this, activity); }

        @Override
        public void onProceedGDPR(boolean isAccepted) {
            // Accepting is the only path here that creates the device account; declining just
            // brings the launcher back.
            if (isAccepted) {
                signUpDevice(activity);
            } else {
                getLauncherContainer(activity).setVisibility(View.VISIBLE);
            }
        }
    }

    /** The invited user collects: the same GDPR step as the anonymous start. */
    private static class BranchCollectNowResponseImpl implements BranchUtil.BranchCollectNowResponse {
        private final AppKarmaDispatcherActivity activity;

        BranchCollectNowResponseImpl(AppKarmaDispatcherActivity host, AppKarmaDispatcherActivity activity) { this.activity = activity; }

        @Override
        public void onCollectNowResponse() { createProceedResponse(activity).onProceedAnonymous(); }
    }

    /** Signed in from the account question: home is already started, this screen closes. */
    private static class BootSigninResponseImpl implements BootSignInActivity.IBootSigninResponse {
        private final AppKarmaDispatcherActivity activity;

        BootSigninResponseImpl(AppKarmaDispatcherActivity activity) { this.activity = activity; }

        @Override
        public void onNavigateToHome() { finishActivity(activity); }
    }
}

/*
 * Runs the app's startup screen. It sets the bar colors, wires the launch button and sign-in link,
 * and caches the push token and client user id. It then checks the network and Play services
 * before sending a boot-up request. A returning user's data is saved and the user goes on to the
 * main screen. A new user instead sees the launch button, which runs a get-started call, then an
 * optional invite popup, then a consent dialog; accepting creates an anonymous user and leads to
 * the same navigation. The state field and the loaderVisible flag are shared between the request
 * callbacks and the lifecycle methods, so resuming or restarting the activity can retry the
 * boot-up or relaunch it.
 */
package com.cynerix.app.ui.bootup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.cynerix.app.R;
import com.cynerix.app.ui.home.MainActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.belrolio.core.LibConstants;
import com.belrolio.core.LibDefines;
import com.belrolio.core.LibResource;
import com.belrolio.http_request.AnonCreateRequest;
import com.belrolio.http_request.BootUpRequest;
import com.belrolio.http_request.GetStartedRequest;
import com.belrolio.http_request.SignInRequest;
import com.belrolio.localcache.DbBadgesRowData;
import com.belrolio.localcache.LibSharedPrefBool;
import com.belrolio.localcache.LibSharedPrefJson;
import com.belrolio.localcache.LibSharedPrefLong;
import com.belrolio.localcache.LibSharedPrefString;
import com.belrolio.localcache.SharedPrefGDPRDialogData;
import com.belrolio.model.UserLibInfo;
import com.belrolio.sdk.AdjustUtil;
import com.belrolio.sdk.BranchUtil;
import com.belrolio.sdk.MixpanelUtil;
import com.belrolio.sdk.FennoRenFusionUtil;
import com.belrolio.ui.other.SignInActivity;
import com.belrolio.util.AudioUtil;
import com.belrolio.util.BootUtil;
import com.belrolio.util.CrashLogUtil;
import com.belrolio.util.DeviceUtil;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.InviteFlowUtil;
import com.belrolio.util.LibUtil;
import com.belrolio.util.MyPushNotifUtil;
import com.belrolio.util.RouteActionUtil;
import com.belrolio.util.SplashUtil;
import com.belrolio.util.ThemeWidgetUtil;
import com.belrolio.utils_dialog.BootUpDialogUtil;
import com.belrolio.utils_dialog.DisableOptOutTrackingDialogUtil;
import com.belrolio.utils_dialog.ErrorDialogUtil;
import com.belrolio.utils_dialog.GDPRDialogUtil;
import com.belrolio.utils_dialog.InviteDialogUtil;
import com.belrolio.utils_dialog.LoaderDialogUtil;

import java.util.ArrayList;

/**
 * Decides whether to send the user straight to the main screen or to show the get-started flow.
 * Its public fields are set in onCreate and read by the request callbacks built below.
 */
public class BootUpActivity extends AppCompatActivity {

    /**
     * Where the start flow stands: GET_STARTED while the launch button is on screen, DEFAULT while
     * an invite or consent dialog is pending, and ERROR_TOAST when a boot-up error was reported as
     * a toast and must be retried on resume.
     */
    public enum LaunchState {
        DEFAULT,
        GET_STARTED,
        ERROR_TOAST
    }

    /**
     * Created in onCreate before any use, and reused by onResume to retry the boot-up call.
     */
    @NonNull
    public BootUpRequest bootUpRequest;

    @NonNull
    public GetStartedRequest getStartedRequest;

    @NonNull
    public AnonCreateRequest anonCreateRequest;

    // view
    public View launcherContainer;

    /**
     * Holds the target_page query parameter of a view intent, or null. It is cleared when the
     * boot-up response reports a new user.
     */
    @Nullable
    public String targetPage;

    /**
     * Mirrors whether the loader dialog is meant to be on screen, so onResume can show it again
     * and onRestart can relaunch the activity.
     */
    public boolean loaderVisible = false;

    /**
     * Starts as null, which onResume treats like any state other than ERROR_TOAST.
     */
    public LaunchState state;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SplashUtil.installSplashScreen(this);
        setContentView(R.layout.bootup_activity);

        // status and navigation bar colors
        ThemeWidgetUtil.initStatusBarColor(this);
        // Both bars get the page background color, and applyBarColors also picks light or dark bar
        // icons from that color.
        applyBarColors(getWindow(),
                getResources().getColor(R.color.page_generic_bg, getTheme()),
                getResources().getColor(R.color.page_generic_bg, getTheme()));

        AudioUtil.requestLoadSFX(this);

        View launchButton = findViewById(R.id.launch_button);
        launchButton.setOnClickListener(createLaunchButtonListener());

        Activity host = this;
        View signInLink = findViewById(R.id.sign_in_here_text);
        signInLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts sign-in in the BOOTUP mode. Only the completion callback is handled here,
                // and the last argument is passed as null.
                SignInActivity.startActivityReorder(SignInRequest.SignInType.BOOTUP, host, new SignInActivity.IResponseBootup() {
                    @Override
                    public void onLogInCompletedBootup() {
                        final Activity activity = BootUpActivity.this;
                        // A completed sign-in resets prior state, turns off the invite flow and
                        // goes straight to the main home screen. It then finishes this activity
                        // through BootUtil.finishDelay rather than calling finish directly.
                        LibUtil.handleSignInReset();
                        InviteFlowUtil.disableInviteFlow(activity);
                        // Navigate to Main Page
                        MainActivity.startMainHome(activity);
                        BootUtil.finishDelay(activity);
                    }
                }, null);
            }
        });

        // Launch container
        launcherContainer = findViewById(R.id.launcher_container);
        // Kept invisible until the boot-up response marks the user as new, so a returning user
        // never sees the launch button.
        launcherContainer.setVisibility(View.INVISIBLE);

        // Parse target page from intent
        final Intent intent = getIntent();
        // Read before any request so a deep link's target is known; see getTargetPage for the
        // parsing rules.
        targetPage = BootUpActivity.getTargetPage(intent);

        // Request
        bootUpRequest = new BootUpRequest();
        getStartedRequest = new GetStartedRequest();
        anonCreateRequest = new AnonCreateRequest();

        // Cache push token
        MyPushNotifUtil.getAndCachePushToken(this);

        // Save client id
        saveClientUserId();

        // Notification flow
        RouteActionUtil.checkSavePushNotifAction(intent, this);

        // The stored ADJUST_RAW_DATA entry is removed on every launch, before any request reads
        // attribution data.
        LibSharedPrefString.deleteEntry(LibSharedPrefString.StringKey.ADJUST_RAW_DATA, this);

        // clear image cache if needed
        LibUtil.checkClearImageCache(this);

        // precheck device conditions
        boolean checkOK = BootUpActivity.preCheckConditions(this);
        // When a check fails, its dialog has already been shown and will close the activity, so no
        // boot-up request is sent here.
        if (checkOK) {
            bootUpRequest.beginBootUp(this, createBootUpResponse());
        }
    }

    /**
     * Stores the client user id of the cached user, or clears it when there is none.
     */
    public final void saveClientUserId() {
        // advertising id keys (list is not used further)
        ArrayList<Object> prevFamilyKeys = new ArrayList<>();
        prevFamilyKeys.add(LibSharedPrefString.StringKey.CURRENT_GOOGLE_ADVID);
        prevFamilyKeys.add(LibSharedPrefString.StringKey.PREVIOUS_GOOGLE_ADVID);

        // get current
        String userId = null;
        UserLibInfo userInfo = LibSharedPrefJson.getUserInfo(this);
        // A missing cached user and a null clientUserId both lead to the stored id being deleted,
        // so CLIENT_USERID never keeps a value left by an earlier user.
        if (userInfo != null) {
            userId = userInfo.clientUserId;
        }

        // save or delete userId string
        if (userId != null) {
            LibSharedPrefString.setString(LibSharedPrefString.StringKey.CLIENT_USERID, userId, this);
        } else {
            LibSharedPrefString.deleteEntry(LibSharedPrefString.StringKey.CLIENT_USERID, this);
        }
    }

    /**
     * Sends the anonymous-user creation call with the stored BRANCH_RAW_DATA string and the
     * attribution string from AdjustUtil. The outcome is handled by createAnonCreateResponse.
     */
    public final void createAnonUser() {
        String branchRawData = LibSharedPrefString.getPrefString(LibSharedPrefString.StringKey.BRANCH_RAW_DATA, this);
        String adjustRawData = AdjustUtil.getAdjustRawDataStr(this);
        anonCreateRequest.createUser(branchRawData, adjustRawData, createAnonCreateResponse(), this);
    }

    /**
     * showLoader and hideLoader are the only places that change loaderVisible, which keeps the
     * flag in step with the loader dialog.
     */
    public final void showLoader() {
        loaderVisible = true;
        LoaderDialogUtil.showLoader(this);
    }

    public final void hideLoader() {
        loaderVisible = false;
        LoaderDialogUtil.hideLoader();
    }

    /**
     * Builds the callbacks for the boot-up call. The loader is shown when the request starts and
     * hidden in onFinally, whatever the outcome.
     */
    public final BootUpRequest.IRequestResponse createBootUpResponse() {
        return new BootUpRequest.IRequestResponse() {
            @Override
            public void onStartService() {
                BootUpActivity.this.showLoader();
            }

            @Override
            public void onSuccess(BootUpRequest.ResponseInfo responseInfo) {
                // save data
                final Activity activity = BootUpActivity.this;
                // Badge rows from the response are saved first, for both new and returning users.
                DbBadgesRowData.saveEntries(responseInfo.mBadgesRowDataList);

                // fetch wait duration
                long homeFetchWaitMs = responseInfo.homeFetchWaitMs;
                // Only a positive wait is stored; zero or a negative value leaves the previously
                // saved duration in place.
                if (homeFetchWaitMs > 0) {
                    LibSharedPrefLong.setLong(LibSharedPrefLong.LongKey.REFRESH_WAIT_DURATION_HOME, homeFetchWaitMs, activity);
                }

                // Save GDPR Data
                SharedPrefGDPRDialogData.saveDialogData(responseInfo.gdprDialogData, activity);

                // InBrain, tapResearch and BitLabs flags
                boolean enableNativeInBrain = responseInfo.enableNativeInBrain;
                LibSharedPrefBool.setBooleanFlag1(LibSharedPrefBool.BoolKey.ENABLE_NATIVE_INBRAIN, enableNativeInBrain, activity);
                // The native TAPRESEARCH flag is written only when the build constant allows it;
                // otherwise its stored value is left untouched.
                if (LibConstants.ENABLE_TAPRESEARCH_NATIVE) {
                    boolean enableNativeTapResearch = responseInfo.enableNativeTapResearch;
                    LibSharedPrefBool.setBooleanFlag1(LibSharedPrefBool.BoolKey.ENABLE_NATIVE_TAPRESEARCH, enableNativeTapResearch, activity);
                }
                boolean enableBitLabs = responseInfo.enableBitLabs;
                LibSharedPrefBool.setBooleanFlag1(LibSharedPrefBool.BoolKey.ENABLE_BITLABS, enableBitLabs, activity);
                boolean enableTapResearchAutoPlacement = responseInfo.enableTapResearchAutoPlacement;
                LibSharedPrefBool.setBooleanFlag1(LibSharedPrefBool.BoolKey.ENABLE_TAPRESEARCH_AUTO_PLACEMENT, enableTapResearchAutoPlacement, activity);

                // banner wait duration
                long showBannerWaitMs = responseInfo.showTapResearchAutoPlacementWaitMs;
                // Same rule as the home wait: a value of 0 ms is not saved.
                if (showBannerWaitMs > 0) {
                    LibSharedPrefLong.setLong(LibSharedPrefLong.LongKey.SHOW_BANNER_WAIT_DURATION, showBannerWaitMs, activity);
                }
                // FennoRenFusion
                String fennoRenFusionLocale = responseInfo.fennoRenFusionLocale;
                // A null locale leaves the FennoRenFusion setting as it was.
                if (fennoRenFusionLocale != null) {
                    FennoRenFusionUtil.setLocale(fennoRenFusionLocale, activity);
                }

                // launch button
                if (responseInfo.mbIsNewUser) {
                    // new user
                    targetPage = null;
                    // For a new user, any deep-link target is dropped and the launch button is
                    // shown so the get-started flow can run.
                    state = LaunchState.GET_STARTED;
                    launcherContainer.setVisibility(View.VISIBLE);
                    // analytics
                    MixpanelUtil.trackFirstLaunch(activity);
                } else {
                    // save data
                    LibSharedPrefJson.saveUserJsonInfo(responseInfo.userJsonInfo, activity);
                    // disable invite flow
                    InviteFlowUtil.disableInviteFlow(activity);
                    // refresh identify
                    final UserLibInfo userInfo = LibSharedPrefJson.getUserInfo(activity);
                    // User info is reread from the record just saved, so crash logging and
                    // analytics both identify that stored user.
                    CrashLogUtil.setCrashlyticsUserInfo(userInfo);
                    MixpanelUtil.identifyIdAndPeople(userInfo, activity);
                    // Go to page and finish
                    navigateToNext();
                }
            }

            @Override
            public void onError(ErrorParseUtil.ErrorObject errObj) {
                final Activity activity = BootUpActivity.this;
                // The result object is passed to the error dialog helper and read afterwards. Only
                // when it comes back flagged as a toast does the state switch to ERROR_TOAST,
                // which makes the next onResume rerun the checks and the boot-up call.
                ErrorDialogUtil.ResultInfo result = new ErrorDialogUtil.ResultInfo();
                // A click on the dialog finishes the activity through dialogResponseFor, and the
                // tracking callback reports one specific error key.
                ErrorDialogUtil.showErrorDialog1(errObj, dialogResponseFor(activity), trackingResponseFor(activity), activity, result);
                if (result.isToast) {
                    // Error -> toast
                    state = LaunchState.ERROR_TOAST;
                }
            }

            @Override
            public void onFinally() {
                BootUpActivity.this.hideLoader();
            }
        };
    }

    /**
     * Callbacks for anonymous-user creation. Unlike the boot-up callbacks, the loader is hidden in
     * onError while onFinally does nothing.
     */
    public final AnonCreateRequest.IRequestResponse createAnonCreateResponse() {
        return new AnonCreateRequest.IRequestResponse() {
            @Override
            public void onStartService() {
                BootUpActivity.this.showLoader();
            }

            @Override
            public void onSuccess(AnonCreateRequest.ResponseInfo responseInfo) {
                // save user info
                final Activity activity = BootUpActivity.this;
                // The created user's data is saved and reread the same way as for a returning user
                // in the boot-up success path.
                LibSharedPrefJson.saveUserJsonInfo(responseInfo.userJsonInfo, activity);
                // refresh identify
                final UserLibInfo userInfo = LibSharedPrefJson.getUserInfo(activity);
                CrashLogUtil.setCrashlyticsUserInfo(userInfo);
                MixpanelUtil.identifyIdAndPeople(userInfo, activity);
                // Go to page and finish
                navigateToNext();
            }

            @Override
            public void onError(ErrorParseUtil.ErrorObject errObj) {
                // The loader is hidden here because onFinally in this callback set does not hide
                // it.
                BootUpActivity.this.hideLoader();

                final Activity activity = BootUpActivity.this;
                ErrorDialogUtil.ResultInfo result = new ErrorDialogUtil.ResultInfo();
                ErrorDialogUtil.showErrorDialog1(errObj, dialogResponseFor(activity), trackingResponseFor(activity), activity, result);
                if (result.isToast) {
                    // Error -> toast
                    state = LaunchState.ERROR_TOAST;
                }
            }

            @Override
            public void onFinally() {
            }
        };
    }

    /**
     * Handles the launch button by running the get-started call, then showing either the invite
     * popup or the consent dialog.
     */
    public final View.OnClickListener createLaunchButtonListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // haptic feedback
                v.performHapticFeedback(3);
                // host activity
                final Activity hostActivity = BootUpActivity.this;

                // The container is hidden at once so the button can't be pressed again while the
                // call runs. The error and decline paths below make it visible again.
                launcherContainer.setVisibility(View.INVISIBLE);
                // get data
                String branchRawData = LibSharedPrefString.getPrefString(LibSharedPrefString.StringKey.BRANCH_RAW_DATA, hostActivity);
                String adjustRawData = AdjustUtil.getAdjustRawDataStr(hostActivity);
                // Request
                getStartedRequest.beginGetStarted(branchRawData, adjustRawData, hostActivity, new GetStartedRequest.IRequestResponse() {
                    @Override
                    public void onStartService() {
                        BootUpActivity.this.showLoader();
                    }

                    @Override
                    public void onSuccess(GetStartedRequest.ResponseInfo responseInfo) {
                        // A referrer code marks the invite flow and shows the sign-up popup, and
                        // the consent dialog follows only when its collect action fires. Without a
                        // code, the consent dialog is shown directly.
                        if (responseInfo.referrerCode != null) {
                            // try collect invited user
                            state = LaunchState.DEFAULT;
                            InviteFlowUtil.setBranchLinkIsInviteFlow(hostActivity);
                            InviteDialogUtil.showSignUpNowToCollectPopup(responseInfo.dialogInviteFlowTitle,
                                    responseInfo.dialogInviteFlowMsg,
                                    responseInfo.dialogInviteFlowPointsStr,
                                    createCollectNowResponse(),
                                    hostActivity);
                        } else {
                            // show GDPR and createAnon if accept
                            state = LaunchState.DEFAULT;
                            // The consent dialog uses the GDPR data saved by the boot-up response.
                            // Accepting turns off the invite flow before creating the anonymous
                            // user, and declining brings the launch button back.
                            GDPRDialogUtil.showGDPRDataCollectionAlert(SharedPrefGDPRDialogData.getDialogData(hostActivity), new GDPRDialogUtil.IResponseGDPR() {
                                @Override
                                public void onClickGDPR(AlertDialog dialog, boolean accept) {
                                    if (accept) {
                                        dialog.dismiss();
                                        InviteFlowUtil.disableInviteFlow(hostActivity);
                                        createAnonUser();
                                    } else {
                                        dialog.dismiss();
                                        state = LaunchState.GET_STARTED;
                                        launcherContainer.setVisibility(View.VISIBLE);
                                    }
                                }
                            }, hostActivity);
                        }
                    }

                    @Override
                    public void onError(ErrorParseUtil.ErrorObject errObj) {
                        // After the error dialog the launch button is restored so the user can try
                        // again; onFinally hides the loader.
                        ErrorDialogUtil.showErrorDialog2(errObj, hostActivity);
                        state = LaunchState.GET_STARTED;
                        launcherContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFinally() {
                        BootUpActivity.this.hideLoader();
                    }
                });
            }
        };
    }

    /**
     * Handles the invite popup's collect action. It shows the same consent dialog as a direct
     * launch, but on accept it leaves the invite flow enabled as it was set before the popup.
     */
    public final InviteDialogUtil.IBranchCollectNowResponse createCollectNowResponse() {
        final Activity host = this;
        return new InviteDialogUtil.IBranchCollectNowResponse() {
            @Override
            public void onCollectNowResponse() {
                // show GDPR and createAnon if accept
                GDPRDialogUtil.showGDPRDataCollectionAlert(SharedPrefGDPRDialogData.getDialogData(host), new GDPRDialogUtil.IResponseGDPR() {
                    @Override
                    public void onClickGDPR(AlertDialog dialog, boolean accept) {
                        if (accept) {
                            dialog.dismiss();
                            createAnonUser();
                        } else {
                            dialog.dismiss();
                            state = LaunchState.GET_STARTED;
                            launcherContainer.setVisibility(View.VISIBLE);
                        }
                    }
                }, host);
            }
        };
    }


    /**
     * CLEAR_TASK together with NEW_TASK clears the existing task, so the new instance starts as
     * the only activity in it. onRestart relies on this to relaunch itself.
     */
    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, BootUpActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    public static void closeActivity(Activity activity) {
        activity.finish();
    }

    /* ############################################################
     * Misc Helpers
     * ############################################################ */

    public static boolean preCheckConditions(@NonNull Activity activity) {
        LibResource.getAppDisplayName(activity);

        // check network
        if (!DeviceUtil.isNetworkAvailable(activity)) {
            // Without a network, the no-internet dialog is shown and its button closes the
            // activity. Returning false stops the caller from starting the boot-up request.
            BootUpDialogUtil.showGenericErrorNoInternet(activity, new BootUpDialogUtil.IDialogResponseLite() {
                @Override
                public void onClickRsponse() {
                    closeActivity(activity);
                }
            });
            return false;
        }

        // check google play services
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        // Any result other than SUCCESS, whether Play services are missing, outdated or disabled,
        // is handled by the library's own error dialog.
        int result = googleAPI.isGooglePlayServicesAvailable(activity);
        if (result != ConnectionResult.SUCCESS) {
            // no google play services
            Dialog errorDialog = googleAPI.getErrorDialog(activity, result, -1);
            // Any dismissal of the dialog closes the activity. setCancelable(false) below stops
            // the back key and outside touches from dismissing it.
            errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    closeActivity(activity);
                    dialog.dismiss();
                }
            });
            errorDialog.setCancelable(false);
            errorDialog.show();
            return false;
        }

        return true;
    }

    /**
     * dialogResponseFor and createFinishResponse both return a callback whose click finishes the
     * given activity.
     */
    public static BootUpDialogUtil.IDialogResponseLite dialogResponseFor(Activity activity) {
        return createFinishResponse(activity);
    }

    public static BootUpDialogUtil.IDialogResponseLite createFinishResponse(Activity activity) {
        return new BootUpDialogUtil.IDialogResponseLite() {
            @Override
            public void onClickRsponse() {
                BootUpActivity.finishActivity(activity);
            }
        };
    }

    public static DisableOptOutTrackingDialogUtil.ICustomEventResponse trackingResponseFor(Context context) {
        return createTrackingResponse(context);
    }

    /**
     * Only the key error_karma_device_id triggers tracking, which reports the cached user through
     * MixpanelUtil.trackGoogleIdDisabled. Any other key is ignored.
     */
    public static DisableOptOutTrackingDialogUtil.ICustomEventResponse createTrackingResponse(Context context) {
        return new DisableOptOutTrackingDialogUtil.ICustomEventResponse() {
            @Override
            public void onShowDialog(@NonNull String key) {
                if (key.equals("error_karma_device_id")) {
                    UserLibInfo userInfo = LibSharedPrefJson.getUserInfo(context);
                    MixpanelUtil.trackGoogleIdDisabled(userInfo, context);
                }
            }
        };
    }

    /**
     * Only a VIEW action with a data URI is parsed. For example, a URI with the query
     * target_page=rewards yields rewards, while a missing parameter, a missing URI or any other
     * action gives null.
     */
    public static String getTargetPage(Intent intent) {
        String result = null;
        final String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            final Uri data = intent.getData();
            if (data != null) {
                result = data.getQueryParameter("target_page");
            }
        }
        return result;
    }

    /**
     * Same as closeActivity, with no other step.
     */
    public static void finishActivity(Activity activity) {
        closeActivity(activity);
    }

    /* ############################################################
     * BootUp Life Cycle
     * ############################################################ */

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume while the state is ERROR_TOAST reruns the device checks and, if they pass,
        // the boot-up call.
        if (this.state == LaunchState.ERROR_TOAST) {
            final boolean checkOK = BootUpActivity.preCheckConditions(this);
            if (checkOK) {
                bootUpRequest.beginBootUp(this, createBootUpResponse());
            }
        } else if (loaderVisible) {
            // Otherwise, a loader that should still be up, for example after a pause during a
            // request, is shown again.
            showLoader();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Init Branch.
        BranchUtil.initBranch(this);
    }

    @Override
    public void onRestart() {
        super.onRestart();

        // If the activity was stopped while the loader was up, a fresh instance is started in a
        // cleared task, which runs onCreate and the whole boot-up sequence again, and this
        // instance is finished.
        if (loaderVisible) {
            // restart activity
            BootUpActivity.startActivity(this);
            // close activity
            BootUpActivity.closeActivity(this);
        }
    }

    /* ############################################################
     * Navigation
     * ############################################################ */

    public final void navigateToNext() {
        // BootUtil.goToNextActivity decides how to leave this screen and calls back one of the two
        // methods below.
        final LibDefines.IResponseMainActivity response = new LibDefines.IResponseMainActivity() {
            @Override
            public void onStartActivity(LibDefines.ActivityLaunchType launchType, @NonNull Activity activity) {
                // Each launch type maps to its own MainActivity start method; a type outside these
                // three starts nothing here.
                if (launchType == LibDefines.ActivityLaunchType.DEFAULT) {
                    MainActivity.startMainHome(activity);
                } else if (launchType == LibDefines.ActivityLaunchType.REORDER) {
                    MainActivity.startMainReorder(activity);
                } else if (launchType == LibDefines.ActivityLaunchType.NEW) {
                    MainActivity.startMainNew(activity);
                }
            }

            @Override
            public void onStartPageActivity(LibDefines.NavPageType pageType, Activity activity) {
                // A page request opens the main screen through startMainNew2, passing the page
                // type on.
                MainActivity.startMainNew2(activity, pageType);
            }
        };
        BootUtil.goToNextActivity(this, response);
    }

    public final void applyBarColors(@NonNull Window window, @ColorInt int statusBarColor, @ColorInt int navBarColor) {
        // The window must draw its own bar backgrounds and the translucent flags must be off,
        // otherwise the colors set next are not shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.setStatusBarColor(statusBarColor);
        window.setNavigationBarColor(navBarColor);

        // The same colors are set again when the decor view's queued work runs after onCreate
        // returns, so they win over any bar color applied later during setup.
        window.getDecorView().post(() -> {
            window.setStatusBarColor(statusBarColor);
            window.setNavigationBarColor(navBarColor);
        });

        WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(window, window.getDecorView());
        // Icon appearance follows the bar color: a light bar gets dark icons and a dark bar gets
        // light ones.
        if (insetsController != null) {
            boolean lightStatus = isLightColor(statusBarColor);
            boolean lightNav = isLightColor(navBarColor);
            insetsController.setAppearanceLightStatusBars(lightStatus);
            insetsController.setAppearanceLightNavigationBars(lightNav);
        }
    }

    /**
     * Computes a weighted luminance from 0 to 1 using 0.299, 0.587 and 0.114 for red, green and
     * blue. White gives 1.0 and counts as light, pure red gives 0.299 and counts as dark, and gray
     * 128 gives about 0.502, just above the 0.5 cut.
     */
    public final boolean isLightColor(@ColorInt int color) {
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance > 0.5;
    }
}

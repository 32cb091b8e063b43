/*
 * Runs the app's startup sequence. onCreate records the static instance, gives the messaging
 * service a context and a factory for the launch PendingIntent, and deletes a stored library user
 * record that has no clientUserId. It then migrates any legacy user record and re-reads the stored
 * user for the SDK initializers. Last, it connects CrashLogUtil and WebViewANRDebugger to Firebase
 * Crashlytics. The static legacyMigrationFailed flag is how migrateLegacyUserInfo reports its
 * result back to onCreate.
 */
package com.cynerix.app;

import android.app.Application;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.cynerix.app.localcache.preference.SharedPrefJson;
import com.cynerix.app.model.UserInfoLegacy;
import com.cynerix.app.ui.bootup.BootUpActivity;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.belrolio.localcache.LibSharedPrefJson;
import com.belrolio.model.UserLibInfo;
import com.belrolio.sdk.AdjustUtil;
import com.belrolio.sdk.BranchUtil;
import com.belrolio.sdk.CPXUtil;
import com.belrolio.sdk.InMarketUtil;
import com.belrolio.service.MyFirebaseMessagingService;
import com.belrolio.service.MyFirebaseResponse;
import com.belrolio.util.CrashLogUtil;
import com.belrolio.util.MyPushNotifUtil;
import com.belrolio.util.WebViewANRDebugger;

public class MyApplication extends Application {
    public static final String logTag = "MyApplication";
    public static MyApplication instance;
    /**
     * Reset at the start of each migrateLegacyUserInfo call, so after a call it describes only
     * that call.
     */
    private static boolean legacyMigrationFailed;
    public MyApplication() {
    }
    /**
     * Attaching here goes through the attachBaseContext override, so MultiDex is installed as soon
     * as the object is built.
     */
    public MyApplication(Context baseContext) {
        this();
        attachBaseContext(baseContext);
    }
    public MyApplication(Instrumentation instrumentation) {
        this();
        attachBaseContext(instrumentation.getTargetContext());
    }

    /**
     * Returns the same static field as getInstance, which stays null until onCreate has run.
     */
    public static MyApplication getAppInstance() {
        return instance;
    }

    public static void migrateLegacyUserInfo(UserInfoLegacy u, Context context) {
        legacyMigrationFailed = false;
        try {
            // The migrated record always stores false for the InMarket and CPX registration flags,
            // because the legacy model's values are not carried over.
            boolean inMarketRegistered = false;
            boolean cpxRegistered = false;

            // The arguments are positional. Swapping two fields of the same type would compile and
            // silently store them in the wrong slots.
            UserLibInfo ui = new UserLibInfo(u.clientUserId, u.userId, u.crashlyticsUserId, u.crashlyticsCustomValue1
            , u.getMixPanelId(), u.secureAuthVal1, u.mixpanelUsername, u.displayUsername, u.myReferrerCode, u.isRegistered
            , u.isVerified, inMarketRegistered, cpxRegistered, u.canEmail, u.canPush, u.rewardLevel, u.adjoePlayTimeSubId1
            , u.adjoePlayTimeSubId2, u.genderVal, u.birthYear, u.currentPoints, u.inviterName);

            // Any exception is logged and marks the migration as failed, and nothing is saved.
            LibSharedPrefJson.saveUserInfo1(ui, context);
        } catch (Exception x) {
            legacyMigrationFailed = true;
            Log.e(logTag, "Legacy user info migration failed", x);
        }
    }
    /**
     * Any exception during setup is only logged as a warning, so startup goes on without this
     * logger.
     */
    public static void initCrashLogging() {
        try {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

            // Initialize the CrashLogUtil with the Firebase logger implementation
            CrashLogUtil.setFirebaseLogger(new CrashLogUtil.IFirebaseLogger() {
                @Override
                public void log(String message) {
                    crashlytics.log(message);
                }

                @Override
                public void recordException(Exception ex) {
                    crashlytics.recordException(ex);
                }

                @Override
                public void recordExceptionWithMessage(String message, Exception ex) {
                    // Wraps the exception so the message and the original exception, as its cause,
                    // are recorded together as one entry.
                    crashlytics.recordException(new Exception(message, ex));
                }

                @Override
                public void setCustomKey(String key, String value) {
                    crashlytics.setCustomKey(key, value);
                }

                @Override
                public void setUserId(String userId) {
                    crashlytics.setUserId(userId);
                }
            });

            Log.d(logTag, "Crash logging initialized with Firebase Crashlytics");
        } catch (Exception e) {
            Log.w(logTag, "Failed to initialize crash logging: " + e.getMessage());
        }
    }

    /**
     * FirebaseApp.initializeApp returns null when no Firebase options are found. Both outcomes are
     * only logged and the caller gets nothing back.
     */
    public static void initFirebase(Context context) {
        FirebaseApp instance = FirebaseApp.initializeApp(context);
        if (instance == null) {
            Log.d(logTag, "mixpanel firebase error");
        } else {
            Log.d(logTag, "mixpanel firebase success");
        }
    }
    public static void initWebViewAnrDebugging() {
        try {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            
            // Initialize the WebViewANRDebugger with the Firebase logger implementation
            WebViewANRDebugger.setFirebaseLogger(new WebViewANRDebugger.IFirebaseLogger() {
                // Each typed overload forwards to the Crashlytics setCustomKey of the same value
                // type, so values keep their type in crash reports.
                @Override
                public void setCustomKey(String key, String value) {
                    crashlytics.setCustomKey(key, value);
                }
                
                @Override
                public void setCustomKey(String key, int value) {
                    crashlytics.setCustomKey(key, value);
                }
                
                @Override
                public void setCustomKey(String key, long value) {
                    crashlytics.setCustomKey(key, value);
                }
                
                @Override
                public void setCustomKey(String key, boolean value) {
                    crashlytics.setCustomKey(key, value);
                }

                @Override
                public void log(String message) {
                    crashlytics.log(message);
                }
            });
            
            Log.d(logTag, "WebView ANR debugging initialized with Firebase Crashlytics");
        } catch (Exception e) {
            Log.w(logTag, "Failed to initialize WebView ANR debugging: " + e.getMessage());
        }
    }

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void attachBaseContext(Context base) {
        // MultiDex.install comes after super because it needs the attached base context.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set first so that the static getters, and the PendingIntent factory below, return this
        // object.
        instance = this;
        MyFirebaseMessagingService.sContext = this;
        // Builds the PendingIntent only when it is needed. REORDER_TO_FRONT and SINGLE_TOP bring a
        // running BootUpActivity forward instead of stacking a new one, and the request code is 0.
        MyFirebaseMessagingService.sResponse = new MyFirebaseResponse() {
            @Override
            public PendingIntent createLaunchIntent() {
                // Create launch intent for boot up screen
                Intent launchIntent = new Intent(MyApplication.getAppInstance(), BootUpActivity.class);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                return PendingIntent.getActivity(getAppInstance(), 0,
                        launchIntent, PendingIntent.FLAG_IMMUTABLE);
            }
        };

        // A library record without a clientUserId is removed before migration runs.
        UserLibInfo u = LibSharedPrefJson.getUserInfo(this);
        if (u != null) {
            if (u.clientUserId == null) {
                LibSharedPrefJson.deleteUserInfo(this);
            }
        }

        // Migrate legacy user info into the library store
        UserInfoLegacy ul = SharedPrefJson.getUserInfoLegacy(this);
        if (ul != null) {
            migrateLegacyUserInfo(ul, this);
            // The legacy record is deleted once migration has succeeded, so migration runs
            // only once. A failed migration keeps the legacy record and is retried on next launch.
            if (!legacyMigrationFailed) {
                SharedPrefJson.deleteUserInfoLegacy(this);
            }
        }

        // Initialize libraries, etc
        UserLibInfo ui = LibSharedPrefJson.getUserInfo(this);
        BranchUtil.initAutoInstance(this);
        AdjustUtil.initialize(this);
        initFirebase(this);
        MyPushNotifUtil.createNotifChannel(this);
        InMarketUtil.initialize(ui, this);
        CPXUtil.initialize1(ui, this);
        // Both Crashlytics hooks run after initFirebase, because FirebaseCrashlytics.getInstance
        // depends on the default FirebaseApp having been initialized.
        initWebViewAnrDebugging();
        initCrashLogging();
    }
}

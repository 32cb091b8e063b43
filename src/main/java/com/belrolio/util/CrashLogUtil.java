/*
 * Forwards crash reports, log lines, custom keys and user ids to a pluggable IFirebaseLogger held
 * in one static field. Until setFirebaseLogger supplies that logger, the exception methods write
 * to logcat instead. The user-id and key setters only log a debug line and keep no value. Every
 * public method except setFirebaseLogger catches exceptions thrown inside it and writes a warning
 * instead, so a reporting failure never reaches the caller.
 */
package com.belrolio.util;

import android.content.Context;
import android.util.Log;

import com.belrolio.model.UserLibInfo;

public class CrashLogUtil {


    /**
     * Starts out null and is read on each call, so a logger set later affects only later calls.
     */
    public static IFirebaseLogger logger;

    public interface IFirebaseLogger {

        void recordException(Exception e);

        void recordExceptionWithMessage(String message, Exception exception);

        void log(String message);

        void setCustomKey(String key, String value);

        void setUserId(String userId);
    }

    public static void setFirebaseLogger(IFirebaseLogger crashLogger) {
        logger = crashLogger;
        Log.d("CrashLogUtil", "CrashLogUtil Firebase logger set");
    }

    public static void logAppend(String msg, Exception e) {
        // A null message becomes empty before forwarding. A null exception is passed through as
        // is.
        if (msg == null) {
            msg = "";
        }

        try {
            if (logger != null) {
                logger.recordExceptionWithMessage(msg, e);
            } else {
                Log.e("CrashLogUtil", "Missing Firebase logger; exception logged to logcat only: " + msg, e);
            }
        } catch (Exception ex) {
            Log.w("CrashLogUtil", "Failed to record exception with message: " + ex.getMessage());
        }
    }

    public static void log(Exception e) {
        try {
            if (logger != null) {
                logger.recordException(e);
            } else {
                Log.e("CrashLogUtil", "Missing Firebase logger; exception logged to logcat only", e);
            }
        } catch (Exception ex) {
            Log.w("CrashLogUtil", "Failed to record exception: " + ex.getMessage());
        }
    }

    /**
     * Sends clientUserId. A null user or null id sends an empty string, which still replaces
     * whatever id the logger held.
     */
    public static void setUserInfo(UserLibInfo u) {
        try {
            String userId = "";
            if (u != null) {
                userId = (u.clientUserId != null) ? u.clientUserId : "";
            }

            if (logger != null) {
                logger.setUserId(userId);
            } else {
                Log.d("CrashLogUtil", "Firebase logger not set when calling setUserInfo");
            }
        } catch (Exception e) {
            Log.w("CrashLogUtil", "Failed to set user info: " + e.getMessage());
        }
    }

    /**
     * Uses crashlyticsUserId rather than clientUserId, but calls the same setUserId. Whichever of
     * the two methods runs last sets the id. CustomEntry1 is only written when its value is
     * non-null, so an earlier value is not cleared.
     */
    public static void setCrashlyticsUserInfo(UserLibInfo u) {
        try {
            String crashlyticsUserId = "";
            if (u != null) {
                crashlyticsUserId = (u.crashlyticsUserId != null) ? u.crashlyticsUserId : "";
            }

            if (logger != null) {
                logger.setUserId(crashlyticsUserId);

                if (u != null && u.crashlyticsCustomValue1 != null) {
                    logger.setCustomKey("CustomEntry1", u.crashlyticsCustomValue1);
                }
            } else {
                Log.d("CrashLogUtil", "Firebase logger not set when calling setCrashlyticsUserInfo");
            }
        } catch (Exception e) {
            Log.w("CrashLogUtil", "Failed to set Crashlytics user info: " + e.getMessage());
        }
    }

    /**
     * Always writes the message to logcat, even with no logger. Null arguments and a null context
     * become "unknown" in the message and keys.
     */
    public static void logInflationFailure(String layoutName, String componentName, Context context) {
        try {
            String userInfo = CrashlyticsLogUtil.getUserInfoForLogging(context);
            String contextName = context != null ? context.getClass().getSimpleName() : "unknown";
            String component = componentName != null ? componentName : "unknown";
            String layout = layoutName != null ? layoutName : "unknown";

            String errorMessage = "INFLATION_FAILURE: Failed to inflate layout '" + layout + "' | " +
                    "Component: " + component + " | Context: " + contextName + " | " +
                    "User: " + userInfo;

            Log.e("CrashLogUtil", errorMessage);

            if (logger != null) {
                // A new exception is created here only so there is an exception object to record;
                // its message carries the full error text.
                RuntimeException inflationException = new RuntimeException("Inflation Failure: " + errorMessage);
                logger.recordException(inflationException);
                logger.log(errorMessage);
                // The "component" and "context_class" keys are shared with logLayoutIssue, so the
                // latest report of either kind overwrites them.
                logger.setCustomKey("failed_layout", layout);
                logger.setCustomKey("component", component);
                logger.setCustomKey("context_class", contextName);
            }
        } catch (Exception e) {
            Log.w("CrashLogUtil", "Failed to log inflation failure: " + e.getMessage());
        }
    }

    /**
     * Works like logInflationFailure but also names the missing view id and records it under its
     * own key.
     */
    public static void logLayoutIssue(String missingViewId, String layoutName, String componentName, Context context) {
        try {
            String userInfo = CrashlyticsLogUtil.getUserInfoForLogging(context);
            String contextName = context != null ? context.getClass().getSimpleName() : "unknown";
            String component = componentName != null ? componentName : "unknown";
            String viewId = missingViewId != null ? missingViewId : "unknown";
            String layout = layoutName != null ? layoutName : "unknown";

            String errorMessage = "LAYOUT_ISSUE: View '" + viewId + "' not found in layout '" + layout + "' | " +
                    "Component: " + component + " | Context: " + contextName + " | " +
                    "User: " + userInfo;

            Log.e("CrashLogUtil", errorMessage);

            if (logger != null) {
                RuntimeException layoutException = new RuntimeException("Layout Issue: " + errorMessage);
                logger.recordException(layoutException);
                logger.log(errorMessage);
                logger.setCustomKey("missing_view_id", viewId);
                logger.setCustomKey("layout_name", layout);
                logger.setCustomKey("component", component);
                logger.setCustomKey("context_class", contextName);
            }
        } catch (Exception e) {
            Log.w("CrashLogUtil", "Failed to log layout issue: " + e.getMessage());
        }
    }

    public static void setCustomKey(String key, String value) {
        // Null key and value become empty strings before they reach the logger.
        if (key == null) {
            key = "";
        }
        if (value == null) {
            value = "";
        }

        try {
            if (logger != null) {
                logger.setCustomKey(key, value);
            } else {
                Log.d("CrashLogUtil", "Firebase logger not set when calling setCustomKey: " + key);
            }
        } catch (Exception e) {
            Log.w("CrashLogUtil", "Failed to set custom key: " + e.getMessage());
        }
    }
}

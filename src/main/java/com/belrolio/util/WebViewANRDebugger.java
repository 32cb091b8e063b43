package com.belrolio.util;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;

/**
 * Records what the in-app WebView was doing as crash-report keys, so that an ANR report shows
 * the page, the last page event and how long it had been loading. The app hands in the crash
 * reporter through setFirebaseLogger; until then the events only go to the log.
 */
public class WebViewANRDebugger {
    private WebViewANRDebugger() { }

    public static final String TAG = "WebViewANRDebugger";

    public interface IFirebaseLogger {
        void setCustomKey(String key, String value);

        void setCustomKey(String key, int value);

        void setCustomKey(String key, long value);

        void setCustomKey(String key, boolean value);

        void log(String message);
    }

    public static IFirebaseLogger sFirebaseLogger;
    /**
     * Uptime of the last logWebViewStart, 0 before the first one.
     */
    public static long sStartUptimeMs = 0L;

    public static void setFirebaseLogger(IFirebaseLogger logger) {
        sFirebaseLogger = logger;
    }

    public static void logWebViewStart(String url, Activity activity) {
        sStartUptimeMs = SystemClock.uptimeMillis();

        String message = "WebView start: " + url + " in " + activity.getClass().getSimpleName();
        Log.d(TAG, message);

        IFirebaseLogger logger = sFirebaseLogger;
        if (logger != null) {
            logger.setCustomKey("webview_url", String.valueOf(url));
            logger.setCustomKey("webview_activity", activity.getClass().getSimpleName());
            logger.setCustomKey("webview_last_event", "START");
            logger.setCustomKey("webview_progress", 0);
            logger.setCustomKey("webview_elapsed_ms", 0L);
            logger.setCustomKey("webview_has_error", false);
            logger.log(message);
        }
    }

    /**
     * event is a page event name such as "PAGE_STARTED" or "PAGE_FINISHED"; progress is 0..100.
     */
    public static void logWebViewEvent(String event, String url, int progress) {
        long elapsedMs = getElapsedMs();
        String message = "WebView " + event + " (" + progress + "%, " + elapsedMs + " ms): " + url;
        Log.d(TAG, message);

        IFirebaseLogger logger = sFirebaseLogger;
        if (logger != null) {
            logger.setCustomKey("webview_url", String.valueOf(url));
            logger.setCustomKey("webview_last_event", event);
            logger.setCustomKey("webview_progress", progress);
            logger.setCustomKey("webview_elapsed_ms", elapsedMs);
            logger.log(message);
        }
    }

    public static void logWebViewError(String url, String description, int errorCode) {
        long elapsedMs = getElapsedMs();
        String message = "WebView error " + errorCode + " (" + description + ", " + elapsedMs + " ms): " + url;
        Log.w(TAG, message);

        IFirebaseLogger logger = sFirebaseLogger;
        if (logger != null) {
            logger.setCustomKey("webview_has_error", true);
            logger.setCustomKey("webview_error_url", String.valueOf(url));
            logger.setCustomKey("webview_error", String.valueOf(description));
            logger.setCustomKey("webview_error_code", errorCode);
            logger.setCustomKey("webview_elapsed_ms", elapsedMs);
            logger.log(message);
        }
    }

    private static long getElapsedMs() {
        return sStartUptimeMs == 0L ? 0L : SystemClock.uptimeMillis() - sStartUptimeMs;
    }
}

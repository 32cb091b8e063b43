package com.cynerix.app.sdk;

import android.app.Activity;

import com.belrolio.util.CrashLogUtil;

/**
 * The older screens' crash log: it hands on to the library's CrashLogUtil, which records through
 * the crash reporter that MyApplication.initCrashLogging sets up (logcat until then).
 */
public class CrashUtil {
    private CrashUtil() {
    }

    /**
     * The crash reporter is set up once by the Application, before any activity starts, so an
     * activity has nothing left to set up.
     */
    public static void initialize(Activity activity) {
    }

    public static void log(Exception e) {
        CrashLogUtil.log(e);
    }

    public static void logAppend(String msg, Exception e) {
        CrashLogUtil.logAppend(msg, e);
    }
}

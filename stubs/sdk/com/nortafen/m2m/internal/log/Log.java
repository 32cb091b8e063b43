// Stand-in for the in-store scan SDK's logger: static calls and three channel loggers, all written
// to android.util.Log.
package com.nortafen.m2m.internal.log;

public class Log {
    public static final LogI GEO = new LogI("GEO");
    public static final LogI NETWORK = new LogI("NETWORK");
    public static final LogI PUB_INFO = new LogI("PUB_INFO");

    public static void v(String tag, String msg) { android.util.Log.v(tag, msg); }
    public static void d(String tag, String msg) { android.util.Log.d(tag, msg); }
    public static void i(String tag, String msg) { android.util.Log.i(tag, msg); }
    public static void w(String tag, String msg) { android.util.Log.w(tag, msg); }
    public static void w(String tag, String msg, Throwable t) { android.util.Log.w(tag, msg, t); }
    public static void e(String tag, String msg) { android.util.Log.e(tag, msg); }
    public static void e(String tag, String msg, Throwable t) { android.util.Log.e(tag, msg, t); }
}

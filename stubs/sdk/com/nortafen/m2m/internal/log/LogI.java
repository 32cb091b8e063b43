// Stand-in for the in-store scan SDK's channel logger (Log.GEO, Log.NETWORK, Log.PUB_INFO): writes
// to android.util.Log under the caller's tag.
package com.nortafen.m2m.internal.log;

public class LogI {
    public final String channel;

    public LogI(String channel) {
        this.channel = channel;
    }

    public void v(String tag, String msg) { android.util.Log.v(tag, channel + ": " + msg); }
    public void d(String tag, String msg) { android.util.Log.d(tag, channel + ": " + msg); }
    public void i(String tag, String msg) { android.util.Log.i(tag, channel + ": " + msg); }
    public void w(String tag, String msg) { android.util.Log.w(tag, channel + ": " + msg); }
    public void e(String tag, String msg) { android.util.Log.e(tag, channel + ": " + msg); }
    public void e(String tag, String msg, Throwable t) { android.util.Log.e(tag, channel + ": " + msg, t); }
}

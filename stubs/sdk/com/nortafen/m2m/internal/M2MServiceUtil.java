// Stand-in for the in-store scan SDK's service helpers. The SDK server's publisher init is not
// rebuilt: doInit makes the SDK instance id on the device once initApplication has given the app
// uuid. Device log entries are only written to the log.
package com.nortafen.m2m.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.nortafen.m2m.internal.data.M2MError;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.log.Log;

import java.util.UUID;

public class M2MServiceUtil {
    public static final String TAG = "inmarket." + M2MServiceUtil.class.getSimpleName();

    public interface SuccessListener {
        void onSuccess();
    }

    public interface ErrorListener {
        void onError(M2MError error);
    }

    /**
     * Reports onStartM2MService, or onError when the SDK was not initialised, to the listeners.
     */
    public static void initialiseForScanSense(Context context, boolean fromBackground) {
        doInit(context, () -> State.singleton().getListenerManager().onStartM2MService(),
                error -> State.singleton().getListenerManager().onError(error.toJson()));
    }

    public static void doInit(Context context, SuccessListener successListener, ErrorListener errorListener) {
        M2MSvcConfig config = M2MSvcConfig.instance();
        if (context == null || config.getAppUuid() == null) {
            errorListener.onError(new M2MError(-1, "M2M is not initialised: call initApplication first"));
            return;
        }
        synchronized (config) {
            if (config.getInstanceId() == null) {
                config.setInstanceId(UUID.randomUUID().toString());
            }
        }
        successListener.onSuccess();
    }

    public static SharedPreferences getSharedPrefs(Context context) {
        return context.getSharedPreferences("inmarket.m2m", Context.MODE_PRIVATE);
    }

    /**
     * Drops the call (returns true): nothing runs before initApplication.
     */
    public static boolean handleServiceNotInitialized(Context context, Class<?> caller, String method) {
        Log.w(TAG, caller.getSimpleName() + "." + method + " called before initApplication");
        return true;
    }

    public static void sendDeviceLogEntry(Context context, String type, String entry) {
        Log.v(TAG, "device log " + type + ": " + entry);
    }

    public static void sendDeviceLogEntry(Context context, String type, Exception e) {
        Log.w(TAG, "device log " + type, e);
    }

    public static void sendDeviceLogEvent(String event, String eventType, String impressionId) {
        Log.v(TAG, "device log event " + event + " " + eventType + " " + impressionId);
    }
}

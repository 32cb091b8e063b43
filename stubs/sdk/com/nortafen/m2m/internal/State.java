// Stand-in for the in-store scan SDK's process state: the app context, the listener manager, the
// decision data and a few flags the given classes read. Publisher push texts and links are not
// configured by the app, so they stay null.
package com.nortafen.m2m.internal;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.nortafen.m2m.internal.data.DecisionData;

import java.util.List;
import java.util.UUID;

public class State {
    /**
     * getRetryLocationLoc() gives the retries left out of this many.
     */
    public static final int MAX_LOCATION_RETRIES = 3;
    public static State instance = new State();

    public Context context;
    public final M2MListenerManager listenerManager = new M2MListenerManager();
    public final DecisionData decisionData = new DecisionData();
    public boolean waitForReady = false;
    public boolean readyForEngagement = false;
    public boolean localNotificationEnabled = true;
    public int wildRangeNum = 0;
    public int retryLocationCount = 0;
    public String publisherLink;
    public String publisherNotifyTitle;
    public String publisherNotify;

    public static State singleton() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public M2MListenerManager getListenerManager() {
        return listenerManager;
    }

    public DecisionData getDecisionData() {
        return decisionData;
    }

    /**
     * A random id made once per install and kept in the SDK's preferences; null without a context.
     */
    public synchronized String getDeviceUuid() {
        if (context == null) return null;
        SharedPreferences prefs = M2MServiceUtil.getSharedPrefs(context);
        String uuid = prefs.getString("device_uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("device_uuid", uuid).apply();
        }
        return uuid;
    }

    public String getDeviceUuidSource() {
        return context == null ? null : "random";
    }

    public boolean isForeground(Context context) {
        if (context == null) return false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) return false;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public void setWaitForReady(boolean waitForReady) {
        this.waitForReady = waitForReady;
    }

    public void setReadyForEngagement(boolean ready) {
        this.readyForEngagement = ready;
    }

    public boolean isReadyForEngagement() {
        return !waitForReady || readyForEngagement;
    }

    public boolean getLocalNotificationEnabled() {
        return localNotificationEnabled;
    }

    public String getPublisherLink() {
        return publisherLink;
    }

    public String getPublisherNotifyTitle() {
        return publisherNotifyTitle;
    }

    public String getPublisherNotify() {
        return publisherNotify;
    }

    public void clearWildRangeNum() {
        wildRangeNum = 0;
    }

    public synchronized void resetRetryLocationLoc() {
        retryLocationCount = 0;
    }

    public synchronized void incrementRetryLocationCount() {
        retryLocationCount++;
    }

    public synchronized int getRetryLocationLoc() {
        return MAX_LOCATION_RETRIES - retryLocationCount;
    }
}

// Stand-in for the in-store scan SDK's notification-tap service. Engagement notifications are not
// rebuilt (UiUtil.sendNotification posts none), so there is nothing to bind or handle.
package com.nortafen.m2m.internal.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.nortafen.m2m.internal.analytics.AnalyticsManager;

import javax.inject.Inject;

public class NotificationActionService extends Service {
    @Inject
    AnalyticsManager analyticsManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

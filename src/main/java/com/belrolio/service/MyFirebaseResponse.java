package com.belrolio.service;

import android.app.PendingIntent;

/**
 * Set by the app on MyFirebaseMessagingService.sResponse: the library cannot name the app's
 * launch screen, so the app builds the intent a push notification opens.
 */
public interface MyFirebaseResponse {
    PendingIntent createLaunchIntent();
}

/*
 * Passes one FCM RemoteMessage, built from a Bundle, straight to MyFirebaseMessagingService. Three
 * outcomes are checked: the notification shown, the work enqueued, and the push token saved by
 * onNewToken.
 */
package com.belrolio.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.belrolio.localcache.LibSharedPrefString;
import com.cynerix.app.testutil.TestBackend;
import com.cynerix.app.ui.bootup.BootUpActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A push message as FCM hands it to the app's service. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    @Test
    public void notificationOpensTheLauncherDataEnqueuesTheWorkerAndNewTokenIsStored() throws Exception {
        TestBackend.startProviders();
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        Bundle message = new Bundle();
        // The app's action payload is JSON carried as a data key next to the notification keys.
        message.putString("action_payload_data_str", "{\"action_id\":\"bonus_page\"}");
        message.putString("gcm.n.e", "1");
        // The gcm.n.title and gcm.n.body keys are where FCM puts a notification's title and body
        // inside the data bundle.
        message.putString("gcm.n.title", "Bonus ready");
        message.putString("gcm.n.body", "Your daily quest is waiting.");
        service.onMessageReceived(new RemoteMessage(message));

        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification was posted with id 0.
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals("Bonus ready", shadowOf(n).getContentTitle().toString());
        assertEquals("Your daily quest is waiting.", shadowOf(n).getContentText().toString());
        // Tapping the notification opens BootUpActivity.
        assertEquals(BootUpActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // WorkManager tags each request with its worker class name, so exactly one MyWorker
        // request means the message enqueued it once.
        List<WorkInfo> work = WorkManager.getInstance(service).getWorkInfosByTag(MyFirebaseMessagingService.MyWorker.class.getName()).get();
        assertEquals(1, work.size());

        service.onNewToken("fcm-token-1");
        // onNewToken stores the token under PUSH_TOKEN.
        assertEquals("fcm-token-1", LibSharedPrefString.getPrefString(LibSharedPrefString.StringKey.PUSH_TOKEN, service));
    }
}

/*
 * Handles Firebase Cloud Messaging events. A message with data entries enqueues a one-time
 * WorkManager job whose worker only returns success. A message with a notification payload is
 * posted as a system notification, and its tap action comes from the static sResponse. A refreshed
 * push token is stored in shared preferences under PUSH_TOKEN. The notification path needs
 * sResponse and the token path needs sContext, both set from outside this class; without them the
 * notification is skipped and the token is only logged.
 */
package com.belrolio.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.belrolio.localcache.LibSharedPrefString;
import com.belrolio.util.MyPushNotifUtil;
import com.belrolio.util.ResourceUtil;

/**Firebase Messaging Service. Handles push messages content and when message is received*/
public class MyFirebaseMessagingService extends FirebaseMessagingService
{
    public static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    /**
     * Static hooks set from outside. sResponse supplies the notification's launch intent, and
     * sContext is used for resource lookups and preference storage.
     */
    public static MyFirebaseResponse sResponse;
    public static Context sContext;

    /**Schedule background Worker.*/
    public final void scheduleWorker()
    {
        // A single one-time request with no constraints; beginWith(...).enqueue() hands it to
        // WorkManager.
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(MyWorker.class).build();

        WorkManager mWorkManager = WorkManager.getInstance(this);
        mWorkManager.beginWith(workRequest).enqueue();
    }

    /**Actual function for the worker. Doesn't actually do anything, only
     * return success when WorkManager calls it*/
    public static class MyWorker extends Worker
    {
        public MyWorker(@NonNull Context context, @NonNull WorkerParameters params)
        {
            super(context, params);
        }

        @NonNull
        @Override
        public Result doWork()
        {
            return Result.success();
        }
    }

    /**Show a system notification with the message's title and body.*/
    public final void showNotification(RemoteMessage.Notification payload)
    {
        // Without a response there is no launch intent, so the notification is skipped entirely.
        if(sResponse == null)
        {
            return;
        }
        sResponse.createLaunchIntent();
        PendingIntent pendingIntent = sResponse.createLaunchIntent();

        // The icon is looked up by name against sContext rather than against this service.
        int notificationImgId = ResourceUtil.getDrawableIdFromString("ic_stat_ic_notification_default", sContext);
        String title = payload.getTitle();
        String message = payload.getBody();
        String channelID = MyPushNotifUtil.getChannelId(sContext);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelID)
                        .setSmallIcon(notificationImgId)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(soundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel is registered for every notification. Android keeps a single channel per ID,
        // so calling this again with the same ID does not add another channel.
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel mChannel = new NotificationChannel(channelID,
                "Channel human readable title", importance);
        notificationManager.createNotificationChannel(mChannel);

        // Every notification uses the fixed ID 0, so a new notification replaces the previous one
        // instead of stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        // The data and notification checks are independent, so one message can both schedule the
        // worker and show a notification.
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0)
        {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            this.scheduleWorker();
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null)
        {
            showNotification(remoteMessage.getNotification());
        }
    }

    @Override
    public void onNewToken(@NonNull String s)
    {
        Log.d(TAG, "Refreshed token: " + s);

        // When sContext has not been set, the refreshed token is logged but not stored.
        if(sContext!=null)
        {
            LibSharedPrefString.setString(LibSharedPrefString.StringKey.PUSH_TOKEN, s, sContext);
        }
    }


}

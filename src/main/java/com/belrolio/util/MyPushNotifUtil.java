/*
 * Wraps Android notification setup: a runtime check for the post-notifications permission,
 * creation of one high-importance channel named after the app, and caching of the Firebase
 * messaging token. Permission prompts need a two-step handshake: registerResult must run for an
 * activity first, storing its launcher in launcherMap, and promptUser then stores the caller's
 * callback in responseMap and launches that launcher. The result callback looks the response up
 * again by the same activity key. Both maps are static, shared by every activity, and cleared per
 * activity on its ON_DESTROY.
 */
package com.belrolio.util;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.belrolio.core.LibResource;
import com.belrolio.localcache.LibSharedPrefString;

import java.util.HashMap;

public class MyPushNotifUtil {
    /**
     * Keyed by activity, holds the permission-request launcher created in registerResult;
     * promptUser reads it back with the context it is given, so that context must be the same
     * activity object.
     */
    public static HashMap launcherMap = new HashMap<>();
    /**
     * Keyed by the context passed to promptUser, holds the callback the launcher result is
     * delivered to; a later prompt for the same activity replaces the earlier callback.
     */
    public static HashMap responseMap = new HashMap<>();

    private MyPushNotifUtil() {}

    public static HashMap getResponseMap() {
        return responseMap;
    }

    /**
     * Below API 33 notifications need no runtime grant, so the method reports true without asking
     * the system.
     */
    public static boolean checkIsPushNotifEnabled(Context context){
        boolean ret = true;
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            ret = ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
        }
        return ret;
    }

    /**
     * The channel id is also used as the user-visible channel name, and the description appends a
     * fixed suffix to the app name.
     */
    public static void createNotifChannel(Context context){
        String channel_id = getChannelId(context);
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channel_desc = getChannelDesc(context);
        NotificationChannel mChannel = new NotificationChannel(channel_id, channel_id, NotificationManager.IMPORTANCE_HIGH);
        mChannel.setDescription(channel_desc);
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.RED);
        mChannel.enableVibration(true);
        // Android reads this array as alternating off and on durations in milliseconds, starting
        // with the delay before the first buzz.
        mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        notificationManager.createNotificationChannel(mChannel);
    }

    /**
     * The token arrives asynchronously, so the method returns before anything is cached; a failed
     * task leaves any previously cached token unchanged.
     */
    public static void getAndCachePushToken(Context context){
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (task.isSuccessful()) {
                            // Cache the new push token
                            String token = task.getResult();
                            LibSharedPrefString.setString(LibSharedPrefString.StringKey.PUSH_TOKEN, token, context);
                        }
                    }
                });
    }

    public static String getChannelDesc(Context context){
        return LibResource.getAppName(context) + " notification channel";
    }

    public static String getChannelId(Context context){
        return LibResource.getAppName(context) + "_channel_01";
    }

    /**
     * The callback is stored before any branch so the launcher result can find it; on an
     * already-granted permission or an API below 33 it is answered at once, synchronously, with
     * true.
     */
    public static void promptUser(Context context, INotifPermissionResponse response){
        responseMap.put(context, response);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            boolean isPermissionGranted = checkIsPushNotifEnabled(context);
            if(isPermissionGranted){
                response.onPermissionResponse(true);
            }
            else {
                // Only populated by registerResult, so registerResult must have been called for
                // this same activity before promptUser reaches this branch.
                ActivityResultLauncher<String> launcher = (ActivityResultLauncher<String>)launcherMap.get(context);
                launcher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
        else {
            // no runtime permission needed below API 33
            response.onPermissionResponse(true);
        }
    }

    /**
     * Must run while the activity can still register for results, since AndroidX rejects
     * registerForActivityResult once the activity is started; typically this means during
     * onCreate.
     */
    public static void registerResult(AppCompatActivity activity){
        ActivityResultLauncher<String> requestPermissionLauncher =  activity.registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                new ActivityResultCallback<Boolean>() {
                    @Override
                    public void onActivityResult(Boolean isGranted) {
                        // Finds the callback by the activity instance that promptUser stored it
                        // under, so the prompt and the registration must use the same object.
                        INotifPermissionResponse call_back = (INotifPermissionResponse)MyPushNotifUtil.getResponseMap().get(activity);
                        call_back.onPermissionResponse(isGranted);
                    }
                });

        MyPushNotifUtil.launcherMap.put(activity, requestPermissionLauncher);
        // Removing both entries on destroy keeps the static maps from holding destroyed activities
        // and their callbacks.
        activity.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    MyPushNotifUtil.launcherMap.remove(activity);
                    MyPushNotifUtil.responseMap.remove(activity);
                }
            }
        });
    }

    public interface INotifPermissionResponse {
        void onPermissionResponse(boolean success);
    }
}

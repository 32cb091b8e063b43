/*
 * Shows an alert dialog asking the user to grant Usage Access, with title and explanation texts
 * that fall back to built-in English defaults when null. Tapping grant dismisses the dialog,
 * reports onPermissionGranted and opens the Usage Access settings. When the context is an
 * Activity, it also polls every 500 ms for up to 20 seconds until the permission appears, then
 * asks the registered main-activity callback to start its activity. Tapping deny dismisses the
 * dialog and reports onPermissionDenied. The response may be null in both paths.
 */
package com.belrolio.utils_dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrolio.core.LibDefines;
import com.belrolio.karmatime.permissions.UsageAccessPermissionManager;
import com.belrolio.util.LibResponseUtil;
import com.belrolio.util.PermissionUtil;
import com.belrolio.util.ResourceUtil;

public class KarmaTimePermissionDialogUtil {
    public interface IDialogResponse {
        void onPermissionGranted();
        void onPermissionDenied();
    }

    /**
     * Uses the built-in default title and explanation texts.
     */
    public static void showPermissionDialog(Context context, final IDialogResponse response) {
        showPermissionDialog(context, response, "Enable App Tracking", "KarmaTime needs to track how long you play partner apps to reward you with points. This requires Usage Access permission to detect when apps are in the foreground. We only track apps you've chosen to earn rewards from.");
    }

    public static void showPermissionDialog(final Context context, final IDialogResponse response, String title, String explanation) {
        String str = "karmatime_dialog_permission";
        int layoutId = ResourceUtil.getLayoutIdFromString(str, context);

        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(context).inflate(layoutId, null);

        final AlertDialog alertDialog = AlertDialogUtil.createAlertDialog(context);

        str = "karmatime_permission_title";
        TextView tv_title = (TextView) ResourceUtil.getViewByString(str, view, context);
        if (tv_title != null) {
            // A null title falls back to the same default used by the short overload.
            tv_title.setText(title != null ? title : "Enable App Tracking");
        }

        str = "karmatime_permission_explanation";
        TextView tv_explanation = (TextView) ResourceUtil.getViewByString(str, view, context);
        if (tv_explanation != null) {
            String exp = explanation != null ? explanation : 
                    "KarmaTime needs to track how long you play partner apps to reward you with points. " +
                    "This requires Usage Access permission to detect when apps are in the foreground. " +
                    "We only track apps you've chosen to earn rewards from.";
            tv_explanation.setText(exp);
        }

        str = "karmatime_permission_grant_button";
        Button btn_grant = (Button) ResourceUtil.getViewByString(str, view, context);
        if (btn_grant != null) {
            btn_grant.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    
                    if (response != null) {
                        // onPermissionGranted fires as soon as grant is tapped, before settings
                        // open, not after the permission is confirmed.
                        response.onPermissionGranted();
                    }

                    // Open Android settings for Usage Access
                    if (context instanceof Activity) {
                        final Activity act = (Activity) context;
                        final Handler handler = new Handler(Looper.getMainLooper());
                        final long startTime = SystemClock.elapsedRealtime();
                        // A one-element array lets the anonymous runnable refer to itself so it
                        // can re-post itself.
                        final Runnable[] pollRunnable = new Runnable[1];
                        pollRunnable[0] = new Runnable() {
                            @Override
                            public void run() {
                                // Once the permission is present, polling stops and the stored
                                // main-activity callback, if one is registered, starts the DEFAULT
                                // launch with this activity.
                                if (PermissionUtil.hasAppUsagePermission(act)) {
                                    handler.removeCallbacks(pollRunnable[0]);
                                    LibDefines.IResponseMainActivity mainActivityResponse = LibResponseUtil.sResponseMainActivity;
                                    if (mainActivityResponse != null) {
                                        mainActivityResponse.onStartActivity(LibDefines.ActivityLaunchType.DEFAULT, act);
                                    }
                                } else {
                                    long now = SystemClock.elapsedRealtime();
                                    // elapsedRealtime keeps counting across sleep and is not
                                    // affected by clock changes. Checks repeat every 500 ms while
                                    // under 20000 ms, about 40 checks at most, and then polling
                                    // stops with no further callback.
                                    if (now - startTime < 20000) {
                                        handler.postDelayed(pollRunnable[0], 500);
                                    } else {
                                        handler.removeCallbacks(pollRunnable[0]);
                                    }
                                }
                            }
                        };
                        // The first check is scheduled before the settings screen is opened.
                        handler.postDelayed(pollRunnable[0], 500);
                        UsageAccessPermissionManager.openUsageAccessSettings(act);
                    } else {
                        // Without an Activity, settings are opened with no polling and no
                        // follow-up launch.
                        UsageAccessPermissionManager.openUsageAccessSettings(context);
                    }
                }
            });
        }

        str = "karmatime_permission_deny_button";
        TextView tv_deny = (TextView) ResourceUtil.getViewByString(str, view, context);
        if (tv_deny != null) {
            tv_deny.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    
                    if (response != null) {
                        response.onPermissionDenied();
                    }
                }
            });
        }

        // The dialog is cancelable, and no cancel handler is set here, so backing out triggers
        // neither callback on this path.
        alertDialog.setCancelable(true);
        AlertDialogUtil.showAlertDialogView(alertDialog, view);
    }
}

package com.belrolio.util;

import android.app.Activity;
import android.os.Build;
import android.window.SplashScreen;
import android.window.SplashScreenView;

public class SplashUtil {
    private SplashUtil() { }

    /**
     * From Android 12 the system draws the launch splash; it is taken away as soon as the boot
     * screen draws its first frame, without the exit animation. Older versions show the launch
     * window of the activity's theme, so there is nothing to install.
     */
    public static void installSplashScreen(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            activity.getSplashScreen().setOnExitAnimationListener(new SplashScreen.OnExitAnimationListener() {
                @Override
                public void onSplashScreenExit(SplashScreenView view) {
                    view.remove();
                }
            });
        }
    }
}

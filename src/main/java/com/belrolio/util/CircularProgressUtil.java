package com.belrolio.util;

import com.google.android.material.progressindicator.CircularProgressIndicator;

public class CircularProgressUtil {
    private CircularProgressUtil() { }

    /**
     * progress is a percentage and is clamped to 0..100, the indicator's range.
     */
    public static void setCicularProgress(int progress, boolean animated, CircularProgressIndicator indicator) {
        if (indicator == null) {
            return;
        }

        int value = Math.max(0, Math.min(100, progress));
        indicator.setMax(100);
        indicator.setProgressCompat(value, animated);
    }
}

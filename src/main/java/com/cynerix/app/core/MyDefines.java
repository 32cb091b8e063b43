package com.cynerix.app.core;

/**
 * Constants the older screens share.
 */
public class MyDefines {
    public static final String TAG = "cynerix";

    /**
     * How a home fetch shows its progress: FULL for a full fetch with the progress shown, DUMMY
     * for a short refresh.
     */
    public enum ProgressType {
        FULL,
        DUMMY
    }

    private MyDefines() {
    }
}

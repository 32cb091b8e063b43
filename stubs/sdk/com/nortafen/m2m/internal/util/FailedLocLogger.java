// Stand-in for the in-store scan SDK's logger of locations whose store fetch failed: they go to
// the log.
package com.nortafen.m2m.internal.util;

import android.content.Context;

public class FailedLocLogger extends LocationLogger {
    public static final FailedLocLogger instance = new FailedLocLogger();

    public FailedLocLogger() {
        super("failed location");
    }

    public static FailedLocLogger logger(Context context) {
        return instance;
    }
}

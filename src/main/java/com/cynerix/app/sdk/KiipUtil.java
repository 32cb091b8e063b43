// Stand-in for the older home screen's Kiip rewards SDK wrapper: the Kiip SDK can't be had, so no
// session starts and no reward moment is ever shown.
package com.cynerix.app.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class KiipUtil {
    private KiipUtil() {}

    public static void activityOnCreate(Bundle savedInstanceState, Activity activity) {
        Log.d("kiipkarma", "Kiip not available");
    }

    public static void activityOnStart() {
    }

    public static void activityOnStop() {
    }
}

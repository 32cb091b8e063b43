/*
 * Writes a snapshot of up to 10 running tasks from ActivityManager to the debug log, between a
 * "begin:" line carrying the caller's label and a "done" line.
 */
package com.belrolio.util;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

public class DebugUtil {
    public static final String TAG = DebugUtil.class.getSimpleName();

    private DebugUtil() {
    }

    public static void outputList(String whichList, Context c) {
        ActivityManager manager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks is deprecated, and on recent Android releases it returns only the
        // caller's own tasks.
        List<ActivityManager.RunningTaskInfo> runningTasks = manager.getRunningTasks(10);
        Iterator<ActivityManager.RunningTaskInfo> itr = runningTasks.iterator();
        int n = 0;
        Log.d(TAG, "begin: " + whichList);
        while (itr.hasNext()) {
            ActivityManager.RunningTaskInfo taskInfo = itr.next();
            int id = taskInfo.id;
            String title = taskInfo.description == null ? null : taskInfo.description.toString();
            int numActivities = taskInfo.numActivities;
            String topActivity = taskInfo.topActivity.getShortClassName();
            // Each line gives a running index from 0, the task description or "null", the activity
            // count and the top activity's short class name.
            Log.d(TAG, "" + (n++) + " " + title + " " + numActivities + " " + topActivity);
        }
        Log.d(TAG, "done");
    }
}

package com.belrolio.karmatime.network;

import android.content.Context;
import android.util.Log;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Coordinates upload scheduling via WorkManager.
 * 
 * Responsibilities:
 * - Schedule immediate uploads
 * - Schedule periodic flush (every 1 hour)
 * - Manage work constraints
 * 
 * WorkManager constraints:
 * - Requires network connectivity
 * - Runs on schedule or immediate trigger
 */
public class UploadCoordinator {
    
    private static final String TAG = "KarmaTime";
    /**
     * The immediate and periodic unique names differ, so REPLACE on immediate uploads never
     * cancels the periodic schedule.
     */
    private static final String IMMEDIATE_UPLOAD_WORK_NAME = "karmatime_immediate_upload";
    private static final String PERIODIC_FLUSH_WORK_NAME = "karmatime_periodic_flush";
    /**
     * cancelAllUploads and logWorkState find work only by these tags. Renaming them leaves
     * already-enqueued work under the old tags out of reach.
     */
    private static final String WORK_TAG_IMMEDIATE = "karmatime_upload_immediate";
    private static final String WORK_TAG_PERIODIC = "karmatime_upload_periodic";
    /**
     * WorkManager will not run periodic work more often than every 15 minutes. One hour is above
     * that floor.
     */
    private static final long PERIODIC_FLUSH_INTERVAL_HOURS = 1;  // Every 1 hour
    
    /**
     * Schedules immediate upload via WorkManager.
     * 
     * Work request:
     * - Requires network connectivity
     * - No input data (reads from SliceQueue)
     * - Uses exponential backoff (5s initial)
     * - Replaces any pending immediate upload
     * 
     * @param context Application context
     */
    public static void scheduleImmediateUpload(Context context) {
        // Every failure is caught and logged, so callers never see whether scheduling succeeded.
        try {
            // logWorkState blocks the calling thread until WorkManager answers its query.
            logWorkState(context);
            // REPLACE cancels a queued or running immediate upload and enqueues this one. A
            // running worker that is cancelled gets onStopped.
            Log.d(TAG, "[Coordinator] Scheduling immediate upload");
            
            // Create constraints
            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();

            // Build work request
            OneTimeWorkRequest uploadWork = new OneTimeWorkRequest.Builder(SliceUploadWorker.class)
                    .setConstraints(constraints)
                    .addTag(WORK_TAG_IMMEDIATE)
                    .setBackoffCriteria(
                            BackoffPolicy.EXPONENTIAL,
                            5,
                            TimeUnit.SECONDS
                    )
                    .build();
            
            // Enqueue uniquely (replace existing)
            WorkManager.getInstance(context).enqueueUniqueWork(
                    IMMEDIATE_UPLOAD_WORK_NAME,
                    ExistingWorkPolicy.REPLACE,  // Cancel pending immediate uploads
                    uploadWork
            );
            
            Log.i(TAG, "[Coordinator] \u2713 Immediate upload scheduled (policy: REPLACE)");
            Log.d(TAG, "[Coordinator]   Work ID: " + uploadWork.getId());
            Log.d(TAG, "[Coordinator]   Network required: CONNECTED");
            // This reports the requested 5 s. WorkManager raises backoff below its 10 s minimum,
            // so retry delays run 10, 20, 40 s and so on, capped at five hours.
            Log.d(TAG, "[Coordinator]   Backoff: EXPONENTIAL (5s)");
        } catch (Exception e) {
            Log.e(TAG, "[Coordinator] \u2717 Failed to schedule immediate upload: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Schedules periodic flush every 1 hour.
     * 
     * Ensures queued slices upload even if immediate trigger missed.
     * 
     * Work request:
     * - Runs every 1 hour (PERIODIC_FLUSH_INTERVAL_HOURS)
     * - Requires network connectivity
     * - Uses exponential backoff (5s initial)
     * - Keeps an existing periodic schedule if one is present
     * 
     * @param context Application context
     */
    public static void schedulePeriodicFlush(Context context) {
        try {
            // With KEEP, changes to the interval or constraints do not reach a device that already
            // has this schedule until it is cancelled.
            Log.d(TAG, "[Coordinator] Scheduling periodic flush");
            
            // Create constraints
            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();

            // Build periodic work request
            PeriodicWorkRequest periodicWork = new PeriodicWorkRequest.Builder(
                    SliceUploadWorker.class,
                    PERIODIC_FLUSH_INTERVAL_HOURS,
                    TimeUnit.HOURS
            )
                    .setConstraints(constraints)
                    .addTag(WORK_TAG_PERIODIC)
                    .setBackoffCriteria(
                            BackoffPolicy.EXPONENTIAL,
                            5,
                            TimeUnit.SECONDS
                    )
                    .build();
            
            // Enqueue uniquely (keep existing if already scheduled)
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                    PERIODIC_FLUSH_WORK_NAME,
                    ExistingPeriodicWorkPolicy.KEEP,  // Ensure only one periodic schedule
                    periodicWork
            );
            
            Log.i(TAG, "[Coordinator] Periodic flush scheduled (every 1 hour)");
        } catch (Exception e) {
            Log.e(TAG, "[Coordinator] Failed to schedule periodic flush: " + e.getMessage());
        }
    }
    
    /**
     * Cancels all scheduled upload work (immediate and periodic).
     * 
     * @param context Application context
     */
    public static void cancelAllUploads(Context context) {
        // Cancelling by tag covers both unique works, and running workers get onStopped. Periodic
        // flushing stays off until schedulePeriodicFlush or initialize runs again.
        try {
            Log.d(TAG, "[Coordinator] Cancelling all upload work");
            
            WorkManager.getInstance(context).cancelAllWorkByTag(WORK_TAG_IMMEDIATE);
            WorkManager.getInstance(context).cancelAllWorkByTag(WORK_TAG_PERIODIC);
            
            Log.i(TAG, "[Coordinator] All upload work cancelled");
        } catch (Exception e) {
            Log.e(TAG, "[Coordinator] Failed to cancel uploads: " + e.getMessage());
        }
    }
    
    /**
     * Forces immediate upload attempt.
     * Cancels any pending immediate work and reschedules.
     * 
     * @param context Application context
     */
    public static void forceImmediateUpload(Context context) {
        // The caller's thread is blocked for at least 100 ms, plus the query done in
        // scheduleImmediateUpload.
        try {
            Log.i(TAG, "[Coordinator] FORCE immediate upload requested");
            
            // Cancel pending immediate work
            WorkManager.getInstance(context).cancelUniqueWork(IMMEDIATE_UPLOAD_WORK_NAME);
            
            // Small delay before rescheduling
            try {
                // This gives the asynchronous cancel time to take effect before re-enqueueing.
                // REPLACE would cancel any leftover immediate work in any case.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            
            // Reschedule immediately
            scheduleImmediateUpload(context);
            Log.i(TAG, "[Coordinator] Force upload scheduled");
        } catch (Exception e) {
            Log.e(TAG, "[Coordinator] Failed to force immediate upload: " + e.getMessage());
        }
    }
    
    /**
     * Initializes upload coordinator and starts the periodic flush schedule.
     * 
     * @param context Application context
     */
    public static void initialize(Context context) {
        // Because of KEEP, calling this on every start keeps the existing periodic schedule and
        // its next run time.
        try {
            Log.d(TAG, "[Coordinator] Initializing UploadCoordinator");
            logWorkState(context);
            schedulePeriodicFlush(context);
            Log.i(TAG, "[Coordinator] UploadCoordinator initialized");
        } catch (Exception e) {
            Log.e(TAG, "[Coordinator] Failed to initialize: " + e.getMessage());
        }
    }
    
    /**
     * Logs current WorkManager state for debugging
     */
    public static void logWorkState(Context context) {
        try {
            WorkQuery query = WorkQuery.Builder
                    .fromTags(Arrays.asList(WORK_TAG_IMMEDIATE, WORK_TAG_PERIODIC))
                    .build();
            
            com.google.common.util.concurrent.ListenableFuture<List<WorkInfo>> future = 
                    WorkManager.getInstance(context).getWorkInfos(query);
            
            // get() blocks until the query completes. Interruption or execution failures fall into
            // the catch and are logged only as a warning.
            List<WorkInfo> workInfos = future.get();
            if (workInfos == null || workInfos.isEmpty()) {
                Log.d(TAG, "[WorkManager] No upload work in queue");
            } else {
                Log.d(TAG, "[WorkManager] Current work state: " + workInfos.size() + " work requests");
                for (WorkInfo workInfo : workInfos) {
                    String id = workInfo.getId().toString();
                    String state = workInfo.getState().name();
                    String tags = workInfo.getTags().toString();
                    int runAttempts = workInfo.getRunAttemptCount();
                    // A UUID string is 36 characters long, so the 8-character prefix is always
                    // present.
                    Log.d(TAG, "[WorkManager]   Work: " + id.substring(0, 8) + "... state=" + state + " attempts=" + runAttempts + " tags=" + tags);
                    
                    // Log if work is blocked or enqueued (waiting for network)
                    if (workInfo.getState() == WorkInfo.State.BLOCKED || 
                        workInfo.getState() == WorkInfo.State.ENQUEUED) {
                        // ENQUEUED also covers periodic work between runs and work waiting out a
                        // retry backoff, so the message only says "may".
                        Log.d(TAG, "[WorkManager]     \u26a0\ufe0f  Work is " + state + " - may be waiting for network");
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "[WorkManager] Failed to query work state: " + e.getMessage());
        }
    }
}

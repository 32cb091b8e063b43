/*
 * Runs as the WorkManager job that UploadCoordinator enqueues, either once or hourly, to drain the
 * stored queue of playtime slices. doWork reads the queue once and then handles each slice in
 * turn. It drops slices that are expired or over their retry limit. Every other slice goes to
 * KarmaTimeApi, and the response is sorted into accepted, already processed, permanently rejected,
 * or retryable. All but retryable slices leave SliceQueue, and a final-completion response also
 * untracks the app and stops its PlaytimeTracker timer. Any retryable failure or thrown exception
 * returns retry, so WorkManager runs the job again with backoff.
 */
package com.belrolio.karmatime.network;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.belrolio.karmatime.models.KarmaTimeResponse;
import com.belrolio.karmatime.models.KarmaTimeSlice;
import com.belrolio.karmatime.storage.KarmaTimeStorage;
import com.belrolio.karmatime.tracking.PlaytimeTracker;
import com.belrolio.karmatime.tracking.SliceQueue;
import com.belrolio.util.CrashLogUtil;

import java.util.List;

/**
 * Background worker for uploading pending playtime slices to KarmaTime API.
 * 
 * <p>Responsibilities:
 * <ul>
 *   <li>Upload pending slices (periodic or immediate trigger)</li>
 *   <li>Request a retry with backoff when uploads fail temporarily</li>
 *   <li>Remove successfully uploaded slices</li>
 *   <li>Expire slices older than 3 days</li>
 *   <li>Stop tracking completed offers</li>
 * </ul>
 * </p>
 * 
 * <p>Worker lifecycle:
 * <pre>
 * 1. Periodic OR immediate trigger
 * 2. Expire old slices (>3 days) and slices over the retry limit
 * 3. Upload each pending slice to API
 * 4. Handle response:
 *    - Success: Remove slice, update progress, stop tracking if complete
 *    - Idempotent: Remove slice (already processed)
 *    - Permanent error: Log error, remove slice
 *    - Retryable/Network error: Increment retry count, keep slice
 * 5. Return SUCCESS/RETRY to WorkManager
 * </pre>
 * </p>
 */
public class SliceUploadWorker extends Worker {

    /**
     * Same tag value as UploadCoordinator, so one logcat filter shows both the scheduler and this
     * worker.
     */
    private static final String TAG = "KarmaTime";

    /**
     * WorkManager's default factory creates workers through this (Context, WorkerParameters)
     * constructor, so its signature must stay as is.
     */
    public SliceUploadWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * A Worker's doWork runs synchronously on a WorkManager background thread, which is why the
     * blocking uploads and Thread.sleep below are allowed here.
     */
    @NonNull
    @Override
    public Result doWork() {
        // The outer try turns any unexpected exception into a crash-log entry and Result.retry
        // rather than a failed run.
        try {
            Log.i(TAG, "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
            Log.i(TAG, "[SliceUploadWorker] STARTING UPLOAD WORKER");
            Log.i(TAG, "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
            Log.d(TAG, "[SliceUploadWorker] Work ID: " + getId());
            // Starts at 0 and rises each time WorkManager reruns this request after a retry
            // result, which helps match runs to the backoff schedule.
            Log.d(TAG, "[SliceUploadWorker] Run attempt: " + getRunAttemptCount());
            Log.d(TAG, "[SliceUploadWorker] Tags: " + getTags());
            
            // The application context is passed to every SliceQueue, KarmaTimeApi, storage and
            // tracker call below.
            Context context = getApplicationContext();
            
            // Step 1: Get all pending slices
            List<KarmaTimeSlice> pendingSlices = SliceQueue.getAllPendingSlices(context);
            
            // A null and an empty queue both end in success, so a periodic run with nothing to
            // send does not start backoff.
            if (pendingSlices == null || pendingSlices.isEmpty()) {
                Log.i(TAG, "[SliceUploadWorker] No pending slices to upload - worker complete");
                Log.i(TAG, "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
                return Result.success();
            }
            
            Log.i(TAG, "[SliceUploadWorker] Found " + pendingSlices.size() + " pending slices in queue");
            
            // Step 2: Upload each slice
            int successCount = 0;
            // failureCount counts every slice that was not accepted, whether dropped, rejected or
            // kept for another try; retriableFailures counts only the kept ones.
            int failureCount = 0;
            int retriableFailures = 0;
            
            // Iterates by index so the position is available for the progress log and for skipping
            // the delay after the last slice.
            for (int i = 0; i < pendingSlices.size(); i++) {
                KarmaTimeSlice slice = pendingSlices.get(i);
                
                Log.i(TAG, "[Queue] Uploading slice " + (i + 1) + " of " + pendingSlices.size() + ": " + slice.sliceId);
                Log.d(TAG, "[Queue]   Type: " + slice.sliceType.getServerValue());
                Log.d(TAG, "[Queue]   Duration: " + slice.getDurationSeconds() + " seconds");
                // The age is rounded to one decimal for the log; for example, 2.96 days prints as
                // 3.0 (the decimal mark follows the default locale).
                Log.d(TAG, "[Queue]   Age: " + String.format("%.1f", slice.getAgeDays()) + " days");
                Log.d(TAG, "[Queue]   Upload attempts: " + slice.uploadAttempts);
                
                // Skip expired slices
                if (slice.isExpired()) {
                    // The expiry check comes before the retry check and before any network call,
                    // so a stale slice is discarded even if attempts remain; the age limit itself
                    // is decided by isExpired.
                    Log.w(TAG, "[Queue] Slice expired (age > 3 days) - removing: " + slice.sliceId);
                    SliceQueue.removeSlice(slice.sliceId, context);
                    // Dropped slices count as failures but not as retriable ones, so on their own
                    // they never cause Result.retry.
                    failureCount++;
                    
                    // Keys are set before logAppend is called; karmatime_offer_id and
                    // karmatime_slice_type use the same key names in each removal branch.
                    CrashLogUtil.setCustomKey("karmatime_expired_slice_id", slice.sliceId);
                    CrashLogUtil.setCustomKey("karmatime_expired_age_days", String.format("%.2f", slice.getAgeDays()));
                    CrashLogUtil.setCustomKey("karmatime_expired_attempts", String.valueOf(slice.uploadAttempts));
                    CrashLogUtil.setCustomKey("karmatime_offer_id", slice.offerId);
                    CrashLogUtil.setCustomKey("karmatime_slice_type", slice.sliceType.getServerValue());
                    // The Exception is created only to hand logAppend a throwable with a stack
                    // trace; it is never thrown.
                    CrashLogUtil.logAppend("KarmaTime slice expired (3+ days old)", new Exception("Slice removed due to age"));
                    
                    continue;
                }
                
                // Skip slices that exceeded max retries
                if (slice.hasExceededMaxRetries()) {
                    // The attempt count rises only through incrementAttemptCounter in the two
                    // retryable branches below, so a slice reaches this point after temporary
                    // failures across earlier runs.
                    Log.w(TAG, "[Queue] Max retries exceeded (15 attempts) - removing: " + slice.sliceId);
                    SliceQueue.removeSlice(slice.sliceId, context);
                    failureCount++;
                    
                    CrashLogUtil.setCustomKey("karmatime_maxretries_slice_id", slice.sliceId);
                    CrashLogUtil.setCustomKey("karmatime_maxretries_attempts", String.valueOf(slice.uploadAttempts));
                    CrashLogUtil.setCustomKey("karmatime_maxretries_age_days", String.format("%.2f", slice.getAgeDays()));
                    CrashLogUtil.setCustomKey("karmatime_offer_id", slice.offerId);
                    CrashLogUtil.setCustomKey("karmatime_slice_type", slice.sliceType.getServerValue());
                    CrashLogUtil.logAppend("KarmaTime slice max retries exceeded (15 attempts)", new Exception("Slice removed due to retry limit"));
                    
                    continue;
                }
                
                // Upload slice to API
                KarmaTimeResponse response = KarmaTimeApi.uploadSlice(slice, context);
                
                // Handle response
                if (response != null && response.wasProcessedSuccessfully) {
                    // Success - remove from queue
                    Log.i(TAG, "[Upload] \u2713 Uploaded " + slice.sliceId + " successfully");
                    // The slice is removed before the progress handling, so if the cleanup below
                    // throws, the catch returns retry but this slice is not uploaded again.
                    SliceQueue.removeSlice(slice.sliceId, context);
                    successCount++;
                    
                    // Log progress if new levels unlocked
                    if (response.hasNewLevels()) {
                        // The level count and cumulative minutes are only logged here; nothing
                        // else is stored from them.
                        Log.i(TAG, "[Progress] Unlocked " + response.getNewLevelCount() + " new levels!");
                        Log.d(TAG, "[Progress]   Cumulative minutes: " + response.cumulativeMinutes);
                    }
                    
                    // Check if completed all levels - STOP TRACKING
                    if (response.isCompletedFinalKarmaTime) {
                        Log.i(TAG, "[Progress] \u2b50 All KarmaTime levels completed!");
                        // Cleanup is keyed by appStoreId; slices for the same app that come later
                        // in this list are still uploaded during this run.
                        Log.i(TAG, "[Progress] Stopping tracking for completed offer: " + slice.appStoreId);
                        
                        // Remove from tracked apps
                        KarmaTimeStorage.removeTrackedApp(slice.appStoreId, context);
                        
                        // Force stop timer if currently running
                        PlaytimeTracker tracker = PlaytimeTracker.getInstance();
                        // The null check covers getInstance returning no tracker; in that case
                        // only the storage removal above takes effect.
                        if (tracker != null) {
                            tracker.forceStopTimer(slice.appStoreId, context);
                        }
                        
                        Log.i(TAG, "[Progress] \u2713 Cleanup complete - app no longer tracked");
                    }
                } else if (response != null && response.isIdempotent) {
                    // Already processed - remove from queue
                    Log.i(TAG, "[Queue] Slice already processed (idempotent) - removing from queue");
                    // This branch is reached only when wasProcessedSuccessfully is false; the
                    // server already holds the slice, so it counts as a success and leaves the
                    // queue.
                    SliceQueue.removeSlice(slice.sliceId, context);
                    successCount++;
                } else if (response != null && response.isPermanentError()) {
                    // Permanent error - remove from queue (slice is invalid/business rule violation)
                    Log.w(TAG, "[Queue] Failed to upload slice: " + slice.sliceId);
                    // A non-null response is sorted in a fixed order: processed, idempotent,
                    // permanent, then retryable, so the first check that matches decides the
                    // branch.
                    Log.w(TAG, "[Queue] Permanent error (HTTP " + response.httpStatusCode + ") - removing from queue");
                    // Error code and message are optional in the response, so each one is logged
                    // only when present.
                    if (response.errorCode != null) {
                        Log.w(TAG, "[Queue]   Error code: " + response.errorCode);
                    }
                    if (response.errorMsg != null) {
                        Log.w(TAG, "[Queue]   Error message: " + response.errorMsg);
                    }
                    // Rejected slices are removed without touching the attempt counter and add
                    // only to failureCount, so they never trigger a retry.
                    SliceQueue.removeSlice(slice.sliceId, context);
                    failureCount++;
                    
                    CrashLogUtil.setCustomKey("karmatime_invalid_slice_id", slice.sliceId);
                    CrashLogUtil.setCustomKey("karmatime_slice_type", slice.sliceType.getServerValue());
                    CrashLogUtil.setCustomKey("karmatime_http_status", String.valueOf(response.httpStatusCode));
                    if (response.errorMsg != null) {
                        CrashLogUtil.setCustomKey("karmatime_error_msg", response.errorMsg);
                    }
                    if (response.errorCode != null) {
                        CrashLogUtil.setCustomKey("karmatime_error_code", response.errorCode);
                    }
                    // Only status 400 gets the client-error label; every other permanent status
                    // gets the 422 label. For example, 400 logs "client error", and any other
                    // status logs "business rule violation".
                    String logMsg = response.httpStatusCode == 400 ? "KarmaTime client error (HTTP 400)" : "KarmaTime business rule violation (HTTP 422)";
                    CrashLogUtil.logAppend(logMsg, new Exception("Slice rejected by server: " + response.errorCode));
                } else if (response != null && response.isRetryableError()) {
                    // Retriable error - increment attempt counter and will retry
                    Log.w(TAG, "[Queue] Failed to upload slice: " + slice.sliceId);
                    Log.w(TAG, "[Queue] Temporary error (HTTP " + response.httpStatusCode + ") - will retry");
                    if (response.errorMsg != null) {
                        Log.d(TAG, "[Queue]   Error: " + response.errorMsg);
                    }
                    // The raised attempt count is what eventually lets hasExceededMaxRetries
                    // remove this slice on a later run.
                    SliceQueue.incrementAttemptCounter(slice, context);
                    failureCount++;
                    // Any nonzero value here makes the whole run return Result.retry at the end.
                    retriableFailures++;
                } else {
                    // Network error - increment attempt counter and will retry
                    Log.w(TAG, "[Queue] Failed to upload slice: " + slice.sliceId);
                    // Reached when the response is null, or when it is non-null but none of the
                    // earlier checks matched; both cases are handled like a network failure.
                    Log.d(TAG, "[Queue] Network error - will retry");
                    SliceQueue.incrementAttemptCounter(slice, context);
                    failureCount++;
                    retriableFailures++;
                }
                
                // Rate limiting: Add 500ms delay between uploads
                if (i < pendingSlices.size() - 1) {
                    try {
                        Log.d(TAG, "[Upload] Waiting 500ms before next upload...");
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        Log.d(TAG, "[Upload] Sleep interrupted: " + e.getMessage());
                        // Restoring the interrupt flag makes every later Thread.sleep in this loop
                        // throw at once, so the remaining uploads run with no delay between them.
                        Thread.currentThread().interrupt();
                    }
                }
            }
            
            // Step 3: Summary and result
            Log.i(TAG, "\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
            Log.i(TAG, "[SliceUploadWorker] Upload batch complete");
            Log.i(TAG, "[SliceUploadWorker]   Success: " + successCount + " slices");
            Log.i(TAG, "[SliceUploadWorker]   Failed (total): " + failureCount + " slices");
            if (retriableFailures > 0) {
                Log.i(TAG, "[SliceUploadWorker]   Retriable failures: " + retriableFailures + " slices");
            }
            // Everything that failed but was not retryable was removed. For example, 5 failures
            // with 2 retryable leave 3 permanent removals.
            int permanentFailures = failureCount - retriableFailures;
            if (permanentFailures > 0) {
                Log.i(TAG, "[SliceUploadWorker]   Permanent failures (removed): " + permanentFailures + " slices");
            }
            Log.i(TAG, "\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
            
            // A single retryable failure makes the whole run retry; slices already removed are
            // gone from the queue, so the next run re-reads only what remains.
            if (retriableFailures > 0) {
                Log.w(TAG, "[SliceUploadWorker] Some uploads failed - WorkManager will retry with backoff");
                Log.i(TAG, "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
                return Result.retry();
            } else {
                Log.i(TAG, "[SliceUploadWorker] \u2713 All slices processed (no retriable failures)");
                Log.i(TAG, "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
                return Result.success();
            }
            
        } catch (Exception e) {
            // Unexpected exception - retry later
            Log.e(TAG, "[SliceUploadWorker] \u2717 EXCEPTION in upload worker: " + e.getMessage());
            // The stack trace goes to standard error as well as to the crash log below.
            e.printStackTrace();
            CrashLogUtil.logAppend("SliceUploadWorker.doWork failed", e);
            Log.i(TAG, "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
            // Slices handled before the exception have already been removed or had their counter
            // raised; the retried run reads the queue again from storage.
            return Result.retry();
        }
    }
    
    /**
     * WorkManager calls this when a running job is cancelled, for example by the REPLACE policy in
     * scheduleImmediateUpload or by cancelAllUploads, or when its network constraint stops being
     * met; here it only logs.
     */
    @Override
    public void onStopped() {
        // Worker was cancelled or timed out
        super.onStopped();
        Log.w(TAG, "[SliceUploadWorker] \u26a0\ufe0f  Worker STOPPED (cancelled or timed out)");
    }
}

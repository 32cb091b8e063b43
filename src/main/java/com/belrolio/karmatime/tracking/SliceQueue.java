package com.belrolio.karmatime.tracking;

import android.content.Context;
import android.util.Log;

import com.belrolio.karmatime.models.KarmaTimeSlice;
import com.belrolio.karmatime.network.UploadCoordinator;
import com.belrolio.karmatime.storage.KarmaTimeStorage;

import java.util.List;

/**
 * SliceQueue: Manages pending slices for upload.
 *
 * RESPONSIBILITIES:
 * - Enqueue new slices (persist via KarmaTimeStorage)
 * - Retrieve pending slices
 * - Mark slices as uploaded and remove from queue
 * - Track upload attempts
 * - Provide queue statistics
 */
public class SliceQueue {

    /**
     * Add a slice to the pending upload queue.
     *
     * Persists slice to storage and schedules an immediate upload.
     */
    public static void enqueueSlice(KarmaTimeSlice slice, Context context) {
        // Every failure here is logged and swallowed, so callers cannot tell whether the slice was
        // stored.
        try {
            // ── Guard: reject null or invalid slices ────────────────────
            if (slice == null) {
                Log.w("KarmaTime", "[SliceQueue] ⚠️ Attempted to enqueue null slice (ignored)");
                return;
            }

            // Invalid slices are never persisted and no upload is scheduled for them.
            if (!slice.isValid()) {
                Log.e("KarmaTime", "[SliceQueue] ❌ Cannot enqueue invalid slice: " + slice.sliceId);
                return;
            }

            // ── Persist to storage ───────────────────────────────────────
            KarmaTimeStorage.enqueueSlice(slice, context);

            // ── Get queue size for logging ───────────────────────────────
            int queueSize = KarmaTimeStorage.getQueueSize(context);

            // The queue size is read after the write; the upload below is scheduled only if
            // persisting did not throw.
            Log.i("KarmaTime", "[SliceQueue] ✓ Enqueued slice: " + slice.sliceId + " (" + slice.sliceType + ", " + slice.getDurationSeconds() + " sec)");
            Log.d("KarmaTime", "[SliceQueue]   Queue size: " + queueSize + " slices pending");

            // ── Schedule upload via UploadCoordinator ────────────────────
            UploadCoordinator.scheduleImmediateUpload(context);

        } catch (Exception e) {
            Log.e("KarmaTime", "[SliceQueue] ❌ Failed to enqueue slice: " + e.getMessage());
        }
    }

    /**
     * Retrieve all pending slices for upload.
     *
     * @return List of pending slices, or null if retrieval failed
     */
    public static List<KarmaTimeSlice> getAllPendingSlices(Context context) {
        // Stays null if storage throws, so callers must handle a null list as well as an empty
        // one.
        List<KarmaTimeSlice> result = null;

        try {
            // ── Retrieve from storage ────────────────────────────────────
            result = KarmaTimeStorage.getPendingSlices(context);

            // If storage returns null, size() throws here and the catch returns null.
            Log.d("KarmaTime", "[SliceQueue] Retrieved " + result.size() + " pending slices");

            return result;
        } catch (Exception e) {
            Log.e("KarmaTime", "[SliceQueue] ❌ Failed to get pending slices: " + e.getMessage());
            return result;
        }
    }

    /**
     * Get count of pending slices in queue.
     *
     * @return Number of slices waiting to be uploaded
     */
    public static int getSliceCount(Context context) {
        // A failure returns 0, which callers cannot tell apart from an empty queue.
        try {
            return KarmaTimeStorage.getQueueSize(context);
        } catch (Exception e) {
            Log.e("KarmaTime", "[SliceQueue] ❌ Failed to get slice count: " + e.getMessage());
            return 0;
        }
    }

    /**
     * Mark a slice as successfully uploaded and remove from queue.
     *
     * @param sliceId Unique slice identifier
     */
    public static void markSliceUploaded(String sliceId, Context context) {
        // Exceptions are logged and swallowed; the slice may still be pending if storage failed.
        try {
            // ── Remove from pending slices ───────────────────────────────
            KarmaTimeStorage.markSliceUploaded(sliceId, context);

            // ── Log success ──────────────────────────────────────────────
            int queueSize = KarmaTimeStorage.getQueueSize(context);

            Log.i("KarmaTime", "[SliceQueue] ✓ Marked slice as uploaded: " + sliceId);
            Log.d("KarmaTime", "[SliceQueue]   Remaining queue size: " + queueSize);

        } catch (Exception e) {
            Log.e("KarmaTime", "[SliceQueue] ❌ Failed to mark slice as uploaded: " + e.getMessage());
        }
    }

    /**
     * Remove a slice from the queue.
     *
     * Alternative to markSliceUploaded() for slices that are permanently discarded.
     *
     * @param sliceId Unique slice identifier
     */
    public static void removeSlice(String sliceId, Context context) {
        // Removal uses the same storage call as markSliceUploaded; only the log wording differs.
        try {
            // ── Delete from pending slices ───────────────────────────────
            KarmaTimeStorage.markSliceUploaded(sliceId, context);

            // ── Log removal ──────────────────────────────────────────────
            int queueSize = KarmaTimeStorage.getQueueSize(context);

            Log.i("KarmaTime", "[SliceQueue] ✓ Removed slice from queue: " + sliceId);
            Log.d("KarmaTime", "[SliceQueue]   Remaining queue size: " + queueSize);

        } catch (Exception e) {
            Log.e("KarmaTime", "[SliceQueue] ❌ Failed to remove slice: " + e.getMessage());
        }
    }

    /**
     * Increment the upload attempt counter for a slice.
     *
     * A new instance with updated uploadAttempts is created and re-enqueued.
     * The old entry is removed via KarmaTimeStorage.markSliceUploaded (by sliceId).
     *
     * @param slice Slice to update
     * @return Updated slice instance, or null if slice is null
     */
    public static KarmaTimeSlice incrementAttemptCounter(KarmaTimeSlice slice, Context context) {
        // A null slice is passed through without touching storage.
        if (slice == null) return null;

        // Starts as the original so a failure before the copy is built returns the slice
        // unchanged; a failure in storage returns the copy, which may not match what is stored.
        KarmaTimeSlice updated = slice;
        try {
            // ── Create new instance with incremented attempts ────────────
            updated = new KarmaTimeSlice(
                    slice.offerId,
                    slice.offerTitle,
                    slice.offerSource,
                    slice.appStoreId,
                    slice.karmaTimeSessionId,
                    slice.sliceId,
                    slice.sliceType,
                    slice.startKarmaTimeEpoch,
                    slice.endKarmaTimeEpoch,
                    slice.createdTimestamp,
                    slice.uploadAttempts + 1
            );

            // ── Remove old entry and enqueue updated copy ────────────────
            KarmaTimeStorage.markSliceUploaded(slice.sliceId, context);
            // Removal must come before this enqueue, because both entries share the sliceId and
            // removing afterwards would drop the new copy.
            KarmaTimeStorage.enqueueSlice(updated, context);

            Log.d("KarmaTime", "[SliceQueue] Incremented upload attempts for " + slice.sliceId + ": " + updated.uploadAttempts);

            return updated;

        } catch (Exception e) {
            Log.e("KarmaTime", "[SliceQueue] ❌ Failed to increment attempt counter: " + e.getMessage());
            return updated;
        }
    }

    /**
     * Clear all slices from the queue.
     */
    public static void clearAllSlices(Context context) {
        // Pending slices are discarded without upload.
        try {
            KarmaTimeStorage.clearPendingSlices(context);

            Log.i("KarmaTime", "[SliceQueue] ✓ All pending slices cleared");

        } catch (Exception e) {
            Log.e("KarmaTime", "[SliceQueue] ❌ Failed to clear slices: " + e.getMessage());
        }
    }
}

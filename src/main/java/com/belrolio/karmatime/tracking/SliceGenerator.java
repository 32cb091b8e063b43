package com.belrolio.karmatime.tracking;

import android.content.Context;
import android.util.Log;

import com.belrolio.karmatime.models.KarmaTimeConfig;
import com.belrolio.karmatime.models.KarmaTimeSlice;
import com.belrolio.karmatime.models.SliceType;
import com.belrolio.karmatime.storage.KarmaTimeStorage;
import com.belrolio.util.CrashLogUtil;

import java.util.AbstractMap;

/**
 * SliceGenerator: Creates KarmaTimeSlice objects from tracked sessions.
 *
 * SLICE TYPES:
 * - PERIODIC: Regular interval slices during tracking
 * - RECOVERY: Created when returning to app after extended absence
 * - TERMINAL: Final slice when tracking ends
 *
 * VALIDATION:
 * - Discards slices shorter than KarmaTimeConfig.getMinSliceDuration()
 * - Clamps slices longer than KarmaTimeConfig.getMaxSliceDuration()
 * - Ensures all required metadata fields are present
 */
public class SliceGenerator {

    /**
     * Create a new slice with the specified parameters.
     *
     * This is the core slice creation method used by all three slice types.
     *
     * @param appStoreId App store ID for metadata lookup
     * @param sessionId Session identifier (applies to all slices in session)
     * @param sliceIndex Index of the slice within the session
     * @param startKarmaTimeEpoch Start of KarmaTime period (epoch milliseconds)
     * @param endKarmaTimeEpoch End of KarmaTime period (epoch milliseconds)
     * @param sliceType PERIODIC, RECOVERY, or TERMINAL
     * @param context Application context
     * @return KarmaTimeSlice or null if validation fails
     */
    public static KarmaTimeSlice createSlice(
            String appStoreId,
            String sessionId,
            int sliceIndex,
            long startKarmaTimeEpoch,
            long endKarmaTimeEpoch,
            SliceType sliceType,
            Context context
    ) {
        // slice stays null until the object is built, so the catch below returns null for any
        // failure before construction.
        KarmaTimeSlice slice = null;
        try {
            // ── Get app metadata ─────────────────────────────────────────
            AbstractMap metadata = KarmaTimeStorage.getTrackedAppMetadata(appStoreId, context);
            // No metadata means no slice; the fresh RuntimeException only supplies a stack trace
            // for the crash log.
            if (metadata == null) {
                Log.e("KarmaTime", "[SliceGen] ❌ Cannot create slice: No metadata for " + appStoreId);
                CrashLogUtil.logAppend(
                    "SliceGenerator: No metadata for appStoreId=" + appStoreId,
                    new RuntimeException()
                );
                return null;
            }

            // These casts throw ClassCastException on a non-String value, which the catch turns
            // into a null return.
            String offerId = (String) metadata.get("offerId");
            String offerTitle = (String) metadata.get("offerTitle");
            String offerSource = (String) metadata.get("offerSource");

            // All three offer fields are required; any one missing drops the slice.
            if (offerId == null || offerTitle == null || offerSource == null) {
                Log.e("KarmaTime", "[SliceGen] ❌ Cannot create slice: Incomplete metadata for " + appStoreId);
                CrashLogUtil.logAppend(
                    "SliceGenerator: Incomplete metadata for appStoreId=" + appStoreId,
                    new RuntimeException()
                );
                return null;
            }

            // ── Validate time range ──────────────────────────────────────
            long durationMillis = endKarmaTimeEpoch - startKarmaTimeEpoch;
            // Integer division truncates, e.g. 59,999 ms gives 59 sec, so all duration checks work
            // in whole seconds.
            int durationSeconds = (int) (durationMillis / 1000);
            // Equal start and end are rejected too, so a zero or negative duration never reaches
            // the minimum check.
            if (startKarmaTimeEpoch >= endKarmaTimeEpoch) {
                Log.e("KarmaTime", "[SliceGen] ❌ Invalid time range: start=" + startKarmaTimeEpoch + " >= end=" + endKarmaTimeEpoch);
                CrashLogUtil.logAppend("SliceGenerator: Invalid time range for " + sliceType, new RuntimeException());
                return null;
            }
            // ── Reject slices shorter than minimum duration ──────────────
            int minSliceDuration = KarmaTimeConfig.getMinSliceDuration(context);
            // Short slices are expected, so they are only debug-logged and not crash-logged; e.g.
            // minimum 60 with 59,999 ms gives 59 and is dropped.
            if (durationSeconds < minSliceDuration) {
                Log.d("KarmaTime", "[SliceGen] ⚠️ Discarding " + sliceType + " slice < " + minSliceDuration + " sec (duration: " + durationSeconds + " sec, app: " + appStoreId + ")");
                return null; // Drop short slice
            }
            int maxSliceDuration = KarmaTimeConfig.getMaxSliceDuration(context);
            // Long slices are kept but cut to the maximum, e.g. start 1,000,000 ms and maximum 300
            // sec gives end 1,300,000 ms.
            if (durationSeconds > maxSliceDuration) {
                Log.w("KarmaTime", "[SliceGen] ⚠️ Clamping " + sliceType + " slice from " + durationSeconds + " sec to " + maxSliceDuration + " sec (app: " + appStoreId + ")");
                // Clamp end time to max duration
                long clampedEndMillis = startKarmaTimeEpoch + (maxSliceDuration * 1000L);
                // Replace endKarmaTimeEpoch for slice creation
                endKarmaTimeEpoch = clampedEndMillis;
                // The crash log reports the original length from durationMillis before
                // durationSeconds is overwritten below.
                CrashLogUtil.log(new RuntimeException("SliceGenerator: Clamped " + sliceType + " slice from " + (durationMillis / 1000) + " sec to " + maxSliceDuration + " sec for offerId=" + offerId));
                // Updated so the success log reports the stored, clamped duration.
                durationSeconds = maxSliceDuration;
            }

            // ── Generate unique slice ID ─────────────────────────────────
            // Format: sessionId_slice###
            String sliceId = sessionId + "_slice" + String.format("%03d", sliceIndex);

            // ── Build slice object ───────────────────────────────────────
            slice = new KarmaTimeSlice(
                    offerId,
                    offerTitle,
                    offerSource,
                    appStoreId,
                    sessionId,
                    sliceId,
                    sliceType,
                    startKarmaTimeEpoch / 1000,
                    endKarmaTimeEpoch / 1000,
                    System.currentTimeMillis(),
                    0
            );

            // The slice holds start and end as epoch seconds (millis / 1000), the creation time in
            // millis, zero upload attempts, and an id like "abc_slice007" for index 7; indexes
            // over 999 keep all their digits.
            Log.i("KarmaTime", "[SliceGen] ✓ Created " + sliceType + " slice: " + sliceId + " (duration: " + durationSeconds + " sec, app: " + appStoreId + ")");
            return slice;

        } catch (Exception e) {
            Log.e("KarmaTime", "[SliceGen] ❌ Failed to create slice: " + e.getMessage());
            CrashLogUtil.logAppend("SliceGenerator.createSlice failed", e);
            return slice;
        }
    }

    /**
     * Create a PERIODIC slice (regular interval during tracking).
     */
    public static KarmaTimeSlice createPeriodicSlice(
            String appStoreId,
            String sessionId,
            int sliceIndex,
            long startKarmaTimeEpoch,
            long endKarmaTimeEpoch,
            Context context
    ) {
        // Same rules as createSlice: a null return means the slice was dropped or could not be
        // built, so callers must check it.
        return createSlice(
            appStoreId,
            sessionId,
            sliceIndex,
            startKarmaTimeEpoch,
            endKarmaTimeEpoch,
            SliceType.PERIODIC,
            context
        );
    }

    /**
     * Create a RECOVERY slice (returning to app after extended absence).
     */
    public static KarmaTimeSlice createRecoverySlice(
            String appStoreId,
            String sessionId,
            int sliceIndex,
            long startKarmaTimeEpoch,
            long endKarmaTimeEpoch,
            Context context
    ) {
        return createSlice(
            appStoreId,
            sessionId,
            sliceIndex,
            startKarmaTimeEpoch,
            endKarmaTimeEpoch,
            SliceType.RECOVERY,
            context
        );
    }

    /**
     * Create a TERMINAL slice (final slice when tracking ends).
     */
    public static KarmaTimeSlice createTerminalSlice(
            String appStoreId,
            String sessionId,
            int sliceIndex,
            long startKarmaTimeEpoch,
            long endKarmaTimeEpoch,
            Context context
    ) {
        return createSlice(
            appStoreId,
            sessionId,
            sliceIndex,
            startKarmaTimeEpoch,
            endKarmaTimeEpoch,
            SliceType.TERMINAL,
            context
        );
    }

    /**
     * Validate that a slice has all required fields populated.
     *
     * @param slice Slice to validate
     * @return true if valid, false otherwise
     */
    public static boolean validateSlice(KarmaTimeSlice slice) {
        // A null slice counts as invalid instead of raising an error.
        if (slice == null) {
            return false;
        }

        try {
            // Any exception from isValid is logged and treated as invalid.
            return slice.isValid();
        } catch (Exception e) {
            Log.e("KarmaTime", "[SliceGen] ❌ Slice validation failed: " + e.getMessage());
            return false;
        }
    }
}

package com.belrolio.karmatime.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.belrolio.karmatime.models.KarmaTimeConfig;
import com.belrolio.karmatime.models.KarmaTimeSlice;
import com.belrolio.localcache.LibSharedPrefJson;
import com.belrolio.localcache.LibSharedPrefUtil;
import com.belrolio.model.UserLibInfo;
import com.belrolio.util.CrashLogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Storage management for KarmaTime SDK using SharedPreferences.
 * 
 * This class manages all local storage for the KarmaTime SDK including:
 * - Tracked apps (app store IDs to track)
 * - Pending slices (queued for batch upload)
 * - Last polling timestamp
 */
public class KarmaTimeStorage {
    private static final String KEY_TRACKED_APPS = "karmatime_tracked_apps";
    private static final String KEY_LAST_POLLING_TIMESTAMP = "karmatime_last_polling_timestamp";
    private static final String KEY_PENDING_SLICES = "karmatime_pending_slices";

    /**
     * Map-returning tracked apps helper.
     * Returns map: appStoreId -> JSONObject(metadata)
     * metadata keys: offerId, offerTitle, offerSource
     */
    public static java.util.Map getTrackedAppsMap(Context context) {
        java.util.Map map = new java.util.HashMap();
        try {
            SharedPreferences settings = LibSharedPrefUtil.getSharedPrefSettings(context);
            // A missing key yields an empty map.
            String json = settings.getString(KEY_TRACKED_APPS, null);
            if (json != null) {
                JSONParser parser = new JSONParser();
                // A non-object top level or a non-object metadata value throws. The catch then
                // returns the entries copied so far, possibly none; the result is never null.
                JSONObject appsObj = (JSONObject) parser.parse(json);
                for (Object keyObj : appsObj.keySet()) {
                    String appStoreId = (String) keyObj;
                    JSONObject metadata = (JSONObject) appsObj.get(appStoreId);
                    map.put(appStoreId, metadata);
                }
            }
        } catch (Exception e) {
            CrashLogUtil.logAppend("KarmaTimeStorage.getTrackedAppsMap failed", e);
        }
        return map;
    }
    
    /**
     * Add an app to the tracked applications list with associated offer metadata.
     * 
     * @param appStoreId The app store ID to track
     * @param offerId The offer ID from the backend
     * @param offerTitle The offer title (optional, can be null)
     * @param offerSource The offer source (optional, can be null)
     * @param context Android context
     */
    public static void addTrackedApp(String appStoreId, String offerId, String offerTitle, String offerSource, Context context) {
        try {
            // Load current map
            java.util.Map trackedApps = getTrackedAppsMap(context);
            
            // Create metadata JSONObject
            JSONObject metadata = new JSONObject();
            metadata.put("offerId", offerId);
            metadata.put("offerTitle", offerTitle);
            metadata.put("offerSource", offerSource);
            
            // Update or add to map
            boolean existed = trackedApps.containsKey(appStoreId);
            // Re-adding an id replaces its whole metadata. A null title or source is stored as
            // JSON null.
            trackedApps.put(appStoreId, metadata);
            
            // Save updated map
            saveTrackedAppsMap(trackedApps, context);
            
            if (existed) {
                Log.i("KarmaTime", "[Storage] ✓ Updated tracked app: " + appStoreId + " offerId=" + offerId);
            } else {
                Log.i("KarmaTime", "[Storage] ✓ Added to tracked list: " + appStoreId + " offerId=" + offerId);
            }
            Log.d("KarmaTime", "[Storage] Total tracked apps: " + trackedApps.size());
        } catch (Exception e) {
            Log.e("KarmaTime", "[Storage] Failed to add tracked app: " + appStoreId + " - " + e.getMessage());
            CrashLogUtil.logAppend("KarmaTimeStorage.addTrackedApp failed for appStoreId=" + appStoreId, e);
        }
    }
    
    /**
     * Remove an app from the tracked applications list.
     * 
     * @param appStoreId The app store ID to stop tracking
     * @param context Android context
     */
    public static void removeTrackedApp(String appStoreId, Context context) {
        try {
            java.util.Map trackedApps = getTrackedAppsMap(context);
            // Writes only when the id was present, so removing an unknown id leaves storage
            // untouched.
            if (trackedApps.remove(appStoreId) != null) {
                saveTrackedAppsMap(trackedApps, context);
                Log.i("KarmaTime", "[Storage] ✓ Removed from tracked list: " + appStoreId);
                Log.d("KarmaTime", "[Storage] Remaining tracked apps: " + trackedApps.size());
            } else {
                Log.d("KarmaTime", "[Storage] App not in tracked list: " + appStoreId + " (no change)");
            }
        } catch (Exception e) {
            Log.e("KarmaTime", "[Storage] Failed to remove tracked app: " + appStoreId + " - " + e.getMessage());
            CrashLogUtil.logAppend("KarmaTimeStorage.removeTrackedApp failed for appStoreId=" + appStoreId, e);
        }
    }
    
    /**
     * Get the list of tracked app store IDs.
     * 
     * @param context Android context
     * @return List of app store IDs currently being tracked
     */
    public static List<String> getTrackedApps(Context context) {
        List<String> trackedApps = new ArrayList<>();
        try {
            java.util.Map appsMap = getTrackedAppsMap(context);
            // HashMap keys, so the order is unspecified and can differ between calls.
            trackedApps.addAll(appsMap.keySet());
        } catch (Exception e) {
            CrashLogUtil.logAppend("KarmaTimeStorage.getTrackedApps failed", e);
        }
        return trackedApps;
    }
    
    /**
     * Get metadata for a tracked app.
     * 
     * @param appStoreId The app store ID to look up
     * @param context Android context
     * @return JSONObject with metadata (offerId, offerTitle, offerSource), or null if not found
     */
    public static JSONObject getTrackedAppMetadata(String appStoreId, Context context) {
        try {
            java.util.Map map = getTrackedAppsMap(context);
            // Each call parses afresh, so changes to the returned object are not stored unless
            // passed back through saveTrackedAppsMap.
            return (JSONObject) map.get(appStoreId);
        } catch (Exception e) {
            CrashLogUtil.logAppend("KarmaTimeStorage.getTrackedAppMetadata failed for appStoreId=" + appStoreId, e);
            return null;
        }
    }
    
    /**
     * Save the last polling timestamp.
     * 
     * @param timestamp Unix timestamp to store
     * @param context Android context
     */
    public static void saveLastPollingTimestamp(long timestamp, Context context) {
        try {
            SharedPreferences settings = LibSharedPrefUtil.getSharedPrefSettings(context);
            SharedPreferences.Editor editor = settings.edit();
            editor.putLong(KEY_LAST_POLLING_TIMESTAMP, timestamp);
            // commit() writes synchronously and blocks until the value is on disk.
            editor.commit();
        } catch (Exception e) {
            CrashLogUtil.logAppend("KarmaTimeStorage.saveLastPollingTimestamp failed", e);
        }
    }
    
    /**
     * Get the last polling timestamp.
     * 
     * @param context Android context
     * @return Unix timestamp of last polling, or 0 if not set
     */
    public static long getLastPollingTimestamp(Context context) {
        try {
            SharedPreferences settings = LibSharedPrefUtil.getSharedPrefSettings(context);
            // 0 also comes back when the read fails, so callers cannot tell "unset" from "error".
            return settings.getLong(KEY_LAST_POLLING_TIMESTAMP, 0L);
        } catch (Exception e) {
            CrashLogUtil.logAppend("KarmaTimeStorage.getLastPollingTimestamp failed", e);
            return 0L;
        }
    }
    
    /**
     * Enqueue a completed slice for batch upload.
     * Enforces the configured maximum queue size.
     * Drops oldest slices when limit exceeded.
     * 
     * @param slice The slice to enqueue
     * @param context Android context
     */
    public static void enqueueSlice(KarmaTimeSlice slice, Context context) {
        try {
            List<KarmaTimeSlice> slices = getPendingSlices(context);
            slices.add(slice);
            
            // Alert if queue size reaches warning threshold
            int currentQueueSize = slices.size();
            int warningThreshold = KarmaTimeConfig.getQueueWarningThreshold(context);
            if (currentQueueSize >= warningThreshold) {
                String warningMsg = "KarmaTime slice queue size warning: " + currentQueueSize + 
                                   " slices pending (threshold: " + warningThreshold + ")";
                // Reported through CrashLogUtil as an exception so it reaches crash alerting;
                // nothing is thrown here.
                CrashLogUtil.log(new RuntimeException(warningMsg));
                CrashLogUtil.setCustomKey("karmatime_queue_size", String.valueOf(currentQueueSize));
            }

            // Enforce queue size limit (drop oldest slices)
            int maxQueueSize = KarmaTimeConfig.getMaxQueueSize(context);
            // Trimming runs after the warning check, so the warning sees up to maxQueueSize + 1.
            // E.g. max 100 with 100 pending reports 101, then drops one. A max of 0 empties the
            // queue. A negative max makes remove(0) throw on the empty list, and the catch then
            // skips the save.
            while (slices.size() > maxQueueSize) {
                // Index 0 is the earliest startKarmaTimeEpoch among the loaded slices. The new
                // slice was appended last, so it is dropped only after all loaded ones, even if it
                // starts earlier.
                KarmaTimeSlice dropped = slices.remove(0); // Remove oldest
                // Set custom keys for debugging dropped slices
                CrashLogUtil.setCustomKey("karmatime_dropped_offer_id", dropped.offerId);
                CrashLogUtil.setCustomKey("karmatime_dropped_app_store_id", dropped.appStoreId);
                CrashLogUtil.setCustomKey("karmatime_dropped_slice_id", dropped.sliceId);
                CrashLogUtil.setCustomKey("karmatime_dropped_slice_type", dropped.sliceType.getServerValue());
                CrashLogUtil.setCustomKey("karmatime_queue_size", String.valueOf(slices.size()));
                String userId = getUserId(context);
                if (userId != null) {
                    CrashLogUtil.setCustomKey("karmatime_user_id", userId);
                }
                
                // Log as exception for alerting
                String dropMsg = "KarmaTime queue overflow: dropped slice offerId=" + dropped.offerId +
                               " appStoreId=" + dropped.appStoreId + " sliceId=" + dropped.sliceId +
                               " userId=" + userId + " queueSize=" + slices.size();
                CrashLogUtil.log(new RuntimeException(dropMsg));
            }
            
            savePendingSlices(slices, context);
        } catch (Exception e) {
            CrashLogUtil.logAppend("KarmaTimeStorage.enqueueSlice failed", e);
        }
    }
    
    /**
     * Get userId from SharedPreferences (for crash reporting context).
     */
    public static String getUserId(Context context) {
        try {
            UserLibInfo userInfo = LibSharedPrefJson.getUserInfo(context);
            if (userInfo != null) {
                // Null comes back whenever user info is missing or reading it fails.
                return String.valueOf(userInfo.userId);
            }
        } catch (Exception e) {
            // Silently fail
        }
        return null;
    }

    /**
     * Get all pending slices.
     * 
     * @param context Android context
     * @return List of pending slices
     */
    public static List<KarmaTimeSlice> getPendingSlices(Context context) {
        // Always a new mutable list, never null, so callers may add or remove freely.
        List<KarmaTimeSlice> slices = new ArrayList<>();
        try {
            SharedPreferences settings = LibSharedPrefUtil.getSharedPrefSettings(context);
            String slicesJson = settings.getString(KEY_PENDING_SLICES, null);
            
            if (slicesJson != null) {
                JSONParser parser = new JSONParser();
                JSONArray slicesArray = (JSONArray) parser.parse(slicesJson);

                for (Object obj : slicesArray) {
                    JSONObject sliceJson = (JSONObject) obj;
                    KarmaTimeSlice slice = KarmaTimeSlice.fromJson(sliceJson);
                    // Entries that fromJson rejects are skipped, so the next save of this list
                    // removes them from storage for good.
                    if (slice != null) {
                        slices.add(slice);
                    }
                }

                // Sort slices chronologically by startKarmaTimeEpoch
                Collections.sort(slices, new Comparator<KarmaTimeSlice>() {
                    @Override
                    public int compare(KarmaTimeSlice s1, KarmaTimeSlice s2) {
                        return Long.compare(s1.startKarmaTimeEpoch, s2.startKarmaTimeEpoch);
                    }
                });
            }
        } catch (Exception e) {
            // On a parse or cast failure, the slices read so far are returned unsorted, possibly
            // none.
            CrashLogUtil.logAppend("KarmaTimeStorage.getPendingSlices failed", e);
        }
        
        return slices;
    }
    
    /**
     * Clear ALL pending slices.
     * For per-app clear, use clearPendingSlicesForApp() instead.
     * 
     * @param context Android context
     */
    public static void clearPendingSlices(Context context) {
        try {
            SharedPreferences settings = LibSharedPrefUtil.getSharedPrefSettings(context);
            SharedPreferences.Editor editor = settings.edit();
            editor.remove(KEY_PENDING_SLICES);
            editor.commit();
        } catch (Exception e) {
            CrashLogUtil.logAppend("KarmaTimeStorage.clearPendingSlices failed", e);
        }
    }

    /**
     * Clear tracked apps list.
     * Clears all tracked apps from storage.
     */
    public static void clearTrackedApps(Context context) {
        try {
            SharedPreferences settings = LibSharedPrefUtil.getSharedPrefSettings(context);
            SharedPreferences.Editor editor = settings.edit();
            editor.remove(KEY_TRACKED_APPS);
            editor.commit();
        } catch (Exception e) {
            CrashLogUtil.logAppend("KarmaTimeStorage.clearTrackedApps failed", e);
        }
    }

    /**
     * Clear pending slices for a specific app only.
     * Removes all slices matching the appStoreId from the queue.
     */
    public static void clearPendingSlicesForApp(String appStoreId, Context context) {
        try {
            if (appStoreId == null) return;
            
            List<KarmaTimeSlice> slices = getPendingSlices(context);
            // getPendingSlices never returns null; an empty queue means there is nothing to write.
            if (slices == null || slices.isEmpty()) return;
            
            // Remove all slices matching the appStoreId (iterate backwards to safely remove)
            boolean removed = false;
            // Walking backwards keeps the unvisited indexes valid after each remove.
            for (int i = slices.size() - 1; i >= 0; i--) {
                KarmaTimeSlice slice = slices.get(i);
                if (slice != null && appStoreId.equals(slice.appStoreId)) {
                    slices.remove(i);
                    removed = true;
                }
            }
            
            // Only save if we actually removed something
            if (removed) {
                savePendingSlices(slices, context);
            }
        } catch (Exception e) {
            CrashLogUtil.logAppend("KarmaTimeStorage.clearPendingSlicesForApp failed for appStoreId=" + appStoreId, e);
        }
    }
    
    /**
     * Mark a slice as successfully uploaded and remove it from pending queue.
     * 
     * @param sliceId The slice ID that was uploaded
     * @param context Android context
     */
    public static void markSliceUploaded(String sliceId, Context context) {
        try {
            List<KarmaTimeSlice> slices = getPendingSlices(context);
            
            for (int i = 0; i < slices.size(); i++) {
                // Only the first slice with this id is removed. A null sliceId argument matches
                // nothing, and a stored slice with a null sliceId throws, which the catch logs.
                if (slices.get(i).sliceId.equals(sliceId)) {
                    slices.remove(i);
                    // Saves the reloaded, sorted list, so the stored order becomes chronological.
                    savePendingSlices(slices, context);
                    break;
                }
            }
        } catch (Exception e) {
            CrashLogUtil.logAppend("KarmaTimeStorage.markSliceUploaded failed for sliceId=" + sliceId, e);
        }
    }
    
    /**
     * Get the current slice queue size.
     * 
     * @param context Android context
     * @return The number of pending slices in the queue
     */
    public static int getQueueSize(Context context) {
        try {
            // Parses the whole stored queue on each call.
            return getPendingSlices(context).size();
        } catch (Exception e) {
            CrashLogUtil.logAppend("KarmaTimeStorage.getQueueSize failed", e);
            return 0;
        }
    }
    
    /**
     * Save the map of tracked apps.
     * Stores as JSON object: {"appStoreId": {metadata}, ...}
     */
    public static void saveTrackedAppsMap(java.util.Map trackedApps, Context context) {
        try {
            JSONObject appsObj = new JSONObject();
            // Values must be types json-simple can serialize, such as the JSONObject metadata
            // built in addTrackedApp.
            appsObj.putAll(trackedApps);
            SharedPreferences settings = LibSharedPrefUtil.getSharedPrefSettings(context);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(KEY_TRACKED_APPS, appsObj.toJSONString());
            editor.commit();
        } catch (Exception e) {
            CrashLogUtil.logAppend("KarmaTimeStorage.saveTrackedAppsMap failed", e);
        }
    }
    
    /**
     * Save the list of pending slices.
     */
    public static void savePendingSlices(List<KarmaTimeSlice> slices, Context context) {
        try {
            JSONArray slicesArray = new JSONArray();
            
            for (KarmaTimeSlice slice : slices) {
                // A null element throws here, and the catch then leaves the stored queue
                // unchanged.
                slicesArray.add(slice.toJson());
            }
            
            SharedPreferences settings = LibSharedPrefUtil.getSharedPrefSettings(context);
            SharedPreferences.Editor editor = settings.edit();
            // The whole array replaces the stored value. An empty list is stored as "[]" rather
            // than removing the key.
            editor.putString(KEY_PENDING_SLICES, slicesArray.toJSONString());
            editor.commit();
        } catch (Exception e) {
            CrashLogUtil.logAppend("KarmaTimeStorage.savePendingSlices failed", e);
        }
    }
}

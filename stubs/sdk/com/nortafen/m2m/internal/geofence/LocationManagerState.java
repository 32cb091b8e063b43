// Stand-in for the in-store scan SDK's location state, kept in memory for the process. Setters
// return this so they chain; commit() has nothing left to write.
package com.nortafen.m2m.internal.geofence;

import android.content.Context;

import com.nortafen.m2m.internal.data.StoreLocation;
import com.nortafen.m2m.internal.data.UserLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class LocationManagerState {
    public static final LocationManagerState instance = new LocationManagerState();

    public final ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
    public UserLocation lastUserLocation;
    public UserLocation lastSuccessfulLocationsRequestedAt;
    public long lastSuccessfulLocationsRequestTime;
    public int locationUpdatesFailingToTriggerFetch;
    public int locationRefreshRetryCount;
    public StoreLocation lastBoundaryRegion;
    public List<StoreLocation> lastNetworkRequestedBatch = new ArrayList<>();

    public static LocationManagerState singleton(Context context) {
        return instance;
    }

    public ReentrantReadWriteLock getReadWriteLock() { return readWriteLock; }
    public UserLocation getLastUserLocation() { return lastUserLocation; }
    public UserLocation getLastSuccessfulLocationsRequestedAt() { return lastSuccessfulLocationsRequestedAt; }
    public long getLastSuccessfulLocationsRequestTime() { return lastSuccessfulLocationsRequestTime; }
    public int getLocationUpdatesFailingToTriggerFetch() { return locationUpdatesFailingToTriggerFetch; }
    public StoreLocation getLastBoundaryRegion() { return lastBoundaryRegion; }
    public List<StoreLocation> getLastNetworkRequestedBatch() { return lastNetworkRequestedBatch; }

    /**
     * The speed of the last user location, or null when it has none.
     */
    public Double getLastUserSpeed() {
        return lastUserLocation != null && lastUserLocation.getLocation().hasSpeed()
                ? (double) lastUserLocation.getLocation().getSpeed() : null;
    }

    public LocationManagerState setLastUserLocation(UserLocation location) {
        lastUserLocation = location;
        return this;
    }

    public LocationManagerState setLastSuccessfulLocationsRequestedAt(UserLocation location) {
        lastSuccessfulLocationsRequestedAt = location;
        return this;
    }

    public LocationManagerState setLastSuccessfulLocationsRequestTime(long time) {
        lastSuccessfulLocationsRequestTime = time;
        return this;
    }

    public LocationManagerState setLocationUpdatesFailingToTriggerFetch(int count) {
        locationUpdatesFailingToTriggerFetch = count;
        return this;
    }

    public LocationManagerState setLocationRefreshRetryCount(int count) {
        locationRefreshRetryCount = count;
        return this;
    }

    public LocationManagerState setLastBoundaryRegion(StoreLocation region) {
        lastBoundaryRegion = region;
        return this;
    }

    public LocationManagerState setLastNetworkRequestedBatch(ArrayList<StoreLocation> batch) {
        lastNetworkRequestedBatch = batch;
        return this;
    }

    public void commit() {
    }
}

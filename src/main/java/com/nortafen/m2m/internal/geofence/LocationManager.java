/*
 * Tracks the device's location and keeps a set of geofences registered around nearby stores. The
 * static start, stop and restart methods send broadcasts to the nested receiver, which gets the
 * singleton and passes the intent to handleIntent2; that method selects an alarm-based or
 * fused-API registration handler and registers or unregisters location updates. When a location
 * arrives, evaluateLocationRefreshRequirement decides from distance, elapsed time, speed and any
 * fetch in flight whether to refresh. initiateLocationsFetch2 then obtains an accurate enough fix,
 * runs GetLocationsNetTask, stores the returned batch and hands it to updateGeofences2. That
 * method builds store geofences plus an exit boundary and adds them through the GeofencingClient.
 * Shared state is the singleton instance, LocationManagerState, the accumulated geofences list,
 * the fetchRunning flag and the static fused-API callback.
 */
package com.nortafen.m2m.internal.geofence;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Looper;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.nortafen.m2m.M2MBeaconMonitor;
import com.nortafen.m2m.internal.M2MServiceUtil;
import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.analytics.AnalyticsManager;
import com.nortafen.m2m.internal.data.GeofenceConfig;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.data.StoreLocation;
import com.nortafen.m2m.internal.data.UserLocation;
import com.nortafen.m2m.internal.di.ComponentManager;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.log.LogI;
import com.nortafen.m2m.internal.network.GetLocationsNetTask;
import com.nortafen.m2m.internal.util.ExecutorUtil;
import com.nortafen.m2m.internal.util.FailedLocLogger;
import com.nortafen.m2m.internal.util.LocationLogger;
import com.nortafen.m2m.internal.util.LocationUtil;
import com.nortafen.m2m.internal.util.UiUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * One process-wide instance, created and re-bound through singleton(); most fields are public and
 * are overwritten on every singleton() call, so references held elsewhere see the latest handler,
 * state and context.
 */
public class LocationManager {
	public static final String LOG_TAG = "inmarket." + LocationManager.class.getSimpleName();
	/**
	 * Built from the canonical class name so the action strings belong to this class;
	 * handleIntent2 accepts only these three actions and logs anything else as a bad intent.
	 */
	public static final String LOCATION_REQUEST_ACTION = LocationManager.class.getCanonicalName() + ".LOCATION_REQUEST_ACTION";
	public static final String LOCATION_STOP_SERVICE = LocationManager.class.getCanonicalName() + ".LOCATION_STOP_SERVICE";
	public static final String LOCATION_RESTART_SERVICE = LocationManager.class.getCanonicalName() + ".LOCATION_RESTART_SERVICE";
	@Inject
    AnalyticsManager analyticsManager;
	// Asks for a location update when necessary.
	public static LocationManager instance;
	/**
	 * Set by startService just before it sends the start broadcast, and cleared in this class only
	 * by stopService, so a second startService in the same process returns early until a stop has
	 * happened.
	 */
	public static boolean serviceStarting = false;
	/**
	 * Reassigned from LocationManagerState.singleton on each singleton() call; its read/write lock
	 * guards the reads in evaluateLocationRefreshRequirement and getClosestTo2.
	 */
	public LocationManagerState state;
	public ArrayList pendingGeofences = new ArrayList<>();
	/**
	 * Either an alarm-based or a fused-API handler, depending on
	 * GeofenceConfig.alarmsOverLocationUpdate; updateRegistrationHandler swaps it when the config
	 * changes.
	 */
	public LocationUpdateRegistrationHandler registrationHandler;
	/**
	 * A new handler bound to this instance is created on every singleton() call, so
	 * fireLocationChange uses the most recent one.
	 */
	public LocationUpdatedHandler locationUpdatedHandler;
	public LocationLogger locationLogger;
	public Context context;
	/**
	 * True from the start of initiateLocationsFetch2 until the network task succeeds or fails,
	 * both locations turn out null, or the safety timer clears it; while it is true
	 * evaluateLocationRefreshRequirement returns false.
	 */
	public boolean fetchRunning = false;
	/**
	 * Private so instances come only from singleton(), which also performs the dependency
	 * injection that fills analyticsManager.
	 */
	private LocationManager() {
	}
	/**
	 * Will kill the location request service for this profile.
	 */
	public static void stopService(Context appContext) {
		// Fills in the shared State context only when none is set, leaving an existing context
		// untouched.
		if (State.singleton().getContext() == null) {
			State.singleton().setContext(appContext);
		}
		// Cleared before any early return so that a later startService can send its start
		// broadcast again even if nothing needed stopping.
		serviceStarting = false;
		LocationManager invokerManager = LocationManager.singleton(appContext);
		// Refreshing first makes the registration check below ask the handler type the current
		// config selects, not one left from an older config.
		invokerManager.updateRegistrationHandler();
		if (!LocationManager.singleton(appContext).registrationHandler.isRegisteredForLocationUpdates()) {
			Log.GEO.v(LOG_TAG, "stopService() - location fix service already stopped... returning");
			return;
		}
		if (!M2MBeaconMonitor.checkLocationPermission()) return;
		// The stop itself runs in the receiver, which sends LOCATION_STOP_SERVICE to
		// handleIntent2; setPackage keeps the broadcast inside this app's package.
		Intent startIntent = new Intent(appContext, LocationManagerBroadcastReceiver.class);
		startIntent.setPackage(appContext.getPackageName());
		startIntent.setAction(LocationManager.LOCATION_STOP_SERVICE);
		appContext.sendBroadcast(startIntent);
	}
	/**
	 * Starts the location request service for this process.
	 */
	public static void startService(Context appContext) {
		// A null context makes the whole call a no-op, including the opt-in check.
		if (appContext == null)
			return;
		if (State.singleton().getContext() == null) { // This is low level location interaction so if it is asked to do something, we should have a context to act on.
			State.singleton().setContext(appContext);
		}

		//check our opt in
		M2MSvcConfig config = M2MSvcConfig.instance(appContext);
		// Opting out turns a start request into a stop, which also clears serviceStarting.
		if(!config.isOptedInForGeofencing()) {
			Log.GEO.w(LOG_TAG, "startService() - isOptedInForGeofencing==false, so not actually starting service");
			LocationManager.stopService(appContext);
			return;
		}
		LocationManager.singleton(appContext).updateRegistrationHandler();
		// Checks run in this order: an already registered handler ends the call first, then
		// missing permission, then a start already sent in this process.
		if (LocationManager.singleton(appContext).registrationHandler.isRegisteredForLocationUpdates()) {
			Log.GEO.v(LOG_TAG, "startService() - location fix service already kicked off... returning");
			return;
		} else if (!M2MBeaconMonitor.checkLocationPermission()) {
			Log.GEO.w(LOG_TAG, "startService() - location permissions are not yet granted");
			return;
		}
		if (serviceStarting) {
			Log.GEO.w(LOG_TAG, "startService() - already doing this for this process");
			return;
		}
		// Set before the broadcast goes out, so a second call arriving before the receiver runs is
		// rejected by the check above.
		serviceStarting = true;
		Log.GEO.v(LOG_TAG, "startService() - kicking off the location fix service");
		Intent startIntent = new Intent(appContext, LocationManagerBroadcastReceiver.class);
		startIntent.setPackage(appContext.getPackageName());
		startIntent.setAction(LocationManager.LOCATION_REQUEST_ACTION);
		startIntent.putExtra("fromStartService", true);
		appContext.sendBroadcast(startIntent);
	}
	/**
	 * This stops, and then restarts, the location request service for the calling profile process.
	 */
	public static void restartService(Context appContext) {
		// Unlike startService, restart checks neither opt-in nor current registration; only
		// location permission can stop it.
		if (State.singleton().getContext() == null) {
			State.singleton().setContext(appContext);
		}
		if (!M2MBeaconMonitor.checkLocationPermission()) return;
		Intent startIntent = new Intent(appContext, LocationManagerBroadcastReceiver.class);
		startIntent.setPackage(appContext.getPackageName());
		startIntent.setAction(LocationManager.LOCATION_RESTART_SERVICE);
		appContext.sendBroadcast(startIntent);
	}
	/**
	 * Synchronized, so creation and injection happen once. Every call then replaces state, context
	 * (as the application context), the location-updated handler and the logger on that instance,
	 * and may swap the registration handler.
	 */
	public static synchronized LocationManager singleton(Context context) {
		if (instance == null) {
			instance = new LocationManager();
			// Injection fills analyticsManager, which initiateLocationsFetch2 needs for its
			// events.
			ComponentManager.instance.getAppComponent(context).inject(instance);
		}
		instance.state = LocationManagerState.singleton(context);	
		instance.context = context.getApplicationContext();
		instance.locationUpdatedHandler = new LocationUpdatedHandler(context, instance);
		instance.updateRegistrationHandler();
		instance.locationLogger = LocationLogger.logger(context);
		return instance;
	}
	public static void handleIntent(LocationManager locationManager, Intent intent) {
		locationManager.handleIntent2(intent);
	}
	/**
	 * Runs in the receiver's onReceive after singleton(), which has already set this.context, so
	 * reading it before the intent null check does not depend on the intent.
	 */
	public final void handleIntent2(Intent intent) {
		// Reduces whatever context is stored to the application context before it is used for
		// logging and geofence calls.
		this.context = this.context.getApplicationContext();
		String logString = " - " + intent;
		// Handle a null intent gracefully.
		if (intent == null) {
			Log.GEO.d(LOG_TAG, "handleIntent() - Received null intent" + logString);
			logDeviceEvent("Received null intent" + logString);
			return;
		} 
		// A null action or any other action falls through to the bad-intent branch below, which
		// only logs.
		if (intent.getAction() != null && (intent.getAction().equals(LOCATION_REQUEST_ACTION) || intent.getAction().equals(LOCATION_STOP_SERVICE) || intent.getAction().equals(LOCATION_RESTART_SERVICE))) {
			// this needs to be regenerated here
			LocationManager.singleton(context).updateRegistrationHandler();
			// Handle start intent by entering ambient mode.
			if (intent.getAction() != null && intent.getAction().equals(LOCATION_REQUEST_ACTION)) {
				Log.GEO.d(LOG_TAG, "handleIntent() - Interpreting as a start intent; registered for loc: " + registrationHandler.isRegisteredForLocationUpdates() + logString);
				logDeviceEvent("Interpreting as a start intent; registered for loc: " + registrationHandler.isRegisteredForLocationUpdates() + logString);
				// Registration is requested even when already registered; the two log lines record
				// whether that was the case.
				registrationHandler.registerForLocationUpdates();
			} 
			// Handle stop intent by exiting ambient mode.
			else if (intent.getAction() != null && intent.getAction().equals(LOCATION_STOP_SERVICE)) {
				Log.GEO.d(LOG_TAG, "handleIntent() - Interpreting as a stop intent; registered for loc: " + registrationHandler.isRegisteredForLocationUpdates() + logString);
				logDeviceEvent("Interpreting as a stop intent; registered for loc: " + registrationHandler.isRegisteredForLocationUpdates() + logString);
				// Stop removes all geofences before unregistering location updates; the null
				// argument means no completion callback is run.
				removeAllGeofences2(null);
				registrationHandler.unregisterForLocationUpdates();
			} 
			// Handle restart intent by restart ambient mode.
			else if (intent.getAction() != null && intent.getAction().equals(LOCATION_RESTART_SERVICE)) {
				Log.GEO.d(LOG_TAG, "handleIntent() - Interpreting as a restart intent" + logString);
				logDeviceEvent("Interpreting as a restart intent" + logString);
				// don't remove geofences
				registrationHandler.unregisterForLocationUpdates(() -> registrationHandler.registerForLocationUpdates());
			}
		} else {
			Log.GEO.d(LOG_TAG, "handleIntent() - Bad intent" + logString);
			logDeviceEvent("Bad intent" + logString);
		}
	}
	/**
	 * Builds geofences for the given batch of store locations and registers them with the geofencing client.
	 * @param newUserLocation
	 * @param batch
	 */
	public final void updateGeofences2(UserLocation newUserLocation, List<StoreLocation> batch) {
		// Uses the stored application context rather than a caller-supplied one for both the
		// client and the pending intent.
		Context metacontext = this.context;
		Log.GEO.v(LOG_TAG, "updateGeofences() -  - entering with last location at " + newUserLocation + " and " + batch.size() + " locations");
		// Build and add geofences objects to the internal list
		List<Geofence> temp = buildGeofenceList2(newUserLocation, batch);		
		// Appends instead of replacing, so buildGeofencingRequest submits every geofence gathered
		// since removeAllGeofences2 last cleared the list, not just this batch.
		this.geofences.addAll(temp);
		final GeofencingClient geofencingClient = LocationServices.getGeofencingClient(metacontext);
		// Задача для добавления новых геозон
		if (M2MBeaconMonitor.checkLocationPermission(metacontext)) {
			// Adds with the same PendingIntent that removeAllGeofences2 later looks up and
			// removes, so transitions for all of these geofences arrive at
			// GeofencingBroadcastReceiver.
			Task<Void> addTask = geofencingClient.addGeofences(buildGeofencingRequest(), getGeofencePendingIntent2(metacontext));
			addTask.addOnSuccessListener(new OnSuccessListener<Void>() {
				@Override
				public void onSuccess(Void unused) {
					// Success
					Log.GEO.d(LOG_TAG, "updateGeofences() - geofence request for "+getGeofences(LocationManager.this).size()+" geofences created");

					UiUtil.toast(getContext2(LocationManager.this), "Geofence Updated." + getGeofences(LocationManager.this).size() + " geofence created");

				}

			}).addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(Exception e) {
					// On failure the error goes to the device log; the entries already appended to
					// the list stay there.
					M2MServiceUtil.sendDeviceLogEntry(getContext2(LocationManager.this), "log", e);
					Log.GEO.e(LOG_TAG,"updateGeofences() - Failure to create GeoFences, message=" + e.getLocalizedMessage());
				}
			});

				}else{
					// Without permission nothing is sent to the client, yet the new entries
					// appended above remain in the list.
					Log.GEO.e(LOG_TAG,"updateGeofences() -  NO Fine Access location.");
		}
	}

	public final void updateRegistrationHandler() {
		// Loaded on each call, so a config change takes effect the next time this runs, which
		// singleton() and handleIntent2 trigger.
		GeofenceConfig geofenceConfig = GeofenceConfig.load(context);
		// Determine which location update registration handler to use.
		Class<? extends LocationUpdateRegistrationHandler> locationUpdateRegistrationHandlerType;
		locationUpdateRegistrationHandlerType = (geofenceConfig.alarmsOverLocationUpdate) ?
						AlarmLocationUpdateRegHandler.class : FusedApiLocationUpdateRegHandler.class;
		Log.v(LOG_TAG, "updateLocationUpdateRegistrationHandler() - " + " using " + locationUpdateRegistrationHandlerType.getSimpleName());
		if (registrationHandler != null) {
			// Check to see if the handler matched.
			if (locationUpdateRegistrationHandlerType.isAssignableFrom(registrationHandler.getClass())) {
				return;
			} else if (registrationHandler.isRegisteredForLocationUpdates()) {
				// A handler of the other type is unregistered before being replaced so it stops
				// requesting updates once it is dropped.
				registrationHandler.unregisterForLocationUpdates();
			}
		}
		// Both handler types are given the static instance, which is this object once singleton()
		// has run.
		registrationHandler = (geofenceConfig.alarmsOverLocationUpdate) ?
				new AlarmLocationUpdateRegHandler(context, instance) :
				new FusedApiLocationUpdateRegHandler(context, instance);
	}
	/**
	 * Determines whether a new location request should be started based on distance
	 * and time criteria, the user's speed, and whether a fetch is already running.
	 */
	public boolean evaluateLocationRefreshRequirement(UserLocation newLoc, boolean addLocation) {
		// Thresholds are read from config at call time: a distance threshold, an expiry interval
		// in seconds and the speed bounds used by evaluateUserSpeed2.
		GeofenceConfig geofenceConfig = GeofenceConfig.load(context);
		long now = System.currentTimeMillis();
		String logPrefixStart = "evaluateLocationRefreshRequirement(" + newLoc + ") - ";
		boolean shouldFetch = false;
		// The read lock covers every state read and the running check; the finally block releases
		// it on the early return below as well.
		state.getReadWriteLock().readLock().lock();
		try {
			// When this starts up at first boot, the state will be empty, so in this case, we will initiate
			// our first batch fetch automatically
			UserLocation lastRequestLocation = state.getLastSuccessfulLocationsRequestedAt();
			if (lastRequestLocation == null) {
				Log.GEO.d(LOG_TAG, logPrefixStart + "there is no last successful locations request location, so returning true");
				shouldFetch = true;
			} else {
				double distanceBetweenNewRequestAndLastLocationsRequest = LocationUtil.userDistance(newLoc, state.getLastSuccessfulLocationsRequestedAt());
				Log.GEO.d(LOG_TAG, logPrefixStart + "distance from previous location " + distanceBetweenNewRequestAndLastLocationsRequest);
				// A fetch is needed when the threshold is positive and exceeded, for example
				// threshold 500 and distance 800; a threshold of 0 or less turns the distance rule
				// off.
				if (geofenceConfig.minDistanceForLocationUpdate > 0 && geofenceConfig.minDistanceForLocationUpdate < distanceBetweenNewRequestAndLastLocationsRequest) {
					Log.GEO.d(LOG_TAG, logPrefixStart + "distance from last location " + distanceBetweenNewRequestAndLastLocationsRequest + " is greater than minDistanceForLocationUpdate " + geofenceConfig.minDistanceForLocationUpdate);
					shouldFetch = true;
				} else {
					// Consulted only when the distance rule did not fire. The expiry is in
					// seconds: last success at 1,000,000 ms with expiry 600 means a fetch once now
					// passes 1,600,000 ms.
					if (state.getLastSuccessfulLocationsRequestTime() + (geofenceConfig.geofenceExpiryInterval * 1000) < now) {
						Log.GEO.d(LOG_TAG, logPrefixStart + "locations refresh last at " + (state.getLastSuccessfulLocationsRequestTime() + (geofenceConfig.geofenceExpiryInterval * 1000)) + " is greater than now, at " + now);
						shouldFetch = true;
					}
				}
			}
			// addLocation only controls whether the location is written to the location logger; it
			// has no effect on the fetch decision.
			if (addLocation) {
				if (locationLogger != null && newLoc != null) {
					locationLogger.addLocation(newLoc);
				}
			} else {
				Log.GEO.d(LOG_TAG, logPrefixStart + "GOGOGO.  Not Logging as this location already exists.");
			}
			// Ensure the last location refresh is not still running.
			if (fetchRunning == false && !ExecutorUtil.isNetworkTaskActive(GetLocationsNetTask.class)) {
				Log.GEO.d(LOG_TAG, logPrefixStart + "GOGOGO.  Last location refresh is NOT running.");
			} else {
				UiUtil.toast(this.context, logPrefixStart + "STOPPED.  Last location refresh is still running.");
				Log.GEO.d(LOG_TAG, logPrefixStart + "STOPPED.  Last location refresh is still running.");
				return false;
			}
		} finally {
			state.getReadWriteLock().readLock().unlock();
		}
		// The speed check runs even when distance and time do not call for a fetch.
		shouldFetch = evaluateUserSpeed2() && shouldFetch;
		// When the speed band is enabled, evaluateUserSpeed2 has just reset the counter to 0, so a
		// false result here leaves it at 1.
		if(!shouldFetch) {
		    // Counts location updates that did not lead to a locations fetch.
            state.setLocationUpdatesFailingToTriggerFetch(state.getLocationUpdatesFailingToTriggerFetch()+1);
        }
		return shouldFetch;
	}
	/**
	 * Lets callers send a location to the current handler without holding a reference to it.
	 */
	public void fireLocationChange(UserLocation userLocation) {
		if (locationUpdatedHandler != null) {
			locationUpdatedHandler.onLocationChange(userLocation);
		} else {
			Log.GEO.w(LOG_TAG, "fireLocationChange locationUpdatedHandler is null so no location change event was fired");
		}
	}
	public int getCurrentInterval(Context context) {
		// Returns 0 when no interval has been stored; setCurrentInterval writes the same
		// preference key.
		return M2MServiceUtil.getSharedPrefs(context).getInt("currentInterval", 0);
	}
	@SuppressLint("MissingPermission")
	public void getFreshLocation(final Context appContext, final int fetchTimeout, final long desiredAccuracy, LocationCallback locCallback) {


		Log.GEO.v(LOG_TAG, "location update for side service");
		String logPrefixStart = "getLocationUpdate(appContext,"+fetchTimeout+","+desiredAccuracy+","+locCallback+") - ";
		FusedLocationProviderClient locationProviderClient = LocationServices.getFusedLocationProviderClient(context);
		Log.GEO.v(LOG_TAG, logPrefixStart + "timeout in Secs: " +fetchTimeout);
		LocationRequest locationRequest = new LocationRequest();
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		// Updates may arrive as often as every 100 ms, so an accurate fix can be delivered early
		// in the window.
		locationRequest.setFastestInterval(100);
		locationRequest.setExpirationDuration(fetchTimeout*1000);
		// Shared between the fallback timer and the update callback; only a delivered fix sets it,
		// and that stops the fallback from calling locCallback a second time.
		AtomicBoolean locationRequestFinished = new AtomicBoolean(false);
		ExecutorUtil.executeNetworkTask(() -> {
			if (locationRequestFinished.get() == false) {
				Log.GEO.v(LOG_TAG, "Using Last Location after "+fetchTimeout + " secs");
				getLastLocation(appContext,locCallback);
			}
		}, (fetchTimeout + 1));
		long timeElapsed = System.currentTimeMillis();
		// The fused callback is held in one static field, so any earlier fresh-location request is
		// cancelled before a new one starts.
		if (locationCallback != null) {
			locationProviderClient.removeLocationUpdates(locationCallback);
		}
		locationCallback = new com.google.android.gms.location.LocationCallback() {
							@Override
							public void onLocationResult(LocationResult locationResult) {
								super.onLocationResult(locationResult);
								Log.GEO.v(LOG_TAG, logPrefixStart+"location update :onLocationChanged:" + locationResult.toString());
								if (locationResult.getLastLocation() == null) {
									return;
								} else {
									Location newLoc = locationResult.getLastLocation();
									if (newLoc == null) {
										Log.PUB_INFO.e("inmarket.M2M", logPrefixStart+ "locationResult.getLastLocation() returns null");
										return;
									} else if (state.getLastUserLocation() == null) {
										locationUpdatedHandler.onLocationChange(new UserLocation(newLoc));
									}
									// Acceptance is strict: with desiredAccuracy 50, an accuracy
									// of 30 is accepted while 50 or 120 keeps waiting.
									if (newLoc.getAccuracy() < desiredAccuracy) {
										Log.PUB_INFO.i("inmarket.M2M", logPrefixStart+"onLocationChanged:Accuracy is " + newLoc.getAccuracy());
										// An accurate fix arriving after the timeout is not
										// delivered; the flag stays false, so the fallback timer
										// answers with the last known location.
										if ((System.currentTimeMillis() - timeElapsed) < (fetchTimeout*1000)) {
											Log.PUB_INFO.i("inmarket.M2M", logPrefixStart + "callback.onLocation - got desired accuracy");
											locationRequestFinished.set(true);
											locCallback.onLocation(newLoc);
										} else {
											Log.PUB_INFO.i("inmarket.M2M", logPrefixStart + "Fetch Location is taking longer than,"+ fetchTimeout + " seconds");
										}
										// Updates are removed once an accurate fix arrives,
										// whether or not it was delivered in time.
										if (locationCallback != null) {
											locationProviderClient.removeLocationUpdates(locationCallback).addOnSuccessListener(new OnSuccessListener<Void>() {
												@Override
												public void onSuccess(Void unused) {
													Log.PUB_INFO.i("inmarket.M2M", logPrefixStart + "Success RemovingLocationUpdates ");
												}
											}).addOnFailureListener(new OnFailureListener() {
												@Override
												public void onFailure(Exception e) {
													Log.PUB_INFO.i("inmarket.M2M", logPrefixStart + "Failure RemovingLocationUpdates" + e.getLocalizedMessage());
												}
											});
											// Clearing the static field stops the next
											// getFreshLocation from removing a callback that is
											// already gone.
											locationCallback = null;
										}
									} else {
										locationRequestFinished.set(false);
										Log.PUB_INFO.i("inmarket.M2M", logPrefixStart+ "Accuracy is " + newLoc.getAccuracy());
									}
								}
							}
						}; 
			// Results are delivered on the main looper, so the callback above runs on the main
			// thread.
			locationProviderClient.requestLocationUpdates(locationRequest,locationCallback , Looper.getMainLooper());
	}
	public StoreLocation getLastBoundaryRegion() {
		return state.getLastBoundaryRegion();
	}
	@SuppressLint("MissingPermission")
	public void getLastLocation(final Context appContext, LocationCallback locCallback) {
		// Either outcome calls locCallback exactly once: success may pass a null location and
		// failure passes null explicitly, so callbacks must handle null.
		Task<Location> locationResult = LocationServices.getFusedLocationProviderClient(appContext).getLastLocation();
		locationResult.addOnSuccessListener(new OnSuccessListener<Location>() {
									@Override
									public void onSuccess(Location newLoc) {
										// Got last known location. In some rare situations this can be null.
										Log.GEO.v(LOG_TAG, "location update :Using Last Location");
										locCallback.onLocation(newLoc);
									}
								}).addOnFailureListener(new OnFailureListener() {
									@Override
									public void onFailure(Exception e) {
										// Something went wrong
										Log.GEO.v(LOG_TAG, "location update :Last Location unavailable, " + e.getLocalizedMessage());
										locCallback.onLocation(null);
									}
								});
	}
    public List<StoreLocation> getLastNetworkRequestedBatch() {
        return state.getLastNetworkRequestedBatch();
    }
	public long getLastSuccessfulLocationsRequestTime() {
		return state.getLastSuccessfulLocationsRequestTime();
	}
	public UserLocation getLastSuccessfulLocationsRequestedAt() {
		return state.getLastSuccessfulLocationsRequestedAt();
	}
	/**
	 * Returns false only when location permission is missing. A timeout of 0 asks only for the
	 * last known location; any other value requests a fresh fix with a fixed desired accuracy of
	 * 50.
	 */
	public boolean getLocationUpdate(Context appContext, int fetchTimeout, LocationCallback locCallback) {
		if (M2MBeaconMonitor.checkLocationPermission()) {
			if (fetchTimeout == 0) {
				getLastLocation(appContext,locCallback);
			} else {
				getFreshLocation(appContext,fetchTimeout,50,locCallback);
			}
		} else {
			return false;
		}
		return true;
	}
	/**
	 * Builds a geofence for each store location and, when enabled, an exit boundary geofence
	 * around the user's location.
	 *
	 * @param newUserLocation
	 * @param locations
	 * @return
	 */
	public final List<Geofence> buildGeofenceList2(UserLocation newUserLocation, List<StoreLocation> locations) {

		List<Geofence> geofences = new ArrayList<Geofence>();
		StoreLocation closestTo = null;
		// Falls back to the shared State context when none is stored; that context must then be
		// set, or the call throws.
		this.context = (context == null) ? (State.singleton().getContext().getApplicationContext()) : context;
		GeofenceConfig geofenceConfig = GeofenceConfig.load(context);
		Log.GEO.v(LOG_TAG, "buildGeofenceList() - geofenceConfig.locationExitsEnabled = " + geofenceConfig.locationExitsEnabled);
		Log.GEO.v(LOG_TAG, "buildGeofenceList() - geofenceConfig.minDwellTimeForValidEntry = " + geofenceConfig.minDwellTimeForValidEntry);
		for (StoreLocation storeLoc : locations) {
			// A radius of 0 is replaced with topOppRange converted from feet to meters and written
			// back into the StoreLocation itself; for example, 300 feet becomes 91 after the int
			// cast.
			if(storeLoc.getRadius()==0) {
				storeLoc.setRadius((int) LocationUtil.convertFeetToMeters(geofenceConfig.topOppRange));
			}
			// Tracks the nearest store across the loop; computeBoundaryRadius uses it to size the
			// boundary geofence.
			closestTo = pickCloser(newUserLocation, storeLoc, closestTo);
			Log.GEO.d(LOG_TAG, "buildGeofenceList() - geofence for " + storeLoc.getChainName() + " lat/lon " + storeLoc.getLatitude() + "," + storeLoc.getLongitude() + " radius " + storeLoc.getRadius() + " location id " + storeLoc.getLocationId());
			try {

				// The request ID is the store's location ID as a string, which is how transitions
				// for this geofence can be matched back to the store.
				Geofence.Builder builder = new Geofence.Builder()
						// Set the request ID of the geofence. This is a string to identify this
						// geofence.
						.setRequestId(Long.toString(storeLoc.getLocationId()))

						// Set the circular region of this geofence.
						.setExpirationDuration(Geofence.NEVER_EXPIRE)
						.setCircularRegion(
								storeLoc.getLatitude(),
								storeLoc.getLongitude(),
								storeLoc.getRadius()
						)
						// Set the transition types of interest. Alerts are only generated for these
						// transition. We track entry, exit, and dwell of geofences.
						.setTransitionTypes(
								((geofenceConfig.minDwellTimeForValidEntry <= 0 ? Geofence.GEOFENCE_TRANSITION_ENTER : 0) |
										(geofenceConfig.locationExitsEnabled ? Geofence.GEOFENCE_TRANSITION_EXIT : 0) |
										(geofenceConfig.minDwellTimeForValidEntry > 0 ? Geofence.GEOFENCE_TRANSITION_DWELL : 0))
						);

				if (geofenceConfig.minDwellTimeForValidEntry > 0) {
					// Dwell time is configured in seconds, while the loitering delay takes
					// milliseconds, so 60 becomes 60,000.
					builder.setLoiteringDelay(geofenceConfig.minDwellTimeForValidEntry * 1000);
				}
				geofences.add(builder.build());
			} catch (Exception e) {
				Log.e(LOG_TAG, "buildGeofenceList() - exception", e);
			}
		}
		
		// A radius of 0 or less turns the boundary geofence off completely.
		if(geofenceConfig.boundaryRegionRadius>0) {
			// The boundary geofence is centred on the user's location.
			int boundaryRadius = computeBoundaryRadius(newUserLocation, closestTo);
			StoreLocation exitGeofenceFence = new StoreLocation()
					.setChainName("m2m-locations-batch-boundary")
					.setLatitude(newUserLocation.getLatitude())
					.setLongitude(newUserLocation.getLongitude())
					.setRadius(boundaryRadius);
			Log.GEO.v(LOG_TAG, "buildGeofenceList() - GEOFENCE_EXIT_BOUNDARY is " + exitGeofenceFence);
			// Registered with a fixed request ID that cannot match a store's numeric ID, and for
			// EXIT transitions only.
			geofences.add(new Geofence.Builder()
							    .setRequestId("m2m-locations-batch-boundary")
								.setExpirationDuration(Geofence.NEVER_EXPIRE)
								.setCircularRegion(
										newUserLocation.getLatitude(),
										newUserLocation.getLongitude(),
										boundaryRadius
										)
								.setTransitionTypes(
										// do not change the exit event
										Geofence.GEOFENCE_TRANSITION_EXIT
										)
								.build());
			// Saved and committed to state so getLastBoundaryRegion can return it later.
			state.setLastBoundaryRegion(exitGeofenceFence).commit();
		}
		else {
			Log.GEO.v(LOG_TAG, "buildGeofenceList() - GEOFENCE_EXIT_BOUNDARY is disabled");
		}
		return geofences;
	}
	public final boolean evaluateUserSpeed2() {
		// Bit flags select which speed bands allow geofencing: 1 for lower, 2 for middle and 4 for
		// upper.
		GeofenceConfig geofenceConfig = GeofenceConfig.load(context);
		Double lastUserSpeed = state.getLastUserSpeed();
		Log.v(LOG_TAG, "evaluateUserSpeed() - lastUserSpeed (m/s) = " + lastUserSpeed);
		// With no recorded speed, or no flags set, the result is true with no side effects.
		if(lastUserSpeed==null||geofenceConfig.speedBoundsFlags==0) {
			return true;
		}
		Log.v(LOG_TAG, "evaluateUserSpeed() - lastUserSpeed (mph) = "+LocationUtil.metersPerSecondToMilesPerHour(lastUserSpeed));
		String regionName = null;
		int flag = 0;
		// The upper bound is tested first, so a speed that meets both bounds, which can happen
		// only if lower is at least upper, counts as upper.
		if(lastUserSpeed>=geofenceConfig.speedBoundsUpper) {
			// the speed is faster than the upper bound
			regionName = "in the upper partition";
			flag = 4;
		} else if(lastUserSpeed<=geofenceConfig.speedBoundsLower) {
			regionName = "in the lower partition";
			flag = 1;
		} else if(lastUserSpeed>geofenceConfig.speedBoundsLower&&lastUserSpeed<geofenceConfig.speedBoundsUpper) {
			regionName = "in the middle partition";
			flag = 2;
		} else {
			// we can assume it is not in a partition
			regionName = "not in a partition";
		}
		String speedBounds = " lower = " + LocationUtil.metersPerSecondToMilesPerHour(geofenceConfig.speedBoundsLower)+" and upper = " + LocationUtil.metersPerSecondToMilesPerHour(geofenceConfig.speedBoundsUpper);
		Log.v(LOG_TAG, "evaluateUserSpeed() - the speed " + LocationUtil.metersPerSecondToMilesPerHour(lastUserSpeed) + " mph was " + regionName + " of the boundaries " + speedBounds);
		// For example, flags 3 with a speed at or above the upper bound gives flag 4, and 3 & 4 is
		// 0, so all geofences are removed and false is returned.
		if ((geofenceConfig.speedBoundsFlags & flag) == 0) {
			Log.v(LOG_TAG, "evaluateUserSpeed() - geofencing is disabled when user speed is " + regionName);
			removeAllGeofences2(null);
			return false;
		} else {
			// An enabled band resets the failure counter and commits it right away.
			state.setLocationUpdatesFailingToTriggerFetch(0).commit();
			Log.v(LOG_TAG, "evaluateUserSpeed() - geofencing is enabled when user speed is " + regionName);
		}
		return true;
	}
	public UserLocation lastUserLocation() {
		return state.getLastUserLocation();
	}
	/**
	 * Uses the configured radius, but when the closest store lies strictly between that radius and
	 * five times it, shrinks to 75% of the distance to that store. With radius 1000: a store at
	 * 2000 gives 1500, a store at 6000 or 800 keeps 1000.
	 */
	public final int computeBoundaryRadius(UserLocation newUserLocation, StoreLocation closestTo) {
		GeofenceConfig geofenceConfig = GeofenceConfig.load(context);
		int minBoundaryRegionRadiusUplift = geofenceConfig.boundaryRegionRadius * 5;
		int boundaryRadius = geofenceConfig.boundaryRegionRadius;
		if(closestTo!=null) {
			double distanceToClosestStore = LocationUtil.distanceToUserLocation(newUserLocation, closestTo);
			if(distanceToClosestStore>geofenceConfig.boundaryRegionRadius&&distanceToClosestStore<minBoundaryRegionRadiusUplift) {
				boundaryRadius = (int)(distanceToClosestStore*0.75f);
			}
		}
		return boundaryRadius;
	}
	/**
	 * Holds the instance monitor and the state read lock; returns null for an empty batch,
	 * otherwise the first element after sortRelativeTo, which this code takes as the nearest.
	 */
	public StoreLocation getClosestTo2(Context appContext, UserLocation newUserLocation) {
		synchronized (LocationManager.this) {
			String logPrefixStart = "getClosestTo(context, newUserLocation:" + newUserLocation + ") - ";
			List<StoreLocation> locations = null;
			state.getReadWriteLock().readLock().lock();
			try {
				synchronized (state.getLastNetworkRequestedBatch()) {
					locations = state.getLastNetworkRequestedBatch();
				}
				Log.GEO.d(LOG_TAG, logPrefixStart + "we have " + locations.size() + " StoreLocations to eval");
				if (locations.size() <= 0) {
					Log.GEO.d(LOG_TAG, logPrefixStart + "no locations available to evaluate");
					return null;
				}
				// Reorders the list obtained from state, in place, before reading element 0.
				LocationUtil.sortRelativeTo(locations, newUserLocation);
				StoreLocation storeLocation = locations.get(0);
				Log.GEO.d(LOG_TAG, logPrefixStart + "returning StoreLocation:" + storeLocation);
				return storeLocation;
			} finally {
				state.getReadWriteLock().readLock().unlock();
			}
		}
	}
	public List getPendingGeofences() {
		return pendingGeofences;
	}

	public ArrayList geofences = new ArrayList<>();
	/**
	 * Static accessor that the anonymous listeners use to reach the live list; it returns the
	 * shared list itself, not a copy.
	 */
	public static ArrayList getGeofences(LocationManager locationManager) {
		return locationManager.geofences;
	}
	public List getGeofencesCopy() {
		// A shallow copy, so later adds or clears on the live list do not show up in it.
		return new ArrayList<>(this.geofences);
	}

	public final PendingIntent getGeofencePendingIntent2(Context context) {
		// From API 31 a PendingIntent has to declare its mutability, and the geofencing service
		// needs it mutable to add the transition details to the intent.
		if (Build.VERSION.SDK_INT >= 31) {
			return createGeofencePendingIntent(context,PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		}else {
			return createGeofencePendingIntent(context, PendingIntent.FLAG_UPDATE_CURRENT);
		}
	}

	/**
	 * The Intent and getBroadcast use the stored context, while appContext supplies only the
	 * package name.
	 */
	public final PendingIntent createGeofencePendingIntent(Context appContext, int flag) {
		Log.GEO.d(LOG_TAG, "getGeofencePendingIntent() - context is " + this);
		Intent intent = new Intent(context, GeofencingBroadcastReceiver.class);
		intent.setPackage(appContext.getPackageName());
		// A fixed request code and an identical intent give the same PendingIntent identity on
		// every call, which lets removeAllGeofences2 find the one used when adding.
		return PendingIntent.getBroadcast(context, GeofencingBroadcastReceiver.class.hashCode(), intent, flag);
	}

	/**
	 * Builds and returns a GeofencingRequest. Specifies that the user has entered the geofence.
	 */
	public final GeofencingRequest buildGeofencingRequest() {
		GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
		GeofenceConfig geofenceConfig = GeofenceConfig.load(context);
		// The INITIAL_TRIGGER_ENTER flag indicates that geofencing service should trigger a
		// GEOFENCE_TRANSITION_ENTER notification when the geofence is added and if the device
		// is already inside that geofence.
		int trigger = GeofencingRequest.INITIAL_TRIGGER_ENTER | (geofenceConfig.minDwellTimeForValidEntry > 0 ? GeofencingRequest.INITIAL_TRIGGER_DWELL : 0);
		builder.setInitialTrigger(trigger);
		// Add the geofences to be monitored by geofencing service.
		builder.addGeofences(this.geofences);
		return builder.build();
	}

	/**
	 * currentLocation must be non-null: both branches at the end of this method read it. A call
	 * made while a fetch is running only logs a warning.
	 */
	public void initiateLocationsFetch2(final Context appContext, UserLocation currentLocation) {
		String logPrefixStart = "initiateLocationsFetch() - ";
		if (fetchRunning) {
			Log.GEO.w(LOG_TAG, logPrefixStart + "already running");
		}else {
		Log.GEO.v(LOG_TAG, logPrefixStart + "kicking off a new location refresh");
		if (appContext == null) {
			Log.GEO.v(LOG_TAG, logPrefixStart + "context is null, so returning");
			return;
		}
		Log.GEO.v(LOG_TAG, "initiateLocationsFetch() - context is " + appContext);
		// The stored context is replaced by the caller's, and later callbacks and geofence calls
		// use it.
		context = appContext;
		GeofenceConfig geofenceConfig = GeofenceConfig.load(appContext);
		fetchRunning = true;
		analyticsManager.fireEvent("location_fetch_started");
		// created to keep us out of a bad state in case of a catastrophic error preventing
		// callbacks from being made and this flag being reset for future fetch requests
		ExecutorUtil.executeNetworkTask(()->{
			if(fetchRunning) {
			    Log.GEO.v(LOG_TAG, "locationFetchRunning safety flag reset enacted");
                fetchRunning = false;
                analyticsManager.fireEvent("location_fetch_finished");
            }
		}, geofenceConfig.desiredAccuracyTimeout + 30); // give extra time
		// Receives the chosen fix, which may be null after a failed fresh fetch; in that case it
		// falls back to currentLocation.
		LocationCallback locationCallback = (newLoc) -> {
				String whenWeHaveLocationPrefixStart = logPrefixStart + " - whenWeHaveLocation - ";
				Log.GEO.v(LOG_TAG, whenWeHaveLocationPrefixStart + "entering");
				if (!LocationUtil.isLocationEnabled(context)) {
					Log.PUB_INFO.e("inmarket.M2M", "LOCATION is Disabled");
				}
				// With neither location available the fetch ends here: the flag is cleared and no
				// network task is started.
				if (newLoc == null && currentLocation == null) {
					Log.w(LOG_TAG, whenWeHaveLocationPrefixStart + "location and _imLocation was null.  Location fetch has failed, finally.  Returning.");
					fetchRunning = false;
					analyticsManager.fireEvent("location_fetch_finished");
					return;
				} else if (newLoc == null) {
					Log.w(LOG_TAG, whenWeHaveLocationPrefixStart + "location was null.  Falling back to passed in location");
				}
		        final UserLocation finalLocation = (newLoc == null) ? new UserLocation(currentLocation) : new UserLocation(newLoc);

                final GetLocationsNetTask getLocationsNetTask = new GetLocationsNetTask(finalLocation);
                getLocationsNetTask.setSuccessListener(() -> {
				fetchRunning = false;
                analyticsManager.fireEvent("location_fetch_finished");
                Context localCtx = context;
				// Success is recorded even when no locations come back, so the time rule in
				// evaluateLocationRefreshRequirement waits a full expiry interval before asking
				// again.
				state.setLocationRefreshRetryCount(-1).setLocationUpdatesFailingToTriggerFetch(0).setLastSuccessfulLocationsRequestedAt(finalLocation).setLastSuccessfulLocationsRequestTime(System.currentTimeMillis()).commit();
				if (getLocationsNetTask.locations != null && getLocationsNetTask.locations.size() > 0) {
					Log.GEO.v(LOG_TAG, whenWeHaveLocationPrefixStart + "locations have size " + getLocationsNetTask.locations.size());
					// Listeners are notified and the batch is stored before geofences are built,
					// so the stored batch already holds the new locations when geofencing is
					// updated.
					LocationManagerCallbacks.storeLocationsRefreshed(finalLocation, getLocationsNetTask.locations);
					storeNetworkBatch(localCtx, getLocationsNetTask.locations);
					analyticsManager.fireEvent("on_get_locations_net_task_success");
					updateGeofences2(finalLocation, getLocationsNetTask.locations);
				} else {
					analyticsManager.fireEvent("on_get_locations_net_task_bad_data");
					Log.GEO.v(LOG_TAG, whenWeHaveLocationPrefixStart + "locations apparently unavailable");
				}
				// Register for significant location updates if not already registered.
				if (!registrationHandler.isRegisteredForLocationUpdates()) {
					Log.GEO.v(LOG_TAG, whenWeHaveLocationPrefixStart + "we are not registered for location updates, so STARTING LOCATION SERVICE FROM RECEIVER");
					LocationManager.startService(localCtx.getApplicationContext());
				} else {
					Log.GEO.v(LOG_TAG, whenWeHaveLocationPrefixStart + "already registered for location updates");
				}
			});
			// fetchRunning is cleared before any retry, so a scheduled retry runs with the flag
			// already false.
			getLocationsNetTask.setErrorListener((ex) -> {
			Log.GEO.v(LOG_TAG, whenWeHaveLocationPrefixStart + "there was an error in the locations fetch request " + ex.toString());
			fetchRunning = false;
            analyticsManager.fireEvent("location_fetch_finished");
			int retryLocationCount = 0;
			// Retry counting lives in the shared State singleton, not in LocationManagerState; it
			// is reset just before the first submission below.
			State state = State.singleton();
			state.incrementRetryLocationCount();
			retryLocationCount = state.getRetryLocationLoc();
			// While State reports a positive count after the increment, the same task is
			// resubmitted after 30 seconds; otherwise the failure is reported and the location
			// goes to FailedLocLogger.
			if(retryLocationCount > 0) {
				ExecutorUtil.executeNetworkTask(getLocationsNetTask, 30); //retry after 30sec
			}else{
				analyticsManager.fireEvent("on_get_locations_net_task_error");
				FailedLocLogger.logger(context).addLocation(finalLocation);
			}
			});
			// Submit the net task and call us back.
			analyticsManager.fireEvent("on_get_locations_net_task");
			State.singleton().resetRetryLocationLoc();
			// A delay of 0 submits the network task right away.
			ExecutorUtil.executeNetworkTask(getLocationsNetTask, 0);
		};
		// If the location passed in does not meet the location criteria, don't use it.
		if (geofenceConfig.locationRefreshAccuracyCheckEnabled && (geofenceConfig.desiredAccuracy > 0 && geofenceConfig.desiredAccuracyTimeout > 0) && (currentLocation.getAccuracy() > geofenceConfig.desiredAccuracy)) {
			Log.GEO.v(LOG_TAG, logPrefixStart + currentLocation.getAccuracy() + " accuracy was less than desired "+geofenceConfig.desiredAccuracy+", so fetching high accuracy fix ");
			getFreshLocation(this.context,geofenceConfig.desiredAccuracyTimeout,geofenceConfig.desiredAccuracy,(locationObj)-> {
				locationCallback.onLocation(locationObj);
			});
		} else {
			Log.GEO.v(LOG_TAG, logPrefixStart + "accuracy was fine, so moving forward");
			locationCallback.onLocation(currentLocation.getLocation());
		}
	}
	}
	/**
	 * onComplete runs exactly once on every path: when no pending intent exists, after removal
	 * succeeds or fails, or when permission is missing.
	 */
	public void removeAllGeofences2(final Runnable onComplete) {
		String logPrefixStart = "removeAllGeofences(" + onComplete + ") - ";
		Log.GEO.d(LOG_TAG, logPrefixStart + " entered");

		PendingIntent pendingIntent;
		if (Build.VERSION.SDK_INT >= 31) {
			// FLAG_NO_CREATE returns null instead of creating a PendingIntent, so null means no
			// geofences were ever added with it.
			pendingIntent = createGeofencePendingIntent(context,PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_NO_CREATE);
		}else {
			pendingIntent = createGeofencePendingIntent(context, PendingIntent.FLAG_NO_CREATE);
		}
		if (pendingIntent == null) {
			Log.GEO.d(LOG_TAG, logPrefixStart + "no geofence pending intent exists");
			// The local list is cleared to match, since no geofences are registered with the
			// service.
			geofences.clear();
			if (onComplete != null) onComplete.run();
		} else {
			final GeofencingClient geofencingClient =
					LocationServices.getGeofencingClient(context);
			if (M2MBeaconMonitor.checkLocationPermission(context)) {
				Task<Void> removeTask = geofencingClient.removeGeofences(getGeofencePendingIntent2(context));
				removeTask.addOnSuccessListener(new OnSuccessListener<Void>(){
					@Override
					public void onSuccess(Void unused) {
						// Only a successful removal notifies listeners of the state change and
						// clears the local list; on failure the list stays as it is.
						LocationManagerCallbacks.geofencingStateChange(false, null, null);
						UiUtil.toast(getContext2(LocationManager.this), "geofences removed");
						Log.GEO.d(LOG_TAG,"Success on ResultCallback, geofences removed");
						LocationManager.getGeofences(LocationManager.this).clear();
						if (onComplete != null) onComplete.run();
					}
				}).addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(Exception e) {
						// Failure
						if (onComplete != null) onComplete.run();
						Log.GEO.d(LOG_TAG,logPrefixStart + "Failure to remove GeoFences, message=" + e.getLocalizedMessage());

					}
				});
			}else{
				Log.GEO.d(LOG_TAG,logPrefixStart + " NO Fine Access location.");
				if (onComplete != null) onComplete.run();
			}
		}
	}
	public void logDeviceEvent(String logEvent) {
		M2MServiceUtil.sendDeviceLogEntry(context, "location-manager", logEvent);
	}
	public void setCurrentInterval(Context context, int newInterval) {
		M2MServiceUtil.getSharedPrefs(context).edit().putInt("currentInterval", newInterval).apply();
	}
	public final void storeNetworkBatch(Context context, List<StoreLocation> newLocations) {
		// Copies into a new list before committing, so the caller's list object is not the one
		// stored in state.
		ArrayList<StoreLocation> storedLocations = new ArrayList<StoreLocation>(newLocations);
		state.setLastNetworkRequestedBatch(storedLocations).commit();

	}
	/**
	 * Returns whichever of l1 and l2 is nearer to newLoc; a null l2 yields l1, and a tie keeps l2,
	 * the earlier pick in buildGeofenceList2.
	 */
	public final StoreLocation pickCloser(UserLocation newLoc, StoreLocation l1, StoreLocation l2) {
		if (l2 == null) return l1;
		if (LocationUtil.distanceToUserLocation(newLoc,l1) < LocationUtil.distanceToUserLocation(newLoc,l2)) {
			return l1;
		} else {
			return l2;
		}
	}

	public static class LocationManagerBroadcastReceiver extends BroadcastReceiver {
		public static final String logTag = "inmarket." + LocationManagerBroadcastReceiver.class.getSimpleName();
		@Override
		public void onReceive(Context context, Intent intent) {
			// When the service is not initialized, handleServiceNotInitialized decides whether the
			// broadcast is dropped or still handled below.
			if(!M2MBeaconMonitor.isServiceInitialized()) {
				if(M2MServiceUtil.handleServiceNotInitialized(context, getClass(), "onReceive")) {
					return;
				}
			}
			// singleton() re-binds state, context and handlers before the intent is processed.
			LocationManager locationManager = LocationManager.singleton(context);
			LocationManager.handleIntent(locationManager, intent);
		}
	}
	public static Context getContext2(LocationManager locationManager) {
		return locationManager.context;
	}
	/**
	 * manager and message must be set before onResult runs; success shows the message, and failure
	 * logs the error string for the status code.
	 */
	public static class GeofenceApiResultCallback implements ResultCallback<Status> {
		public LocationManager manager;
		public String message;
		@Override
		public void onResult(Status status) {
			if (status.isSuccess()) {
				UiUtil.toast(getContext2(manager),message);
				Log.GEO.d(LOG_TAG,"Success on ResultCallback, " + message);
			}else {
				String errorMsg = LocationUtil.getErrorString(getContext2(manager),status.getStatusCode());
				Log.GEO.e(LOG_TAG, errorMsg);
			}
		}
	}

	/**
	 * Holds the single fused-API callback currently registered by getFreshLocation, or null when
	 * none is active.
	 */
	public static com.google.android.gms.location.LocationCallback locationCallback;
	/**
	 * onLocation may receive null, since getLastLocation passes null on failure or when no
	 * location is known.
	 */
	public  interface LocationCallback {
		public void onLocation(Location location);
	}
}

/*
 * Sends scan callbacks out to listeners. Callbacks for scanner display, product lists, scan
 * locations, scan success or failure and dismissal go by reflection to every registered listener,
 * each call posted to the main thread. Engagement, detection, error, decision and service start
 * and stop callbacks are handed to State's listener manager instead. register and unregister also
 * copy each listener to M2MBeaconMonitor.
 */
package com.nortafen.m2mss.manager;

import android.os.Handler;
import android.os.Looper;

import com.nortafen.m2m.M2MBeaconMonitor;
import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.util.ExecutorUtil;
import com.nortafen.m2mss.M2MScanListenerInterface;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Manager for M2MScanListeners. Facilitates registration and callbacks
 *
 * <strong>{@hide}</strong>
 * @hide true
 */
public class M2MScanListenerManager implements M2MScanListenerInterface {

    public static String TAG = "inmarket." + M2MScanListenerManager.class.getSimpleName();
    /**
     * Listeners are held as weak keys, so one the app no longer references drops out without
     * unregister. The values are only placeholders.
     */
    public WeakHashMap listeners = new WeakHashMap();

    @Override
    public void didShowScanner() {
        // The method name string must match an M2MScanListenerInterface method exactly, because
        // callListeners finds it by reflection.
        callListeners("didShowScanner");
    }

    @Override
    public void engagementDismissed() {
        State.singleton().getListenerManager().engagementDismissed();

    }

    @Override
    public void engagementNotAvailable() {
        State.singleton().getListenerManager().engagementNotAvailable();

    }

    @Override
    public void engagementReceived() {
        State.singleton().getListenerManager().engagementReceived();
    }

    @Override
    public void engagementShowing() {
        State.singleton().getListenerManager().engagementShowing();
    }

    @Override
    public void onAvailableOpps(JSONObject availableOpps) {
        State.singleton().getListenerManager().onAvailableOpps(availableOpps);
    }

    @Override
    public void onAvailableProducts(String searchTerm, JSONArray productList) {
        callListeners("onAvailableProducts", searchTerm, productList);
    }

    @Override
    public void onAvailableScanLocations(JSONArray scanLocationList) {
        callListeners("onAvailableScanLocations", scanLocationList);
    }

    @Override
    public void onDetection(JSONObject detectedEntity) {
        State.singleton().getListenerManager().onDetection(detectedEntity);
    }

    @Override
    public void onError(JSONObject errorJson) {
        State.singleton().getListenerManager().onError(errorJson);
    }

    @Override
    public void onFailedScan(String onlineStoreId, JSONObject response, JSONObject error) {
        callListeners("onFailedScan", onlineStoreId, response, error);
    }

    @Override
    public void onM2MServiceStopped() {
        State.singleton().getListenerManager().onM2MServiceStopped();
    }

    @Override
    public void onM2mDecisionWithData(JSONObject decision) {
        State.singleton().getListenerManager().onM2mDecisionWithData(decision);
    }

    @Override
    public void onScanSenseDismissed() {
        callListeners("onScanSenseDismissed");
    }

    @Override
    public void onStartM2MService() {
        State.singleton().getListenerManager().onStartM2MService();
    }

    @Override
    public void onSuccessfulScan(String onlineStoreID, JSONObject sourceJson) {
        callListeners("onSuccessfulScan", onlineStoreID, sourceJson);
    }

    /**
     * Register to receive callbacks
     *
     * @param listener the listener instance to be called when callbacks occur
     */
    public void register(M2MScanListenerInterface listener) {
        M2MBeaconMonitor.registerListener(listener);
        synchronized(listeners) {
            // A listener already present is not added again, so it gets each callback once.
            if (null != listener && null == listeners.get(listener)) {
                listeners.put(listener, new Object());
            }
        }
    }

    /**
     * Unregister to stop receiving callbacks
     *
     * @param listener the listener instance to stop callbacks
     */
    public void unregister(M2MScanListenerInterface listener) {
        M2MBeaconMonitor.unregisterListener(listener);
        synchronized(listeners) {
            if (null != listener && null != listeners.get(listener)) {
                listeners.remove(listener);
            }
        }
    }

    // values must be the primitive wrappers (Boolean,Long,etc, String, JSON objects including Arrays!!!!
    @SuppressWarnings("SameParameterValue")
    private void callListeners(String method, final Object... paramsArray) {
        Log.v(TAG, "call(" + method + ") with " + paramsArray.length + " params");

        final HashMap map;
        synchronized(listeners) {
            // Copies the map under the lock, so listeners that register or unregister during
            // dispatch cannot disturb the loop.
            map = new HashMap(listeners);
        }
        ArrayList<Runnable> tasks = new ArrayList<Runnable>(map.size());
        try {
            ArrayList<Class> classList = new ArrayList<Class>();
            for (Object o : paramsArray) {
                classList.add(o.getClass());
            }
            final Method theMethod = M2MScanListenerInterface.class.getMethod(method, classList.toArray(new Class[classList.size()]));

            // each listener call is posted to the main thread
            for (Object l : map.entrySet()) {
                final Map.Entry entry = (Map.Entry) l;
                // Each task only posts to the main looper, so listener methods run on the main
                // thread whatever thread ExecutorUtil uses.
                tasks.add(()->{ //put invoke in the message queue.
                    android.os.Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(()->{
                        try {
                            // Each listener gets its own posted message, so an exception from one
                            // is logged and does not stop the others.
                            theMethod.invoke(entry.getKey(), paramsArray);
                        } catch (IllegalAccessException e) {
                            Log.e(TAG, "IllegalAccessException", e);
                        } catch (InvocationTargetException e) {
                            Log.e(TAG, "InvocationTargetException", e);
                        } catch (Exception e) {
                            Log.e(TAG, "Exception", e);
                        }
                    });
                });
            }
            Log.v(TAG, "Calling executeTasks with " + tasks.size() + " runnables");
            ExecutorUtil.executeTasks(tasks);
        } catch (NoSuchMethodException e) {
            // An unknown method name or mismatched argument types is logged, and no listener is
            // called.
            Log.e(TAG, "NoSuchMethodException", e);
        }
    }
}

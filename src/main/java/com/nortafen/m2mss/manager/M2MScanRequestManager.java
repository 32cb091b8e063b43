/*
 * Starts ScanSense product-search and scan-location requests and reports results through
 * M2MScanState's listener manager. getProducts and getScanLocations will not start a second
 * request of the same class while one is active, and report error -230 instead. The request
 * methods read the service config, wait for a location update, attach success and error handlers,
 * and hand the request to ExecutorUtil. If no instance ID exists yet, a scan-location request is
 * deferred: a pending flag is set, scanListener is registered and the service is initialised.
 * scanListener's onStartM2MService then clears the flag and retries.
 */
package com.nortafen.m2mss.manager;

import android.content.Context;

import com.nortafen.m2m.internal.M2MServiceUtil;
import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.data.M2MError;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.geofence.LocationManager;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.network.OkNetworkTask;
import com.nortafen.m2m.internal.util.ExecutorUtil;
import com.nortafen.m2mss.M2MScanSense;
import com.nortafen.m2mss.M2MScanSenseListener;
import com.nortafen.m2mss.data.M2MScanState;
import com.nortafen.m2mss.network.ScanSense.SSProductRequest;
import com.nortafen.m2mss.network.ScanSense.SSScanLocationRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class M2MScanRequestManager {

    /**
     * Retries a deferred scan-location request once the service reports it has started. The flag
     * is cleared first, so a later service start does nothing.
     */
    public static M2MScanSenseListener scanListener = new M2MScanSenseListener() {
        @Override
        public void onStartM2MService() {
            super.onStartM2MService();
            if(isPendingScanLocations()) {
                setPendingScanLocations(false);
                M2MScanRequestManager.getScanLocations();
            }
        }
    };

    /**
     * Set by requestScanLocations while it waits for an instance ID, and cleared by scanListener.
     */
    public static boolean pendingScanLocations = false;


    public static boolean isPendingScanLocations() {
        return pendingScanLocations;
    }

    /**
     * Returns its argument, so a caller can set and test the flag in one expression.
     */
    public static boolean setPendingScanLocations(boolean pending) {
        M2MScanRequestManager.pendingScanLocations = pending;
        return pending;
    }

    public static void getProducts(String searchTerm){
        // The active check is keyed on the request class, so a product request and a scan-location
        // request can run at the same time.
        if (ExecutorUtil.isNetworkTaskActive(SSProductRequest.class)) {
            M2MError error = new M2MError(-230, "Already have an active Product Request");
            Log.PUB_INFO.e("inmarket.M2M", "Error:" + error.toJson().toString());
            M2MScanState.singleton().getListenerManager().onError(error.toJson());
        } else{
            requestProducts(searchTerm);
        }
    }

    public static void getScanLocations(){
        if (ExecutorUtil.isNetworkTaskActive(SSScanLocationRequest.class)) {
            M2MError error = new M2MError(-230, "Already have an active Scan Location Request");
            Log.PUB_INFO.e("inmarket.M2M", "Error:" + error.toJson().toString());
            M2MScanState.singleton().getListenerManager().onError(error.toJson());
        } else{
            requestScanLocations();
        }
    }


    public static void requestProducts(final String searchTerm) {
        final Context context = State.singleton().getContext();
        M2MSvcConfig svcConfig = M2MSvcConfig.instance(context.getApplicationContext());
        if (null == svcConfig) {
            Log.PUB_INFO.d("inmarket.M2M", "Cannot Retreive M2MSvcConfig: Check if the InitApplication is called");
            return;
        }
        // Unlike scan locations, a product search without an instance ID is not deferred: the
        // caller gets error -98 and must call again.
        if (null == svcConfig.getInstanceId()) {
            M2MError error = new M2MError(-98, "M2M Server has responded with improper JSON");
            Log.PUB_INFO.e("inmarket.M2M", "Error:" + error.toJson().toString());
            State.singleton().getListenerManager().onError(error.toJson());
            return;
        }

        final SSProductRequest request = new SSProductRequest(searchTerm);
        final LocationManager locationManager = LocationManager.singleton(context);
        Context currentContext = context.getApplicationContext();
        // The request is sent only inside the location callback, after its location field has been
        // set.
        locationManager.getLocationUpdate(currentContext, svcConfig.getRefreshLocationTimeout(), location -> {
            request.location = location;

            request.setSuccessListener( () ->{
                OkNetworkTask.Status status = request.status;
                // A negative status result is passed on as an M2MError with the same code and
                // message, and no product list is delivered.
                if (status.result < 0) {
                    M2MError error = new M2MError(status.result, status.message);
                    Log.PUB_INFO.e("inmarket.M2M", "Error:" + error.toJson().toString());
                    M2MScanState.singleton().getListenerManager().onError(error.toJson());
                    return;
                }
                JSONObject responseJSON = new JSONObject();
                if(request.responseJson.has("data")){
                    try{
                        // When data is an object, its "actions" key is removed in place from the
                        // response's own object before wrapping. A data value of any other type is
                        // copied as it is.
                        if(request.responseJson.get("data") instanceof JSONObject){
                            JSONObject jo = (JSONObject)request.responseJson.get("data");
                            jo.remove( "actions" );
                            responseJSON.put("data", jo);
                        } else {
                            responseJSON.put("data", request.responseJson.get("data"));
                        }
                    }catch (JSONException e){
                        M2MError m2mError = new M2MError(-100, "M2M Server has responded with improper JSON");
                        JSONObject error = m2mError.toJson();
                        e.printStackTrace();
                        return;
                    }
                } else {
                    // A response with no data key is reported as error -100.
                    M2MError error = new M2MError(-100, "M2M Server has responded with improper JSON");
                    Log.PUB_INFO.e("inmarket.M2M", "Error:" + error.toJson().toString());
                    State.singleton().getListenerManager().onError(error.toJson());
                    return;
                }

                JSONArray productsArray = new JSONArray();
                JSONObject data = responseJSON.optJSONObject("data");
                // Example: data {"products":[...]} yields that array. Data lacking "products", or
                // data that is an array (so optJSONObject returns null), yields an empty array.
                if(data != null && data.has("products")){
                    productsArray = data.optJSONArray( "products");
                }
                // The search term is passed back so listeners can match the results to the search
                // that produced them.
                M2MScanState.singleton().getListenerManager().onAvailableProducts(searchTerm, productsArray);
            });
            // Failures reported by the network task arrive here as an M2MError and are passed on
            // unchanged.
            request.setErrorListener( (e)->{
                JSONObject error = e.toJson();
                Log.PUB_INFO.e("inmarket.M2M", "onError For Checkin:" + e.toJson().toString());
                M2MScanState.singleton().getListenerManager().onError(error);
            });

            ExecutorUtil.executeNetworkTask(request);
        });
    }

    public static void requestScanLocations() {
        final Context context = State.singleton().getContext();
        M2MSvcConfig svcConfig = M2MSvcConfig.instance(context.getApplicationContext());
        if (null == svcConfig) {
            Log.PUB_INFO.d("inmarket.M2M", "Cannot Retreive M2MSvcConfig: Check if the InitApplication is called");
            return;
        }
        if (null == svcConfig.getInstanceId()) {
            // The flag and listener are in place before initialisation starts, so a service-start
            // callback that follows finds them.
            setPendingScanLocations(true);
            M2MScanSense.registerListener(scanListener);
            M2MServiceUtil.initialiseForScanSense(context, false);
            return;
        }

        final SSScanLocationRequest request = new SSScanLocationRequest();
        final LocationManager locationManager = LocationManager.singleton(context);
        Context currentContext = context.getApplicationContext();
        // Same flow as the product request: the location is attached first and the request is sent
        // from inside this callback.
        locationManager.getLocationUpdate(currentContext, svcConfig.getRefreshLocationTimeout(), location -> {
            request.location = location;

            request.setSuccessListener( () ->{
                OkNetworkTask.Status status = request.status;
                if (status.result < 0) {
                    M2MError error = new M2MError(status.result, status.message);
                    Log.PUB_INFO.e("inmarket.M2M", "Error:" + error.toJson().toString());
                    M2MScanState.singleton().getListenerManager().onError(error.toJson());
                    return;
                }
                JSONObject responseJSON = new JSONObject();
                if(request.responseJson.has("data")){
                    try{
                        if(request.responseJson.get("data") instanceof JSONObject){
                            JSONObject jo = (JSONObject)request.responseJson.get("data");
                            jo.remove( "actions" );
                            responseJSON.put("data", jo);
                        } else {
                            responseJSON.put("data", request.responseJson.get("data"));
                        }
                    }catch (JSONException e){
                        M2MError m2mError = new M2MError(-100, "M2M Server has responded with improper JSON");
                        JSONObject error = m2mError.toJson();
                        e.printStackTrace();
                        return;
                    }
                } else {
                    M2MError m2mError = new M2MError(-100, "M2M Server has responded with improper JSON");
                    Log.PUB_INFO.e("inmarket.M2M", "Error:" + m2mError.toJson().toString());
                    State.singleton().getListenerManager().onError(m2mError.toJson());
                    return;
                }

                JSONArray locationsArray = new JSONArray();
                JSONObject data = responseJSON.optJSONObject("data");
                if(null != data && data.has("locations")){
                    locationsArray = data.optJSONArray( "locations" );
                }
                // Example: data {"locations":[...]} passes that array; data without "locations",
                // or data that is not an object, passes an empty array.
                M2MScanState.singleton().getListenerManager().onAvailableScanLocations(locationsArray);
            });
            request.setErrorListener( (e)->{
                JSONObject error = e.toJson();
                Log.PUB_INFO.e("inmarket.M2M", "onError For Checkin:" + e.toJson().toString());
                M2MScanState.singleton().getListenerManager().onError(error);
            });
            // Runs inside the location callback, so the request always carries the location it was
            // given.
            ExecutorUtil.executeNetworkTask(request);
        });
    }
}

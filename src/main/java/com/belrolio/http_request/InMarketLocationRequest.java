/*
 * Requests scan locations from the InMarket SDK and turns its listener events into a start,
 * success or fail callback. fetchScanLocations stores the callback, reports the start, creates an
 * empty ResponseInfo and hands this instance's listener to InMarketUtil. When the SDK reports
 * locations, they are parsed into that ResponseInfo and passed to onSuccess; a failed scan passes
 * the failure JSON as text to onFail.
 */
package com.belrolio.http_request;

import android.content.Context;

import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2mss.M2MScanSenseListener;
import com.belrolio.model.InMarketLocationData;
import com.belrolio.model.UserLibInfo;
import com.belrolio.sdk.InMarketUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * This class is responsible for requesting InMarket Location List
 */
public class InMarketLocationRequest {



    /**
     * Replaced on each fetchScanLocations call; the listener reports to whichever callback was
     * stored last.
     */
    public IRequestResponse callback;

    // constructor
    public InMarketLocationRequest() {

    }

    // ResponseInfo
    public static class ResponseInfo {
        //data
        public ArrayList<InMarketLocationData> locList;
    }

    // interface for responding to errors and success
    public static interface IRequestResponse {
        public void onStartService();
        public void onSuccess(ResponseInfo responseInfo);
        public void onFail(String errMsg);
    }


    /**
     * request the scan locations
     *
     * @param callback
     *            callback to deliver the success / failure
     *
     * @param context
     *            Android context to handle this request
     *
     *
     */
    public void fetchScanLocations(UserLibInfo userLibData, IRequestResponse callback, Context context) {
        this.callback = callback;
        this.callback.onStartService();

        // Created before the request, because the listener writes the parsed locations into it.
        responseInfo = new ResponseInfo();

        InMarketUtil.requestScanLocations(userLibData, scanListener, context);

    }


    public ResponseInfo responseInfo;
    /**
     * One listener per instance; only scan locations and failed scans reach the callback, and the
     * other events only log.
     */
    public M2MScanSenseListener scanListener = new M2MScanSenseListener() {
        @Override
        public void didShowScanner() {
            Log.PUB_INFO.i("inmarket.M2M", "Showing Scanner ");
        }

        @Override
        public void onAvailableProducts(String name, JSONArray products) {
            Log.v("inmarket.M2M", "Available Products: " + products.toString());
        }

        @Override
        public void onAvailableScanLocations(JSONArray scanLocations) {
            super.onAvailableScanLocations(scanLocations);

            // save the scan location data

            responseInfo.locList = InMarketLocationData.parseDataList(scanLocations);

            // deliver the list to the callback

            callback.onSuccess(responseInfo);
        }

        @Override
        public void onFailedScan(String scan, JSONObject product, JSONObject failure) {
            Log.PUB_INFO.i("inmarket.M2M", "Failed Scanning error: " + failure.toString() + " for: " + product.toString());

            callback.onFail(failure.toString());

        }

        @Override
        public void onScanSenseDismissed() {
            Log.PUB_INFO.i("inmarket.M2M", "ScanSense Dismissed");

        }

        @Override
        public void onSuccessfulScan(String scan, JSONObject product) {
            Log.PUB_INFO.i("inmarket.M2M", "Successfully scanned " + product.toString());

        }
    };

}

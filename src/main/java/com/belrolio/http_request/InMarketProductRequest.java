/*
 * Bridges a product lookup to a scan listener: fetchProducts stores the caller's callback, signals
 * onStartService, starts a fresh ResponseInfo and passes the shared scanSenseListener to
 * InMarketUtil.requestProducts. The listener reports back by filling that ResponseInfo with parsed
 * products and calling onSuccess, or by calling onFail with the failure JSON as text; its other
 * events only log. Because the listener reads requestCallback and responseInfo, fetchProducts must
 * run before any listener event arrives.
 */
package com.belrolio.http_request;

import android.content.Context;

import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2mss.M2MScanSenseListener;
import com.belrolio.model.InMarketProductData;
import com.belrolio.model.UserLibInfo;
import com.belrolio.sdk.InMarketUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InMarketProductRequest {

    public IRequestResponse requestCallback;
    public ResponseInfo responseInfo;

    public InMarketProductRequest() {

    }

    /**
     * One listener instance per request object, so a second fetchProducts on the same object sends
     * later events to the newer callback and ResponseInfo.
     */
    public M2MScanSenseListener scanSenseListener = new M2MScanSenseListener() {

        @Override
        public void didShowScanner() {
            Log.PUB_INFO.i("inmarket.M2M", "Showing Scanner ");
        }

        @Override
        public void onAvailableProducts(String scanType, JSONArray products) {
            // The product list goes onto the ResponseInfo made by the latest fetchProducts, and
            // onSuccess then hands that same object to the caller.
            responseInfo.productList = InMarketProductData.parseDataList(products);
            requestCallback.onSuccess(responseInfo);
            Log.v("inmarket.M2M", "Available Products: " + products.toString());
        }

        @Override
        public void onAvailableScanLocations(JSONArray locations) {
            super.onAvailableScanLocations(locations);
        }

        @Override
        public void onFailedScan(String scanType, JSONObject scanInfo, JSONObject failedBecause) {
            Log.PUB_INFO.i("inmarket.M2M", "Failed Scanning error: " + failedBecause.toString() + " for: " + scanInfo.toString());
            // Only the failedBecause object reaches the caller, as its JSON string; scanInfo is
            // logged but not passed on.
            requestCallback.onFail(failedBecause.toString());
        }

        @Override
        public void onScanSenseDismissed() {
            Log.PUB_INFO.i("inmarket.M2M", "ScanSense Dismissed");
        }

        @Override
        public void onSuccessfulScan(String scanType, JSONObject scanInfo) {
            Log.PUB_INFO.i("inmarket.M2M", "Successfully scanned " + scanInfo.toString());
        }

    };

    public static IRequestResponse getCallback(InMarketProductRequest inMarketProductRequest) {
        return inMarketProductRequest.requestCallback;
    }

    public static ResponseInfo getResponseInfo(InMarketProductRequest inMarketProductRequest) {
        return inMarketProductRequest.responseInfo;
    }

    public void fetchProducts(UserLibInfo userLibInfo, String offerId, IRequestResponse callback, Context context) {
        this.requestCallback = callback;
        callback.onStartService();
        this.responseInfo = new ResponseInfo();
        InMarketUtil.requestProducts(userLibInfo, offerId, scanSenseListener);
    }


    public interface IRequestResponse {
        void onSuccess(ResponseInfo responseInfo);

        void onFail(String message);

        void onStartService();
    }

    public static class ResponseInfo {
        public ArrayList<InMarketProductData> productList;
    }

}

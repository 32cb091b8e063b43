// Stand-in for the in-store scan SDK: a ScanSense listener whose callbacks do nothing, for
// listeners that override only some of them.
package com.nortafen.m2mss;

import com.nortafen.m2m.M2MListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class M2MScanSenseListener extends M2MListener implements M2MScanListenerInterface {
    @Override public void didShowScanner() {}
    @Override public void onAvailableProducts(String searchTerm, JSONArray productList) {}
    @Override public void onAvailableScanLocations(JSONArray scanLocationList) {}
    @Override public void onFailedScan(String onlineStoreId, JSONObject response, JSONObject error) {}
    @Override public void onScanSenseDismissed() {}
    @Override public void onSuccessfulScan(String onlineStoreID, JSONObject sourceJson) {}
}

// Stand-in for the in-store scan SDK: the ScanSense listener, the service events plus the scan
// events.
package com.nortafen.m2mss;

import com.nortafen.m2m.M2MListenerInterface;

import org.json.JSONArray;
import org.json.JSONObject;

public interface M2MScanListenerInterface extends M2MListenerInterface {
    void didShowScanner();
    void onAvailableProducts(String searchTerm, JSONArray productList);
    void onAvailableScanLocations(JSONArray scanLocationList);
    void onFailedScan(String onlineStoreId, JSONObject response, JSONObject error);
    void onScanSenseDismissed();
    void onSuccessfulScan(String onlineStoreID, JSONObject sourceJson);
}

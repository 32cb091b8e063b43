// Stand-in for the in-store scan SDK's ScanSense entry point: registers the app's listener, asks
// M2MScanRequestManager for scan locations and products, and opens or closes the scanner screen.
package com.nortafen.m2mss;

import android.app.Activity;
import android.content.Intent;

import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2mss.data.M2MScanState;
import com.nortafen.m2mss.manager.M2MScanManager;
import com.nortafen.m2mss.manager.M2MScanRequestManager;
import com.nortafen.m2mss.view.M2MSSActivity;

import org.json.JSONObject;

public class M2MScanSense {

    public static void registerListener(M2MScanSenseListener listener) {
        M2MScanState.singleton().getListenerManager().register(listener);
    }

    public static void setPublisherUserId(String publisherUserId) {
        M2MSvcConfig.instance().setPublisherUserId(publisherUserId);
    }

    public static void getScanLocations(Activity activity, M2MScanSenseListener listener) {
        if (State.singleton().getContext() == null) {
            State.singleton().setContext(activity.getApplicationContext());
        }
        registerListener(listener);
        M2MScanRequestManager.getScanLocations();
    }

    public static void getProducts(String locationId, M2MScanSenseListener listener) {
        registerListener(listener);
        M2MScanRequestManager.getProducts(locationId);
    }

    /**
     * Opens the scanner for one product of one scan location (their JSON from the lists).
     */
    public static void showScanner(Activity activity, JSONObject location, JSONObject product) {
        Intent intent = new Intent(activity, M2MSSActivity.class);
        intent.putExtra("action", M2MScanManager.START_SCANSENSE);
        intent.putExtra("location", location.toString());
        intent.putExtra("product", product.toString());
        activity.startActivity(intent);
        M2MScanState.singleton().getListenerManager().didShowScanner();
    }

    public static void dismissScanner() {
        M2MSSActivity.dismissScanner();
    }
}

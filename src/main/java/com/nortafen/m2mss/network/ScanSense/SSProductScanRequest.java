/*
 * Reports the outcome of one barcode scan. It sends the user's location fix, the store and product
 * ids as numbers, the scanned code, a status, an optional Base64 image and, for statuses -1 and
 * -2, a failure text. The post path is built from the product id.
 */
package com.nortafen.m2mss.network.ScanSense;

import com.nortafen.m2m.internal.data.UserLocation;
import com.nortafen.m2m.internal.network.Json;
import com.nortafen.m2m.internal.network.RequestID;

import org.json.JSONException;
import org.json.JSONObject;

public class SSProductScanRequest extends SSRequest {

    public UserLocation userLocation;
    public String locationId;
    public String productId;
    public String upc;
    public Integer scanStatus;
    public String scanImage;

    public SSProductScanRequest(UserLocation userLocation, String locationId, String productId, String upc, Integer scanStatus, String scanImage) {
        super();

        // Starts true. M2MSSActivity then sets it again after construction, keeping it only for
        // accepted scans (status 1).
        this.shouldFireEngagementNotAvailable = true;

        this.userLocation = userLocation;
        this.locationId = locationId;
        this.productId = productId;
        this.upc = upc;
        this.scanStatus = scanStatus;
        this.scanImage = scanImage;
    }

    @Override
    public JSONObject postBody(JSONObject json) throws JSONException {

        // userLocation must be non-null, because getLocation is called on it directly.
        Json.androidLocationJson(json, userLocation.getLocation());
        json.put("location_request_id", RequestID.getNextLocationRequestId());
        // Long.parseLong throws NumberFormatException for a non-numeric id such as "A12". That is
        // not a JSONException, so the throws clause here does not cover it.
        json.put("location_id", Long.parseLong(locationId));
        json.put("product_id", Long.parseLong(productId));
        json.put("upc", upc);
        json.put("scan_status", scanStatus);
        // The switch unboxes scanStatus, so a null status throws NullPointerException. Status 1,
        // or any other value, adds no failure_reason.
        switch(scanStatus) {
            case -1:
                json.put("failure_reason", "Invalid upc , Wrong Product");
                break;
            case -2:
                json.put("failure_reason", "You are too far away from the store");
                break;
        }

        // The scan_image key is left out entirely when no image was captured.
        if(scanImage != null) {
            json.put("scan_image", scanImage);
        }
        return json;
    }

    @Override
    public String urlPath() {
        // For example, productId "77" gives "/product/77/scan".
        return String.format("/product/%s/scan", productId);
    }
}

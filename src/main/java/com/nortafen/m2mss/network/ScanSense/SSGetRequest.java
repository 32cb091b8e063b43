/*
 * Builds signed GET requests to the ScanSense host. buildRequest gathers shared fields into one
 * JSONObject: instance id and signature when present, publisher user id, background flag, client
 * time in seconds, release and build values, and request id. It then calls the subclass's postBody
 * to add its own fields, flattens everything with Json.jsonToForm, and appends that as the query
 * string to host plus urlPath. Responses pass through M2MSSConfig.updateFromResponse before the
 * parent's parsing. Subclasses supply postBody and urlPath.
 */
package com.nortafen.m2mss.network.ScanSense;

import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.network.GetNetworkTask;
import com.nortafen.m2m.internal.network.Json;
import com.nortafen.m2m.internal.network.RequestID;
import com.nortafen.m2mss.data.models.M2MSSConfig;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SSGetRequest extends GetNetworkTask {

    @Override
    public String baseUrl() {
        return "scansense.inmrkt.io";
    }

    public static final String logTag = "inmarket." + SSGetRequest.class.getSimpleName();

    @Override
    public Request.Builder buildRequest(Request.Builder builder) {
        JSONObject jsonObject = new JSONObject();

        // Any failure here, including one thrown from a subclass's postBody, is only logged. The
        // request is still built from whatever fields were put before the failure.
        try {
            M2MSvcConfig config = M2MSvcConfig.instance();
            if(config != null) {
                // The signature is sent only alongside an instance id. With no id, neither key is
                // written.
                if (config.getInstanceId() != null) {
                    jsonObject.put("inst_id", config.getInstanceId());
                    jsonObject.put("inst_sign", config.getInstanceIdSignature());
                }
                jsonObject.put("pub_uid", config.getPublisherUserId());
            }
            else
                Log.NETWORK.e(logTag,"Config is null");

            // A foreground app sends "0" and a background app sends "1".
            jsonObject.put("isBackground", State.singleton().isForeground(State.singleton().getContext())  ? "0" : "1");
            // Integer division gives whole seconds. For example, 1234567 ms becomes 1234.
            jsonObject.put("client_timestamp", System.currentTimeMillis() / 1000);
            jsonObject.put("m2m_rels", "367");
            jsonObject.put("m2m_build", String.valueOf(578));
            jsonObject.put("request_id", RequestID.getNextRequestId());

            // postBody runs after the shared fields are in place, so a subclass can add keys or
            // overwrite them. Its return value is ignored because it writes into the same object.
            postBody(jsonObject);
        } catch (Exception e) {
            Log.NETWORK.e(logTag, "Error buiding post for " + this.getClass().getSimpleName());
            Log.NETWORK.e(logTag, "Error " + e.getMessage() + ":" + e.getCause());
            e.printStackTrace();
        }


        // This runs even after a caught exception, so a partly filled object still becomes the
        // query string.
        String formData = Json.jsonToForm(jsonObject);

        Log.NETWORK.v(logTag, this.getClass().getSimpleName() + ":Request body: " + formData);

        // Build the request; the system property m2mss.base_url, when set, replaces "https://" + host
        builder.url(System.getProperty("m2mss.base_url", "https://" + baseUrl()) + urlPath() + "?" + formData);

        // The body is null because every field travels in the URL query built above.
        builder.method("GET", null);

        return builder;
    }

    @Override
    public void parseJson(JSONObject json) throws JSONException {
        // The scan configuration is refreshed from the response before the parent class handles
        // the same JSON.
        M2MSSConfig.updateFromResponse(json);

        super.parseJson(json);
    }
}

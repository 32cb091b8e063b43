// Stand-in for the in-store scan SDK's GET task: an OkNetworkTask (whose run() makes the call and
// reads the reply) that sends its parameters in the URL query and sets the whole URL itself.
package com.nortafen.m2m.internal.network;

import com.nortafen.m2m.internal.log.Log;

import java.util.Arrays;

import okhttp3.ConnectionSpec;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetNetworkTask extends OkNetworkTask {

    public GetNetworkTask() {
        super();
        // The ScanSense requests go to m2mss.base_url when it is set; the shared client allows only
        // TLS, so a plain-http one needs a client that also allows cleartext.
        String base = System.getProperty("m2mss.base_url");
        synchronized (OkNetworkTask.class) {
            if (base != null && base.startsWith("http:")
                    && !httpClient.connectionSpecs().contains(ConnectionSpec.CLEARTEXT)) {
                httpClient = httpClient.newBuilder()
                        .connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT)).build();
            }
        }
    }

    /**
     * null: the SDK's default host.
     */
    @Override
    public String baseUrl() {
        return null;
    }

    @Override
    public JSONObject postBody(JSONObject params) throws JSONException {
        return params;
    }

    @Override
    public Request.Builder buildRequest(Request.Builder builder) {
        initHost();
        JSONObject params = new JSONObject();
        try {
            postBody(params);
        } catch (JSONException e) {
            Log.NETWORK.e(TAG, "JSONException", e);
        }
        return builder.url("https://" + host + urlPath() + "?" + Json.jsonToForm(params)).get();
    }
}

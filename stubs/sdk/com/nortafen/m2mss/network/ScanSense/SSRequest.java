// Stand-in for the in-store scan SDK's ScanSense POST request: the fields of an SSGetRequest
// (shared ones plus postBody), sent as a form body instead of the URL query, since a scan report
// carries its camera image.
package com.nortafen.m2mss.network.ScanSense;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

public abstract class SSRequest extends SSGetRequest {

    @Override
    public Request.Builder buildRequest(Request.Builder builder) {
        HttpUrl url = super.buildRequest(builder).build().url();
        String form = url.encodedQuery() == null ? "" : url.encodedQuery();
        return builder.url(url.newBuilder().query(null).build()).post(RequestBody.create(form, FORM));
    }
}

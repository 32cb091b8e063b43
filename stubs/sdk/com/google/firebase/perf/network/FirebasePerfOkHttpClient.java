// Stand-in for Firebase Performance's OkHttp wrapper (used by the in-store scan SDK's network task):
// runs the call as it is, without timing it.
package com.google.firebase.perf.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class FirebasePerfOkHttpClient {

    public static Response execute(Call call) throws IOException {
        return call.execute();
    }
}

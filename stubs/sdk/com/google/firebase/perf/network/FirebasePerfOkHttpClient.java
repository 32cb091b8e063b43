// Stand-in for the Firebase Performance OkHttp wrapper (firebase-perf's dependencies conflict with
// the build's): hands on to the plain call, measuring nothing.
package com.google.firebase.perf.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public final class FirebasePerfOkHttpClient {
    private FirebasePerfOkHttpClient() {}

    public static Response execute(Call call) throws IOException {
        return call.execute();
    }
}

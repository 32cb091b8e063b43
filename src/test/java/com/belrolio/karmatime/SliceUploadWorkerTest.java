package com.belrolio.karmatime;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.belrolio.crypt.CryptUtil;
import com.belrolio.karmatime.models.KarmaTimeSlice;
import com.belrolio.karmatime.models.SliceType;
import com.belrolio.karmatime.network.SliceUploadWorker;
import com.belrolio.karmatime.storage.KarmaTimeStorage;
import com.github.kevinsawicki.http.HttpRequest;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * J35: SliceUploadWorker against a local server that fails. The library's fixed host is
 * redirected to the local server through http-request's connection factory.
 */
@RunWith(RobolectricTestRunner.class)
public class SliceUploadWorkerTest {
    private HttpServer server;

    @After
    public void tearDown() {
        HttpRequest.setConnectionFactory(null);
        if (server != null) server.stop(0);
    }

    @Test
    public void failedUploadKeepsTheSliceQueued() throws Exception {
        final List<String> paths = Collections.synchronizedList(new ArrayList<String>());
        final byte[] body = URLEncoder.encode(CryptUtil.encryptString(
                "{\"wasProcessedSuccessfully\":false,\"errorMsg\":\"database unavailable\"}"), "utf-8")
                .getBytes(StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            paths.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        final int port = server.getAddress().getPort();
        HttpRequest.setConnectionFactory(new HttpRequest.ConnectionFactory() {
            public HttpURLConnection create(URL url) throws java.io.IOException {
                return (HttpURLConnection) new URL("http", "127.0.0.1", port, url.getFile()).openConnection();
            }
            public HttpURLConnection create(URL url, Proxy proxy) throws java.io.IOException {
                return create(url);
            }
        });

        Application app = RuntimeEnvironment.getApplication();
        long start = System.currentTimeMillis() - 200_000;
        KarmaTimeStorage.enqueueSlice(new KarmaTimeSlice("offer-7", "Example Game", "karmatime", "com.example.game",
                "sess1", "sess1_slice001", SliceType.PERIODIC, start / 1000, start / 1000 + 120,
                System.currentTimeMillis(), 0), app);

        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.<String>emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, 0, null, null, null, null, null);
        ListenableWorker.Result result = new SliceUploadWorker(app, params).doWork();

        assertEquals(Collections.singletonList("/app_all/both_karmatime_record"), paths);
        assertEquals(ListenableWorker.Result.retry(), result);
        List<KarmaTimeSlice> queued = KarmaTimeStorage.getPendingSlices(app);
        assertEquals(1, queued.size());
        assertEquals("sess1_slice001", queued.get(0).sliceId);
        assertEquals(1, queued.get(0).uploadAttempts);
    }
}

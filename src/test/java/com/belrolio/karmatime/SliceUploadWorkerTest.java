/*
 * Runs the slice upload path against a local JDK HttpServer that answers every request with HTTP
 * 500 and an encrypted failure body. http-request's connection factory rewrites each URL to that
 * server and keeps only the path and query. One slice is enqueued, and the test waits until
 * WorkManager has run the upload once and put it back in the queue. It then checks that only one
 * request was made and that the slice is still stored with one attempt counted. tearDown clears
 * the factory so later tests get normal connections.
 */
package com.belrolio.karmatime;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.belrolio.crypt.CryptUtil;
import com.belrolio.karmatime.models.KarmaTimeSlice;
import com.belrolio.karmatime.models.SliceType;
import com.belrolio.karmatime.storage.KarmaTimeStorage;
import com.belrolio.karmatime.tracking.SliceQueue;
import com.cynerix.app.testutil.TestBackend;
import com.cynerix.stubserver.StubServer;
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

/**
 * A queued slice goes up through WorkManager's upload work to a local server that fails.
 * The library's host is redirected to the local server through http-request's connection factory.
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
        // The failure JSON is encrypted with CryptUtil and then URL-encoded, giving a body with
        // wasProcessedSuccessfully false and an error message.
        final byte[] body = URLEncoder.encode(CryptUtil.encryptString(
                "{\"wasProcessedSuccessfully\":false,\"errorMsg\":\"database unavailable\"}"), "utf-8")
                .getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port, which is read back below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Every request path is recorded so the test can check there was exactly one call.
            paths.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        final int port = server.getAddress().getPort();
        HttpRequest.setConnectionFactory(new HttpRequest.ConnectionFactory() {
            public HttpURLConnection create(URL url) throws java.io.IOException {
                // url.getFile() keeps the path and query, so only the scheme, host and port
                // change.
                return (HttpURLConnection) new URL("http", "127.0.0.1", port, url.getFile()).openConnection();
            }
            public HttpURLConnection create(URL url, Proxy proxy) throws java.io.IOException {
                // The proxy is ignored and the same local connection is used.
                return create(url);
            }
        });

        StubServer backend = TestBackend.start(); // a device online, WorkManager started
        Application app = RuntimeEnvironment.getApplication();
        // The slice starts 200 s ago, spans 120 s and is created now.
        long start = System.currentTimeMillis() - 200_000;
        SliceQueue.enqueueSlice(new KarmaTimeSlice("offer-7", "Example Game", "karmatime", "com.example.game",
                "sess1", "sess1_slice001", SliceType.PERIODIC, start / 1000, start / 1000 + 120,
                System.currentTimeMillis(), 0), app);
        // the upload work ran once and waits for its retry
        TestBackend.await(() -> {
            WorkInfo w = uploadWork(app);
            // One run and ENQUEUED means the first run asked for a retry; a success or a failure
            // would have left the work SUCCEEDED or FAILED.
            return w.getRunAttemptCount() == 1 && w.getState() == WorkInfo.State.ENQUEUED;
        });
        // The stub is stopped here because the work's state is already known.
        backend.stop();

        // A single call, to the record endpoint, shows that the retry had not run yet.
        assertEquals(Collections.singletonList("/app_all/both_karmatime_record"), paths);
        List<KarmaTimeSlice> queued = KarmaTimeStorage.getPendingSlices(app);
        assertEquals(1, queued.size());
        assertEquals("sess1_slice001", queued.get(0).sliceId);
        // The failed try is counted on the stored slice.
        assertEquals(1, queued.get(0).uploadAttempts);
    }

    /**
     * Finds the upload work by its tag; get() blocks on WorkManager's future, and any exception,
     * including an empty list at get(0), becomes an AssertionError.
     */
    private static WorkInfo uploadWork(Application app) {
        try {
            return WorkManager.getInstance(app).getWorkInfosByTag("karmatime_upload_immediate").get().get(0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}

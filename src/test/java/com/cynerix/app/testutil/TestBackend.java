package com.cynerix.app.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.belrolio.localcache.LibSharedPrefJson;
import com.belrolio.model.UserLibInfo;
import com.cynerix.stubserver.StubServer;
import com.cynerix.stubserver.User;

import org.json.simple.JSONObject;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the backend replacement on a free loopback port and points every host the app and the
 * SDK stand-ins call at it; runs the main looper until a request's answer has arrived.
 */
public final class TestBackend {
    private TestBackend() {}

    /** Also gives the device the Android id a real one has (the server identifies devices by it). */
    public static StubServer start() throws IOException {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        StubServer server = StubServer.start(0);
        String base = "http://127.0.0.1:" + server.port();
        System.setProperty("belrolio.base_url", base);
        System.setProperty("cynerix.base_url", base);
        System.setProperty("cynerix.faq_url", base + "/faq");
        System.setProperty("m2mss.base_url", base + "/m2mss");
        System.setProperty("fusion.base_url", base + "/fusion/");
        return server;
    }

    /** A new account on the server whose user_info the app holds, as after sign-up or sign-in. */
    public static User signIn(StubServer server) {
        User u = server.state.create();
        LibSharedPrefJson.saveUserInfo(UserLibInfo.parseUserInfo(new JSONObject(server.state.userInfo(u))),
                RuntimeEnvironment.getApplication());
        return u;
    }

    /** Calls a test hook of the server (what only its partners would do), e.g. "/admin/add_points?user_id=1&points=50". */
    public static String admin(StubServer server, String pathAndQuery) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + pathAndQuery).openConnection();
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }

    /**
     * Runs the main looper until the condition holds (requests answer on background threads); its
     * clock moves on with the wall clock, so the app's timers (polls, delays) fire as on a device.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

package com.cynerix.app.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.provider.Settings;

import com.cynerix.stubserver.StubServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Starts the backend replacement on a free loopback port and points every host the app and the
 * SDK stand-ins call at it; runs the main looper until a request's answer has arrived.
 */
public final class TestBackend {
    private TestBackend() {}

    /**
     * Also gives the device the Android id a real one has (the server identifies devices by it) and
     * a connection that reaches this machine only.
     */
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
        // the launcher checks for a connection; a served SDK (AppLovin, Mixpanel, the image loader)
        // calling its own host is refused at once, as on a device without internet; Branch's
        // tracking is off, as a user may set it (no install/open calls to retry)
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        // port 1 of this machine: nothing listens there, and no server started here can take it
        InetSocketAddress closed = new InetSocketAddress(InetAddress.getLoopbackAddress(), 1);
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public java.util.List<Proxy> select(URI uri) {
                return java.util.List.of("127.0.0.1".equals(uri.getHost()) ? Proxy.NO_PROXY
                        : new Proxy(uri.getScheme().startsWith("http") ? Proxy.Type.HTTP : Proxy.Type.SOCKS, closed));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        io.branch.referral.Branch.getInstance().disableTracking(true);
        return server;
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

    /** Runs the main looper until the condition holds (requests answer on background threads). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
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

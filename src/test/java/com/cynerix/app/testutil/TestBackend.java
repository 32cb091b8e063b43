package com.cynerix.app.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import com.belrolio.http_request.BadgeTriggerRequest;
import com.belrolio.http_request.HomeFetchRequest;
import com.belrolio.localcache.GlobalVar;
import com.belrolio.localcache.LibSharedPrefJson;
import com.belrolio.model.UserLibInfo;
import com.belrolio.util.ResourceUtil;
import com.cynerix.app.R;
import com.cynerix.stubserver.StubServer;
import com.cynerix.stubserver.User;
import com.google.android.material.textfield.TextInputLayout;

import org.json.simple.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.IOException;
import java.lang.reflect.Field;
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
import java.time.Duration;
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
    public static StubServer start() throws IOException, ReflectiveOperationException {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // as in a new process: no home fetch or badge request in flight, no reward level read
        // (static state a test before may have left)
        HomeFetchRequest.fetchTask = null;
        BadgeTriggerRequest.task = null;
        GlobalVar.sProfileRewardLevelStatData = null;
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
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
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
        startProviders();
        return server;
    }

    /**
     * Does what Android does with the manifest's providers when the process starts, which
     * Robolectric leaves out: androidx.startup's provider starts WorkManager for this application.
     */
    public static void startProviders() throws ReflectiveOperationException {
        // as in a new process: no WorkManager or start-up registry of an earlier test's application
        for (Field f : new Field[] {WorkManagerImpl.class.getDeclaredField("sDefaultInstance"),
                WorkManagerImpl.class.getDeclaredField("sDelegatedInstance"), AppInitializer.class.getDeclaredField("sInstance")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
        // the app's default process, named after its package as Android names it (WorkManager runs
        // work only there)
        Context app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().processName = app.getPackageName();
        ShadowApplication.setProcessName(app.getPackageName());
        Robolectric.setupContentProvider(InitializationProvider.class, "com.cynerix.app.androidx-startup");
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

    /** A new anonymous account on the server whose user_info the app holds, as after anon_create. */
    public static User anonUser(StubServer server) {
        return useAccount(server, server.state.create());
    }

    /** The app holds this account's user_info, as after a sign-in. */
    public static User useAccount(StubServer server, User u) {
        LibSharedPrefJson.saveUserInfo(UserLibInfo.parseUserInfo(new JSONObject(server.state.userInfo(u))),
                RuntimeEnvironment.getApplication());
        return u;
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

    /** Creates the activity the given one started last, checking its class. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        if (i == null || !cls.getName().equals(i.getComponent().getClassName())) {
            throw new AssertionError("expected a start of " + cls.getName() + ", got " + i);
        }
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** A view of the screen looked up by its resource name, as the library's screens do. */
    public static <T extends View> T view(Activity a, String name) {
        return ResourceUtil.getViewByString(name, a.findViewById(android.R.id.content), a);
    }

    /** Types the text into the field of the screen's text input layout of this resource name. */
    public static void type(Activity a, String container, String text) {
        ((TextInputLayout) view(a, container)).getEditText().setText(text);
    }

    /**
     * Waits for a dialog of this screen that the user answers (one with a button, so not the
     * loader), e.g. a request's answer, and returns it. Dialogs of earlier tests' screens, which
     * their late requests may still show, don't count.
     */
    public static AlertDialog awaitDialog(Activity owner) {
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            Context c = d == null ? null : d.getContext();
            while (c instanceof ContextWrapper w && !(c instanceof Activity)) {
                c = w.getBaseContext();
            }
            return c == owner && d.isShowing() && d.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility() == View.VISIBLE;
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * A finger tap at the middle of what the user sees of this view (its window's touch dispatch
     * decides which view takes it, unlike performClick), scrolled into sight first as a user
     * scrolls to it; it must be shown and have a size.
     */
    public static void tap(View v) {
        shadowOf(Looper.getMainLooper()).idle();
        if (!v.isShown() || v.getWidth() == 0 || v.getHeight() == 0) {
            throw new AssertionError("not on the screen: " + v);
        }
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
            v.getRootView().dispatchTouchEvent(e);
            e.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether a shown button is drawn in the inactive colours (grey fill, grey words). */
    public static boolean greyed(View button) {
        Context c = button.getContext();
        return button.isShown()
                && ViewCompat.getBackgroundTintList(button).getDefaultColor() == c.getColor(R.color.card_cta_bg_inactive)
                && ((TextView) button).getCurrentTextColor() == c.getColor(R.color.card_cta_inactive_text);
    }

    /** The shown text under a view that reads these words (what the user looks for on the screen). */
    public static TextView words(View root, String text) {
        if (root instanceof TextView t && root.isShown() && text.contentEquals(t.getText())) {
            return t;
        }
        for (int i = 0; root instanceof ViewGroup g && i < g.getChildCount(); i++) {
            TextView t = words(g.getChildAt(i), text);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /** The first view of a class under a view (what a dialog builds in code has no id). */
    public static <T extends View> T find(View root, Class<T> cls) {
        if (cls.isInstance(root)) {
            return cls.cast(root);
        }
        if (root instanceof ViewGroup g) {
            for (int i = 0; i < g.getChildCount(); i++) {
                T v = find(g.getChildAt(i), cls);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }
}

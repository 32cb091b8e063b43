/*
 * Opens the Fusion survey wall against the stub backend, which also answers as the provider's
 * server, after an edit to the provider's seed settings forces a failure. setUp starts the stub
 * with an anonymous user and keeps the "fusion" map from the seed. Each test edits that map before
 * openWall, then compares the text the wall reports with the expected message.
 */
package com.belrolio.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;

import com.belrolio.localcache.LibSharedPrefJson;
import com.cynerix.app.testutil.TestBackend;
import com.cynerix.stubserver.JsonMaps;
import com.cynerix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Map;

/** The survey-card wall's failures as the Fusion wall dialog opens it, against the provider's server. */
@RunWith(RobolectricTestRunner.class)
public class FennoRenFusionUtilTest {
    private StubServer server;
    private Map<String, Object> provider;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        TestBackend.anonUser(server);
        // The seed map is edited in place, so changes reach the running stub without a restart.
        provider = JsonMaps.map(server.state.seed, "fusion");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The text the wall reports back (null for a chosen card) once the SDK has answered. */
    private String openWall() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] reported = new String[1];
        FrameLayout container = new FrameLayout(activity);
        // The wall is shown in a fresh container, using the session id sess42 and the stored user;
        // its message callback fills reported.
        FennoRenFusionUtil.showSurveyFusionWall("sess42", LibSharedPrefJson.getUserInfo(activity), container, activity,
                msg -> reported[0] = msg);
        TestBackend.await(() -> reported[0] != null);
        return reported[0];
    }

    @Test
    public void noMatchingSurveyIsNoSurveysAvailable() {
        // With no surveys the provider finds none for the session, and the message names sess42.
        provider.put("surveys", new ArrayList<>());
        assertEquals("No surveys available: No survey matches respondent sess42", openWall());
    }

    @Test
    public void serverErrorReachesTheErrorCallback() {
        // Without currency settings the provider answers 503, and the message carries the status
        // and the raw error body.
        provider.remove("currency");
        assertEquals("Server error, please try again later (503): {\"error_msg\":\"Currency settings are not configured.\"}", openWall());
    }
}

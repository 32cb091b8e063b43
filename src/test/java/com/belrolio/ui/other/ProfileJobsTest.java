package com.belrolio.ui.other;

import static com.cynerix.app.testutil.TestBackend.next;
import static com.cynerix.app.testutil.TestBackend.view;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.GridLayout;
import android.widget.TextView;

import com.belrolio.util.LibResponseUtil;
import com.cynerix.app.testutil.TestBackend;
import com.cynerix.app.ui.home.MainActivity;
import com.cynerix.stubserver.StubServer;
import com.cynerix.stubserver.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J23 profile, J24 profile details, J26 inviter code, J27 invite, J28 earnings history. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    private StubServer server;
    private Activity host;
    private User me;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        LibResponseUtil.sResponseMainActivity = MainActivity.createResponseMainActivity();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        me = server.state.create();
        me.email = "dana@example.com";
        me.username = "dana";
        me.registered = true;
        me.verified = true;
        server.state.credit(me, 1250, "Welcome", null, null, false);
        TestBackend.useAccount(server, me);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void profileShowsServerUserAndAvatarChange() throws Exception {
        MainActivity.openProfile(host);
        ProfileActivity profile = next(host, ProfileActivity.class);
        TestBackend.await(() -> ProfileActivity.getPhotoUrlChoices(profile) != null);
        assertEquals("dana", ((TextView) view(profile, "profile_username")).getText().toString());
        assertEquals("dana@example.com", ((TextView) view(profile, "profile_email")).getText().toString());
        assertEquals("1,250 points", ((TextView) view(profile, "profile_current_points_value")).getText().toString());
        view(profile, "profile_img_container").performClick();
        AlertDialog avatars = TestBackend.awaitDialog();
        GridLayout grid = TestBackend.find(avatars.getWindow().getDecorView(), GridLayout.class);
        grid.getChildAt(1).performClick();
        avatars.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestBackend.await(() -> me.photo != null);
        assertEquals("https://cdn.rewards.example/avatars/2.png", me.photo);
    }
}

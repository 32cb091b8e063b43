/*
 * Tests the missing-rewards claim flow against a stub server. setUp gives an anonymous user one
 * clicked offer and resets InProgressOfferActivity's fetch. openClaim long-presses that offer's
 * row, picks the Missing rewards entry from the menu and waits for the claim form in
 * ContainerLibActivity to show its goal choice. The tests then choose a goal, attach or remove a
 * photo through a picker result delivered by pickPhoto and submit, checking the claim the server
 * stored on the click; or they check that a goal under review stays disabled.
 */
package com.belrolio.ui.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrolio.ui.home.InProgressOfferActivity;
import com.cynerix.app.testutil.TestBackend;
import com.cynerix.stubserver.Params;
import com.cynerix.stubserver.StubServer;
import com.cynerix.stubserver.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/** A missing-rewards claim opened from the in-progress list's long-press menu. */
@RunWith(RobolectricTestRunner.class)
public class MissingRewardsFragmentTest {
    private StubServer server;
    /**
     * The single offer click that both tests claim against; the server stores claims and
     * under-review goals on it.
     */
    private User.Click click;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        User user = TestBackend.anonUser(server);
        // The click takes its id and time from the server's own state, so the server treats it
        // like one it recorded itself.
        click = new User.Click(server.state.newId(), "off_1001", server.state.now());
        user.clicks.add(click);
        InProgressOfferActivity.resetFetch(); // a fresh start: the list fetches
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the claim for the in-progress offer from the list's long-press menu, once the page has loaded. */
    private Activity openClaim() {
        Activity list = Robolectric.buildActivity(InProgressOfferActivity.class).setup().get();
        RecyclerView rows = list.findViewById(id("inprogress_offer_recycler"));
        TestBackend.await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        rows.measure(0, 0);
        // Measuring and laying out at 1080 by 1920 binds the row holders; without this,
        // findViewHolderForAdapterPosition would return null and the long-press would fail.
        rows.layout(0, 0, 1080, 1920);
        rows.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        ((View) TestBackend.words(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Missing rewards").getParent()).performClick();

        // The menu entry starts ContainerLibActivity, and next reads that start from the list
        // screen.
        Activity claim = TestBackend.next(list, ContainerLibActivity.class);
        // The goal radio turns visible only after the form's data has arrived, so callers can tap
        // it straight away.
        TestBackend.await(() -> claim.findViewById(id("goal_select_radio_id")).getVisibility() == View.VISIBLE);
        return claim;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void claimWithAPhotoReachesTheServerWithItsFile() throws Exception {
        Activity claim = openClaim();
        TestBackend.tap(claim.findViewById(id("goal_select_radio_id")));

        // A small file in the app's cache directory; its bytes are what the server has to receive.
        File shot = new File(claim.getCacheDir(), "receipt.png");
        // Seven bytes in all, the length that the uploaded part is checked against.
        Files.write(shot.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        pickPhoto(claim, shot);
        // the photo's delete icon takes it back
        TestBackend.tap(((ViewGroup) claim.findViewById(id("icon_img_delete_container"))).getChildAt(0));
        // The plus sign showing again means the slot is empty, so the next pickPhoto fills that
        // same slot.
        assertTrue(claim.findViewById(id("plus_sign_id")).isShown());
        pickPhoto(claim, shot);

        claim.findViewById(id("submit_btn_id")).performClick();
        // Confirms the precheck dialog, then waits for the server to take the claim.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // The await ends once the server has added the claim to the click.
        TestBackend.await(() -> !click.claims.isEmpty());
        Map<String, Object> claimed = click.claims.get(0);
        assertEquals("g1", claimed.get("goal_id"));
        // The server stores the parts under files as an Object, so this cast is unchecked, hence
        // the annotation on the method.
        List<Params.Part> files = (List<Params.Part>) claimed.get("files");
        assertEquals("receipt.png", files.get(0).fileName());
        // 7 is the length of the array written above, so the whole file was sent.
        assertEquals(7, files.get(0).bytes().length);
    }

    @Test
    public void goalUnderReviewCannotBeChosen() {
        // g1 is marked under review before the claim opens, so the form starts with that goal's
        // state.
        click.underReview.add("g1");
        Activity claim = openClaim();
        assertEquals("Install and open (50 points)", ((TextView) claim.findViewById(id("goal_select_radio_id"))).getText().toString());
        TestBackend.tap(claim.findViewById(id("goal_select_radio_id")));
        // A tap on a goal under review leaves its radio disabled and shows the reason in a toast.
        assertFalse(claim.findViewById(id("goal_select_radio_id")).isEnabled());
        assertEquals("Under review", ShadowToast.getTextOfLatestToast());
    }

    private static void pickPhoto(Activity claim, File shot) {
        // Clicks the first image slot, takes the picker intent it started and answers it with
        // RESULT_OK and the file's Uri, the result a picker returns.
        claim.findViewById(id("add_img_id_1")).performClick();
        Intent picker = shadowOf(claim).getNextStartedActivity();
        shadowOf(claim).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
    }

    private static int id(String name) {
        // Resolves the id from its name in the app's package; an unknown name gives 0, and
        // findViewById then finds nothing.
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }
}

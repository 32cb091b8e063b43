package com.cynerix.app.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.belrolio.util.ResourceUtil;
import com.belrolio.utils_dialog.LoaderDialogUtil;
import com.cynerix.app.R;
import com.cynerix.app.testutil.TestBackend;
import com.cynerix.app.ui.bootup.BootUpActivity;
import com.cynerix.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command, not a test (surefire runs it only by name): the backend
 * replacement, then the app as Android starts it (Application, the launcher with the launcher
 * intent, the screen it leads to; a new device goes through get started and consent). Prints each
 * screen's texts and writes its screenshot under target/start/. -Dstart.tab=home|bonus|rewards
 * picks the tab; -Dstart.click=NAME then taps the menu item or view of that id and shows where it
 * leads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class StartApp {
    private int shots;

    @Test
    public void start() throws Exception {
        StubServer server = TestBackend.start();
        System.out.println("[start] backend replacement on http://127.0.0.1:" + server.port());
        try {
            BootUpActivity boot = Robolectric.buildActivity(BootUpActivity.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
            settle(boot);
            show(boot);
            if (boot.state == BootUpActivity.LaunchState.GET_STARTED) {
                boot.findViewById(R.id.launch_button).performClick();
                settle(boot);
                AlertDialog gdpr = ShadowAlertDialog.getLatestAlertDialog();
                show(gdpr);
                ((CheckBox) gdpr.findViewById(R.id.gdpr_checkbox)).setChecked(true);
                gdpr.findViewById(R.id.gdpr_accept_btn).performClick();
                settle(boot);
            }
            if (shadowOf(boot).peekNextStartedActivity() == null) {
                show(ShadowAlertDialog.getLatestAlertDialog()); // the launcher stayed: what it tells
                return;
            }
            Activity screen = next(boot);
            if (System.getProperty("start.tab") != null) {
                tap(screen, "navigation_" + System.getProperty("start.tab"));
            }
            show(screen);
            String click = System.getProperty("start.click");
            if (click != null) {
                AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
                tap(screen, click);
                if (shadowOf(screen).peekNextStartedActivity() != null) {
                    show(next(screen));
                } else if (ShadowAlertDialog.getLatestAlertDialog() != before) {
                    show(ShadowAlertDialog.getLatestAlertDialog());
                }
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Runs the app for a moment, its clock going with the wall clock, until the screen's own loader
     * is down (its requests have answered) or it started another screen.
     */
    private static void settle(Activity a) throws InterruptedException {
        long end = System.currentTimeMillis() + 1500;
        long limit = end + 15000;
        while (System.currentTimeMillis() < limit && (System.currentTimeMillis() < end || LoaderDialogUtil.mContext == a
                && LoaderDialogUtil.mLoaderDialog != null && LoaderDialogUtil.mLoaderDialog.isShowing()
                && shadowOf(a).peekNextStartedActivity() == null)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // animations of what just came end
    }

    /** The screen the given one started last, created as Android would. */
    private static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        settle(a);
        return a;
    }

    /** A menu item of the app bar, else a view, by its id name. */
    private static void tap(Activity a, String idName) throws InterruptedException {
        int id = ResourceUtil.getViewIdFromString(idName, a);
        Toolbar bar = find(a.getWindow().getDecorView(), Toolbar.class);
        if (bar == null || bar.getMenu().findItem(id) == null || !bar.getMenu().performIdentifierAction(id, 0)) {
            a.findViewById(id).performClick();
        }
        settle(a);
    }

    private static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v) && v.isShown()) {
            return cls.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup g && i < g.getChildCount(); i++) {
            T found = find(g.getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void show(Activity a) throws Exception {
        show(a.getClass().getSimpleName(), a.getWindow().getDecorView());
    }

    private void show(AlertDialog d) throws Exception {
        show("dialog", d.getWindow().getDecorView());
    }

    private void show(String name, View root) throws Exception {
        System.out.println("== " + name);
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        texts.forEach(t -> System.out.println("  " + t));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        endAnimations(root);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start/" + (++shots) + "-" + name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: " + file.getAbsolutePath());
    }

    /**
     * Views as they stand once their animations are over: no frame is ever drawn here, so an
     * animation (rows sliding in) would stay at its first frame in the picture.
     */
    private static void endAnimations(View v) {
        v.clearAnimation();
        if (v instanceof ViewGroup g) {
            g.setLayoutAnimation(null);
            for (int i = 0; i < g.getChildCount(); i++) {
                endAnimations(g.getChildAt(i));
            }
        }
    }

    /** Visible texts (labels, buttons) in view order, and the app bar's menu titles. */
    private static void collect(View v, List<String> texts) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView t && t.getText().toString().trim().length() > 0) {
            texts.add(t.getText().toString().trim().replace('\n', ' '));
        }
        if (v instanceof Toolbar bar) {
            Menu menu = bar.getMenu();
            List<String> items = new ArrayList<>();
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).isVisible()) {
                    items.add(String.valueOf(menu.getItem(i).getTitle()));
                }
            }
            if (!items.isEmpty()) {
                texts.add("[menu] " + String.join(" | ", items));
            }
        }
        if (v instanceof ViewGroup g) {
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), texts);
            }
        }
    }
}

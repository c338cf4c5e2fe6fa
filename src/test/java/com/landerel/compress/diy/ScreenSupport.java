/*
 * Every screen test starts from the same app state, set up by resetApp before each test and
 * cleaned up by stopServer after it. resetApp clears static state and points external storage at
 * DataFactory.ROOT_PATH, emptying it. It grants all-files access, then starts ApiServer on a free
 * port and stores its URL in app_config before AppConfig.init runs. The helpers drive the main
 * looper, open activities, follow started intents, and find views and texts by what is visible.
 */
package com.landerel.compress.diy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landerel.compress.diy.ad.AdConfig;
import com.landerel.compress.diy.ad.AdSdkHelper;
import com.landerel.compress.diy.ad.BaseAdActivity;
import com.landerel.compress.diy.util.DataFactory;
import com.landerel.compress.diy.util.UserManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import server.ApiServer;

/** Shared set-up for screen tests: a fresh app state and the API server stand-in on loopback. */
public abstract class ScreenSupport {
    /**
     * The permission the tests grant or deny to control all-files access.
     */
    protected static final String STORAGE = "android.permission.MANAGE_EXTERNAL_STORAGE";
    /**
     * Started fresh in each resetApp and stopped in stopServer, so no test shares a server or port
     * with another.
     */
    protected ApiServer server;

    @Before
    public void resetApp() throws Exception {
        // Clearing EventBus's static default makes the next getDefault build a new bus.
        // Subscribers left by an earlier test's activities then receive nothing.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // Ad switches and counters are static and survive between tests, so each test starts from
        // ads on, none shown and no last screen.
        AdConfig.adsBlocked = false;
        AdConfig.adsEnabled = true;
        AdConfig.interstitialCount = 0;
        BaseAdActivity.lastActivityName = null;
        UserManager.getInstance().refresh();
        AdSdkHelper.init(null); // LauncherActivity does this before any ad screen opens
        shadowOf(Looper.getMainLooper()).idle(); // its success is posted: lost if no test idles
        // DataFactory.ROOT_PATH is fixed at its first use: every test's storage is that folder, emptied
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(DataFactory.ROOT_PATH));
        // Reverse path order visits children before their folder, so every folder is already empty
        // when it is deleted.
        try (Stream<Path> all = Files.walk(storage().toPath())) {
            all.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        } catch (java.io.IOException e) {
            // nothing there yet
        }
        // Recreated empty, so MediaIndex and the loaders always find the folder and see only files
        // this test wrote.
        storage().mkdirs();
        // all-files access follows the app's MANAGE_EXTERNAL_STORAGE grant (app-op at its default)
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(),
                RuntimeEnvironment.getApplication().getPackageName(), AppOpsManager.MODE_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Port 0 lets the system choose any free port, and server.port() reports the one chosen.
        server = ApiServer.start(0);
        // commit writes synchronously, so the URL is stored before the next line runs.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_config", 0).edit()
                .putString("api_base_url", "http://127.0.0.1:" + server.port() + "/").commit();
        com.landerel.compress.diy.config.AppConfig.init();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static java.io.File storage() {
        return Environment.getExternalStorageDirectory();
    }

    /** Runs the main looper until the condition holds (background work may post to it). */
    protected static void waitUntil(BooleanSupplier condition) {
        // Polling gives up after 15 seconds with an AssertionError. Each pass runs what is queued
        // on the main looper, then sleeps 20 ms so background threads can post more.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void idleFor(long millis) {
        // Moves the looper clock forward, running delayed tasks that fall due within that span as
        // well as ones already queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup takes the activity through create, start, postCreate, resume and visible, so its
        // views are laid out when returned.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> cls) {
        return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** The next activity the given one started, opened as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // followed once. No intent, or one for another class, fails with what was found.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " but got " + next);
        }
        return open(expected, next);
    }

    protected static Dialog latestDialog() {
        // Null when no dialog has been shown.
        return ShadowDialog.getLatestDialog();
    }

    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden view drops its whole subtree, so texts under a gone container are never
        // collected. Empty texts are skipped too, and the result is in depth-first order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    protected static View withText(View root, String text) {
        // Unlike texts, this ignores visibility and returns the first exact match found
        // depth-first, or null when none matches.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the button with that text in the latest dialog. */
    protected static void tapInDialog(String text) {
        View button = withText(latestDialog().getWindow().getDecorView(), text);
        if (button == null) {
            // On failure the message lists the dialog's visible texts. After a tap, idling the
            // looper runs what the click posted.
            throw new AssertionError("no " + text + " in " + texts(latestDialog().getWindow().getDecorView()));
        }
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Checks LauncherActivity's startup. It restores the saved user and asks the server for a
 * per-channel config, trying at most three times before moving on. It decides whether ads are
 * blocked and always ends in MainActivity. The base URL is set in the app_config preferences.
 * serveConfig restarts the API server on a free port with a given config file, then points that
 * URL at it. A separate failing server counts how many times the config is requested. An ad SDK
 * init failure is driven by calling the failure callback directly.
 */
package com.landerel.compress.diy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.FrameLayout;

import com.landerel.compress.diy.R;
import com.landerel.compress.diy.ScreenSupport;
import com.landerel.compress.diy.ad.AdConfig;
import com.landerel.compress.diy.util.UserManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest extends ScreenSupport {

    /**
     * Idles 500 ms per check until the launcher has queued its next activity; the launcher must
     * also be finishing, so it does not stay in the back stack.
     */
    private static MainActivity toMain(LauncherActivity launcher) {
        waitUntil(() -> {
            idleFor(500);
            Intent next = shadowOf(launcher).peekNextStartedActivity();
            return next != null;
        });
        assertTrue(launcher.isFinishing());
        return follow(launcher, MainActivity.class);
    }

    /**
     * commit writes synchronously, so the URL is already stored when the activity reads it.
     */
    private static void setBaseUrl(String url) {
        RuntimeEnvironment.getApplication().getSharedPreferences("app_config", 0).edit()
                .putString("api_base_url", url).commit();
    }

    /**
     * The config JSON goes to a temp file. The server restarts on port 0, so the system picks a
     * free port. The property is set only while start runs and is cleared in finally, so later
     * starts don't load this file. The base URL is then pointed at the new port.
     */
    private void serveConfig(String json) throws Exception {
        File file = File.createTempFile("config", ".json");
        Files.write(file.toPath(), json.getBytes("UTF-8"));
        server.stop();
        System.setProperty("apiserver.config", file.getPath());
        try {
            server = ApiServer.start(0);
        } finally {
            System.clearProperty("apiserver.config");
        }
        setBaseUrl("http://127.0.0.1:" + server.port() + "/");
    }

    @Test
    public void startupReadsSavedUserAndConfigThenOpensMainWithAds() {
        // A saved user in the "user" preferences is enough for isLogin to be true after startup,
        // without any network login.
        RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit()
                .putString("user", "{\"username\":\"saved\",\"loginType\":\"1\"}").commit();
        MainActivity main = toMain(open(LauncherActivity.class));
        assertTrue(UserManager.getInstance().isLogin());
        assertFalse(AdConfig.adsBlocked);
        // The ad container holds exactly one view: the banner that the ad SDK stub renders.
        assertEquals(1, ((FrameLayout) main.findViewById(R.id.fl_ad_container)).getChildCount());
    }

    @Test
    public void channelEntry12BlocksAdsAndOtherChannelsDoNot() throws Exception {
        // The same value 1.2 blocks ads only under the vivo key; under huawei it leaves ads on.
        serveConfig("{\"huawei\": \"1.2\", \"vivo\": \"1.0\"}");
        toMain(open(LauncherActivity.class));
        assertFalse(AdConfig.adsBlocked);

        serveConfig("{\"vivo\": \"1.2\"}");
        MainActivity main = toMain(open(LauncherActivity.class));
        assertTrue(AdConfig.adsBlocked);
        assertEquals(0, ((FrameLayout) main.findViewById(R.id.fl_ad_container)).getChildCount());
    }

    @Test
    public void configAskedThreeTimesThenStartupMovesOn() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        // Answers every request with status 500 and no body (-1 means no response body) and counts
        // the requests, so the test sees exactly how many times the config is asked for.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            asked.incrementAndGet();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        try {
            setBaseUrl("http://127.0.0.1:" + failing.getAddress().getPort() + "/");
            toMain(open(LauncherActivity.class));
            // Three failed requests and no more, and a missing config leaves ads unblocked.
            assertEquals(3, asked.get());
            assertFalse(AdConfig.adsBlocked);
        } finally {
            failing.stop(0);
        }
    }

    @Test
    public void failingAdSdkInitBlocksAdsAndOpensMain() {
        LauncherActivity launcher = open(LauncherActivity.class);
        // The TTAdSdk stub only ever reports success, so the failure path is triggered by calling
        // fail on the callback directly; this blocks ads and starts MainActivity at once, with no
        // idling.
        new SdkInitCallback(launcher).fail(4000, "init failed");
        assertTrue(AdConfig.adsBlocked);
        assertEquals(MainActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Drives the app from the entry the manifest declares, one started activity after another. It
 * accepts the consent dialog once if the first screen shows it. Each next screen is taken from the
 * intent the current one queued and printed by its visible texts. The walk stops at MainActivity,
 * or at a screen that finishes without starting anything. It then draws the last screen's window
 * into target/screen.png. The API server runs on port 8765 for the whole walk and is stopped in
 * the finally block, even when a step throws.
 */
package com.landerel.compress.diy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import server.ApiServer;

/**
 * The README's start command (not part of the test run): opens the manifest's launcher activity
 * as a new user would, with the API server stand-in on its default port, and prints each screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start(8765);
        try {
            // The intent is limited to this app's package, so the query matches only its own
            // launcher entries; get(0) throws IndexOutOfBoundsException if the manifest declares
            // none.
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
            // asSubclass throws ClassCastException if the resolved class is not an Activity.
            Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            // setClassName turns the query intent into an explicit one for the resolved component,
            // so the opened activity receives a matching launch intent.
            Activity screen = ScreenSupport.open(launcher, main.setClassName(info.activityInfo.packageName, info.activityInfo.name));
            print(screen);
            // The dialog is handled only on the first screen and only while it is still showing;
            // 同意 is matched by the button's text.
            if (ScreenSupport.latestDialog() != null && ScreenSupport.latestDialog().isShowing()) {
                System.out.println("[dialog] " + ScreenSupport.texts(ScreenSupport.latestDialog().getWindow().getDecorView()));
                System.out.println("-> tap 同意");
                ScreenSupport.tapInDialog("同意");
            }
            while (true) {
                Activity from = screen;
                // The wait ends once the current screen has queued a start. It also ends if the
                // screen is finishing with nothing queued, except for a StartActivity, which can
                // end the wait only by queuing a start.
                ScreenSupport.waitUntil(() -> {
                    ScreenSupport.idleFor(200);
                    return shadowOf(from).peekNextStartedActivity() != null || from.isFinishing() && !from.getClass().getSimpleName().equals("StartActivity");
                });
                // Unlike the peek in the condition, this call takes the intent off the queue; null
                // means the screen finished without starting anything, which ends the walk.
                Intent next = shadowOf(from).getNextStartedActivity();
                if (next == null) {
                    break;
                }
                // This assumes an explicit intent: a started intent without a component would
                // throw NullPointerException here.
                screen = ScreenSupport.open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
                ScreenSupport.idleFor(1000);
                print(screen);
                // MainActivity ends the walk even if it goes on to start other screens.
                if (screen.getClass().getSimpleName().equals("MainActivity")) {
                    break;
                }
            }
            View root = screen.getWindow().getDecorView();
            // createBitmap throws for a width or height of 0, for example when the window was
            // never laid out; the Math.max calls make that case save a 1x1 image instead.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, so the target folder must already
            // exist or FileOutputStream throws FileNotFoundException.
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("saved target/screen.png");
        } finally {
            server.stop();
        }
    }

    /**
     * Prints the activity's simple class name in brackets, followed by its texts, for example
     * "[MainActivity] ...".
     */
    private static void print(Activity screen) {
        System.out.println("[" + screen.getClass().getSimpleName() + "] " + ScreenSupport.texts(screen.getWindow().getDecorView()));
    }
}

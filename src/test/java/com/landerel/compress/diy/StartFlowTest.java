/*
 * Checks the first-run path: StartActivity shows a consent dialog that only a choice can close.
 * Accepting finishes StartActivity, which hands off to LauncherActivity and then to MainActivity.
 * On MainActivity the type list holds five entries and the history list holds only its empty row.
 * Once consent has been given, a new StartActivity forwards to LauncherActivity at once. Declining
 * is not stored, so the next StartActivity stays open and asks again.
 */
package com.landerel.compress.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.landerel.compress.diy.activity.LauncherActivity;
import com.landerel.compress.diy.activity.MainActivity;
import com.landerel.compress.diy.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest extends ScreenSupport {

    /**
     * Rechecks until the launcher has queued its next activity; each failed check runs advance,
     * which idles 1100 ms and then looks again, so slow startup steps get time to finish.
     */
    static MainActivity launchToMain(LauncherActivity launcher) {
        waitUntil(() -> shadowOf(launcher).peekNextStartedActivity() != null
                || advance(launcher));
        return follow(launcher, MainActivity.class);
    }

    /**
     * Returns true only when a start was queued during that idle, which ends the wait in
     * launchToMain.
     */
    private static boolean advance(LauncherActivity launcher) {
        idleFor(1100);
        return shadowOf(launcher).peekNextStartedActivity() != null;
    }

    @Test
    public void consentThenLauncherReachesMain() {
        StartActivity start = open(StartActivity.class);
        Dialog consent = latestDialog();
        assertTrue(texts(consent.getWindow().getDecorView()).contains("同意"));
        // Back press and an outside touch are both tried before the assertion, so neither of them
        // may dismiss the dialog.
        consent.onBackPressed();
        consent.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertTrue(consent.isShowing()); // only a choice closes it
        tapInDialog("同意");
        assertTrue(start.isFinishing());
        LauncherActivity launcher = follow(start, LauncherActivity.class);
        MainActivity main = launchToMain(launcher);
        waitUntil(() -> ((RecyclerView) main.findViewById(R.id.type)).getAdapter().getItemCount() == 5);
        RecyclerView history = main.findViewById(R.id.recycler_picker_media);
        // BaseQuickAdapter counts its empty layout as one row when an empty layout is set and
        // there is no data, so a count of 1 means no history items.
        waitUntil(() -> history.getAdapter().getItemCount() == 1); // the empty view
        assertTrue(texts(main.getWindow().getDecorView()).contains("全部"));

        // After consent, a fresh StartActivity finishes immediately and queues LauncherActivity
        // without showing the dialog.
        StartActivity second = open(StartActivity.class);
        assertTrue(second.isFinishing());
        assertEquals(LauncherActivity.class.getName(),
                shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void decliningClosesWithoutStarting() {
        StartActivity start = open(StartActivity.class);
        tapInDialog("不同意");
        assertTrue(start.isFinishing());
        assertNull(shadowOf(start).getNextStartedActivity());
        // Declining was not remembered: a new StartActivity stays open, presumably to ask again.
        assertFalse(open(StartActivity.class).isFinishing());
    }
}

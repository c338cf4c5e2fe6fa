/*
 * Covers the file browser WenjActivity: how it sorts and filters the storage root, and how it
 * walks into and back out of folders. It also checks that ticked files go to the compress screen,
 * archives get an extract offer, other files open through a content URI, and all-files access is
 * requested when storage permission is missing. The helpers read only the rows attached to the
 * RecyclerView, so the tall screen qualifier keeps every row of these short listings laid out.
 */
package com.landerel.compress.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.landerel.compress.diy.activity.JywjActivity;
import com.landerel.compress.diy.activity.LauncherActivity;
import com.landerel.compress.diy.activity.MainActivity;
import com.landerel.compress.diy.activity.WenjActivity;
import com.landerel.compress.diy.activity.YsActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class BrowseFilesTest extends ScreenSupport {

    /**
     * Writes the relative path itself as the file's contents, creating parent folders, and returns
     * the file under storage().
     */
    private static File make(String path) throws Exception {
        File file = new File(storage(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), path.getBytes());
        return file;
    }

    /**
     * Idles first so a pending load can finish, then returns the names of the attached rows in
     * screen order.
     */
    private static List<String> names(WenjActivity screen) {
        idleFor(100);
        RecyclerView list = screen.findViewById(R.id.recycler_home);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_item_home_file_name)).getText().toString());
        }
        return out;
    }

    /**
     * Returns the view with the given id inside the row named exactly name. The failure message
     * lists what was shown, for example no row x in [A.txt, docs].
     */
    private static View row(WenjActivity screen, String name, int id) {
        names(screen);
        RecyclerView list = screen.findViewById(R.id.recycler_home);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.contentEquals(((TextView) row.findViewById(R.id.tv_item_home_file_name)).getText())) {
                return row.findViewById(id);
            }
        }
        throw new AssertionError("no row " + name + " in " + names(screen));
    }

    private static void tap(WenjActivity screen, String name) {
        row(screen, name, R.id.ll_item_home_file).performClick();
        idleFor(100);
    }

    @Test
    public void browsesTicksExtractsAndOpensFromTheMainMenu() throws Exception {
        File txt = make("A.txt");
        File zip = make("b.zip");
        make("docs/x.txt");
        MainActivity main = StartFlowTest.launchToMain(open(LauncherActivity.class));
        main.findViewById(R.id.img_tj).performClick();
        main.findViewById(R.id.ccl_jianyi).performClick();
        WenjActivity screen = follow(main, WenjActivity.class);
        TextView header = screen.findViewById(R.id.tv_home_folder);
        // Folders are not put first: docs sorts after the files by name.
        assertEquals(Arrays.asList("A.txt", "b.zip", "docs"), names(screen));

        tap(screen, "docs");
        // Inside a folder, the header gains a back prompt on its own line. Tapping the header goes
        // up, and at the root the header shows the bare path.
        assertEquals("返回上一级\n" + new File(storage(), "docs").getAbsolutePath(), header.getText().toString());
        assertEquals(Arrays.asList("x.txt"), names(screen));
        header.performClick();
        assertEquals(storage().getAbsolutePath(), header.getText().toString());
        assertEquals(Arrays.asList("A.txt", "b.zip", "docs"), names(screen));

        row(screen, "A.txt", R.id.iv_item_home_file_check).performClick();
        row(screen, "b.zip", R.id.iv_item_home_file_check).performClick();
        screen.findViewById(R.id.btnSelect).performClick();
        Intent ys = shadowOf(screen).getNextStartedActivity();
        assertEquals(YsActivity.class.getName(), ys.getComponent().getClassName());
        // Ticked paths reach YsActivity as one string joined by "' '", the form CommandBuilder
        // expects, with the count in "size".
        assertEquals(txt.getAbsolutePath() + "' '" + zip.getAbsolutePath(), ys.getStringExtra("path"));
        assertEquals(2, ys.getIntExtra("size", 0));

        tap(screen, "b.zip");
        assertTrue(texts(latestDialog().getWindow().getDecorView()).contains("是否需要解压此文件？"));
        tapInDialog("是");
        assertEquals(zip.getAbsolutePath(), follow(screen, JywjActivity.class).getIntent().getStringExtra("path"));

        // A text/plain viewer is registered so the VIEW intent for A.txt resolves; without one the
        // browser shows a dialog instead, as withoutAnAppOrATickItSaysSo checks.
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.TextViewer");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, filter);
        tap(screen, "A.txt");
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        // The file is handed over through the app's file provider under the external path name,
        // not as a file URI.
        assertEquals("content://com.landerel.compress.diy.fileprovider/external/A.txt", view.getData().toString());
    }

    /**
     * Order is by lowercase name, so B.pdf sits between android and c.txt. Names starting with a
     * dot are left out, and so is Android with that exact case, while lower-case android stays.
     * The folder count includes the hidden .nomedia, giving 2项.
     */
    @Test
    public void listsByLowercaseNameSkippingHiddenAndAndroidWithFolderCounts() throws Exception {
        make("c.txt");
        make("B.pdf");
        make("a/.nomedia");
        make("a/one.txt");
        make(".hidden");
        make("Android/data/x");
        make("android/x");
        WenjActivity screen = open(WenjActivity.class);
        assertEquals(Arrays.asList("a", "android", "B.pdf", "c.txt"), names(screen));
        assertEquals("2项", ((TextView) row(screen, "a", R.id.tv_item_home_file_des)).getText().toString());
        // Files hide the description line that folders use for their item count.
        assertEquals(View.GONE, row(screen, "c.txt", R.id.tv_item_home_file_des).getVisibility());
    }

    /**
     * After entering docs, a pause and resume relists the root and resets the header to the bare
     * root path.
     */
    @Test
    public void comingBackListsTheRootUnderTheRootHeader() throws Exception {
        make("docs/x.txt");
        ActivityController<WenjActivity> controller = Robolectric.buildActivity(WenjActivity.class).setup();
        WenjActivity screen = controller.get();
        tap(screen, "docs");
        controller.pause().resume();
        assertEquals(Arrays.asList("docs"), names(screen));
        assertEquals(storage().getAbsolutePath(), ((TextView) screen.findViewById(R.id.tv_home_folder)).getText().toString());
    }

    /**
     * Confirming with nothing ticked only toasts, and opening a file no app can view shows a
     * message dialog and starts nothing.
     */
    @Test
    public void withoutAnAppOrATickItSaysSo() throws Exception {
        make("notes.txt");
        WenjActivity screen = open(WenjActivity.class);
        screen.findViewById(R.id.btnSelect).performClick();
        assertEquals("请先选择", ShadowToast.getTextOfLatestToast());
        tap(screen, "notes.txt");
        assertTrue(texts(latestDialog().getWindow().getDecorView()).contains("未找到能打开当前文件的程序！"));
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    /**
     * Holding for 1000 ms counts as a long press. The following up event must not also count as a
     * tap, which on b.zip would raise the extract dialog.
     */
    @Test
    public void longPressDoesNotAlsoOpenTheRow() throws Exception {
        make("b.zip");
        WenjActivity screen = open(WenjActivity.class);
        View row = row(screen, "b.zip", R.id.ll_item_home_file);
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idleFor(1000);
        row.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        idleFor(100);
        assertNull(latestDialog());
    }

    /**
     * With flag 3 the browser starts at the folder passed in "path" and shows it in the header
     * without the back prompt.
     */
    @Test
    public void flagThreeBrowsesFromThePathItWasGiven() throws Exception {
        make("top.txt");
        File dir = make("out/inner/x.zip").getParentFile();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WenjActivity.class)
                .putExtra("flag", 3).putExtra("path", dir.getAbsolutePath());
        WenjActivity screen = open(WenjActivity.class, intent);
        assertEquals(dir.getAbsolutePath(), ((TextView) screen.findViewById(R.id.tv_home_folder)).getText().toString());
        assertEquals(Arrays.asList("x.zip"), names(screen));
    }

    /**
     * With storage denied, confirm still toasts that nothing is ticked, and the dialog's confirm
     * opens the all-files access settings for this package.
     */
    @Test
    public void withoutAccessConfirmOpensTheAllFilesAccessPage() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        WenjActivity screen = open(WenjActivity.class);
        screen.findViewById(R.id.btnSelect).performClick();
        assertEquals("请先选择", ShadowToast.getTextOfLatestToast());
        tapInDialog("确定");
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        assertEquals("package:com.landerel.compress.diy", settings.getData().toString());
    }
}

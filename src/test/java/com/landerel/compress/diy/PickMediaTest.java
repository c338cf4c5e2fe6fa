/*
 * Runs the media pickers against a fake media index built from real files in the test storage
 * folder. Each test writes files with make, and MediaIndex answers the pickers' queries by listing
 * that folder and sorting the files by extension. A test then drives a screen: the main menu's
 * picture picker, the loader, or PickerMediaActivity opened through picker with a type, a max and
 * a min. The grid helpers wait until every row has a laid-out cell before tapping or reading tick
 * boxes. Tips are read from the latest dialog.
 */
package com.landerel.compress.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Parcel;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.landerel.compress.diy.activity.LauncherActivity;
import com.landerel.compress.diy.activity.MainActivity;
import com.landerel.compress.diy.activity.PickerMediaActivity;
import com.landerel.compress.diy.activity.SelectpicActivity;
import com.landerel.compress.diy.activity.YsActivity;
import com.landerel.compress.diy.entity.MediaModel;
import com.landerel.compress.diy.entity.PickerMediaParameter;
import com.landerel.compress.diy.util.MediaLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The tall screen qualifier keeps every grid row on screen, so each position has a view holder for
 * cell to return.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class PickMediaTest extends ScreenSupport {

    /** The device's media index: the files in storage(), by extension, under images, video or audio. */
    public static class MediaIndex extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String kind = uri.getPathSegments().get(1);
            MatrixCursor cursor = new MatrixCursor(projection);
            // The folder exists because resetApp empties and recreates it before each test.
            // Sorting by path fixes the row order, so a.jpg comes before b.png in the grids.
            File[] files = storage().listFiles();
            Arrays.sort(files);
            for (File file : files) {
                // A name without a dot gives lastIndexOf -1, so the whole name becomes the
                // extension and the file counts as an image.
                String ext = file.getName().substring(file.getName().lastIndexOf('.') + 1);
                // mp4 maps to video and mp3 to audio. Every other extension maps to images, so
                // b.png and a.jpg both answer an images query and v.mp4 only a video one.
                if (!kind.equals(ext.equals("mp4") ? "video" : ext.equals("mp3") ? "audio" : "images")) {
                    continue;
                }
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++) {
                    // Only the path, display name and size come from the file. Any other requested
                    // column reads 65000; the loader test expects that as 01:05 on video and audio
                    // rows and as an empty duration on images.
                    row[i] = projection[i].equals("_data") ? file.getPath()
                            : projection[i].equals("_display_name") ? file.getName()
                            : projection[i].equals("_size") ? file.length() : (Object) 65000L;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes change nothing: insert gives no URI, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void mediaIndex() {
        Robolectric.setupContentProvider(MediaIndex.class, "media");
    }

    /**
     * The file's content is its own name, so its size is the name's length; "a.jpg" is 5 bytes.
     * The returned model is what picker tests pass in as a preselection and compare returned picks
     * against.
     */
    private static MediaModel make(String name) throws Exception {
        File file = new File(storage(), name);
        Files.write(file.toPath(), name.getBytes());
        return new MediaModel(file.getPath(), name, "", "", 0);
    }

    /**
     * The three ints are written in the order the parameter's CREATOR reads them. The tests bear
     * out type 1 images, 2 video, 3 audio, then the most and the fewest picks; picker(3, 1, 2)
     * means audio, at most 1, at least 2.
     */
    static Intent picker(int type, int max, int min) {
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(type);
        parcel.writeInt(max);
        parcel.writeInt(min);
        // Rewinding to the start lets createFromParcel read the ints just written rather than from
        // past their end.
        parcel.setDataPosition(0);
        return new Intent(RuntimeEnvironment.getApplication(), PickerMediaActivity.class)
                .putExtra("PickerMediaOptions", PickerMediaParameter.CREATOR.createFromParcel(parcel));
    }

    private static View cell(RecyclerView grid, int position) {
        // This returns null for a position with no laid-out row, so callers first wait in loaded.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean ticked(RecyclerView grid, int position) {
        return ((CheckBox) cell(grid, position).findViewById(R.id.cb_item)).isChecked();
    }

    private static void tap(RecyclerView grid, int position) {
        cell(grid, position).performClick();
        // The 100 ms idle lets posted updates run, such as a tick change or a tip dialog, before
        // the test checks them.
        idleFor(100);
    }

    private static RecyclerView loaded(View screen, int id, int count) {
        RecyclerView list = screen.findViewById(id);
        // Both counts must match: the adapter being filled by the background load is not enough,
        // since each row also needs a child view before cell can reach it.
        waitUntil(() -> list.getAdapter().getItemCount() == count && list.getChildCount() == count);
        idleFor(100);
        return list;
    }

    private static String tip() {
        // A list of the dialog's visible texts as a string, so a single message reads "[message]".
        return texts(latestDialog().getWindow().getDecorView()).toString();
    }

    @Test
    public void picksPicturesFromTheMainMenuForCompression() throws Exception {
        MediaModel a = make("a.jpg");
        make("b.png");
        make("v.mp4");
        MainActivity main = StartFlowTest.launchToMain(open(LauncherActivity.class));
        main.findViewById(R.id.img_tj).performClick();
        // The video option only starts SelectpicActivity with type 2. Popping that intent here
        // leaves the picture option's intent for follow to open.
        main.findViewById(R.id.img_video).performClick();
        Intent videos = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectpicActivity.class.getName(), videos.getComponent().getClassName());
        assertEquals(2, videos.getIntExtra("type", 0));
        main.findViewById(R.id.img_pic).performClick();
        SelectpicActivity screen = follow(main, SelectpicActivity.class);
        // v.mp4 is not an image, so only the two picture files are listed.
        RecyclerView list = loaded(screen.getWindow().getDecorView(), R.id.recyclerMine, 2);
        assertEquals("a.jpg", ((TextView) cell(list, 0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("b.png", ((TextView) cell(list, 1).findViewById(R.id.tv_name)).getText().toString());

        View confirm = screen.findViewById(R.id.top_bar_right_text);
        confirm.performClick();
        // Confirming with nothing picked only toasts and starts nothing.
        assertEquals("请先选择", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        tap(list, 0);
        tap(list, 1);
        // The second tap on row 1 unticks it, leaving just a.jpg picked, so size is 1 and path is
        // its file.
        tap(list, 1);
        confirm.performClick();
        Intent ys = shadowOf(screen).getNextStartedActivity();
        assertEquals(YsActivity.class.getName(), ys.getComponent().getClassName());
        assertEquals(a.getPath(), ys.getStringExtra("path"));
        assertEquals(1, ys.getIntExtra("size", 0));
        assertEquals("1", ys.getStringExtra("type"));
    }

    @Test
    public void mediaLoaderKeepsEachTypeToItsOwnIndex() throws Exception {
        make("a.jpg");
        make("v.mp4");
        make("s.mp3");
        // Each slot starts null and its loader's callback fills it, so waitUntil can tell when all
        // three have reported, whatever order they arrive in.
        List<List<MediaModel>> got = new ArrayList<>(Arrays.asList(null, null, null));
        MediaLoader.loadImages(RuntimeEnvironment.getApplication(), list -> got.set(0, list));
        MediaLoader.loadVideos(RuntimeEnvironment.getApplication(), list -> got.set(1, list));
        MediaLoader.loadAudio(RuntimeEnvironment.getApplication(), list -> got.set(2, list));
        waitUntil(() -> !got.contains(null));
        String[] names = {"a.jpg", "v.mp4", "s.mp3"};
        // The flag and duration each loader sets per kind: images 0 with no duration; audio 1 and
        // video 2, each with the index's 65000 shown as 01:05.
        int[] flags = {0, 2, 1};
        String[] durations = {"", "01:05", "01:05"};
        for (int i = 0; i < 3; i++) {
            assertEquals(1, got.get(i).size());
            MediaModel model = got.get(i).get(0);
            assertEquals(new File(storage(), names[i]).getPath(), model.getPath());
            assertEquals(names[i], model.getName());
            assertEquals(flags[i], model.getFlag());
            assertEquals(durations[i], model.getDuration());
        }
    }

    @Test
    public void pickerReturnsPicksWithinMax() throws Exception {
        MediaModel a = make("a.jpg");
        MediaModel b = make("b.jpg");
        make("c.jpg");
        // a comes in already picked, so with max 2 one more pick reaches the limit.
        Intent intent = picker(1, 2, 1).putParcelableArrayListExtra("PickerMedia", new ArrayList<>(Arrays.asList(a)));
        PickerMediaActivity screen = open(PickerMediaActivity.class, intent);
        RecyclerView grid = loaded(screen.getWindow().getDecorView(), R.id.recyclerPickerMedia, 3);
        assertTrue(ticked(grid, 0));
        tap(grid, 1);
        // A third pick beyond max 2 is refused with a tip, and c stays unticked.
        tap(grid, 2);
        assertEquals("[最多2张图片]", tip());
        assertTrue(ticked(grid, 1) && !ticked(grid, 2));
        screen.findViewById(R.id.top_bar_right_text).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(1000, shadowOf(screen).getResultCode());
        // The result comes back under the same key as the options, with the preselected a before
        // the newly picked b.
        assertEquals(Arrays.asList(a, b), shadowOf(screen).getResultIntent().getSerializableExtra("PickerMediaOptions"));
    }

    @Test
    public void maxOneReplacesAndConfirmNeedsMinAndAPick() throws Exception {
        make("s1.mp3");
        make("s2.mp3");
        // With max 1, a new tap replaces the earlier pick instead of adding to it.
        PickerMediaActivity screen = open(PickerMediaActivity.class, picker(3, 1, 2));
        RecyclerView grid = loaded(screen.getWindow().getDecorView(), R.id.recyclerPickerMedia, 2);
        View confirm = screen.findViewById(R.id.top_bar_right_text);
        tap(grid, 0);
        tap(grid, 1);
        assertTrue(!ticked(grid, 0) && ticked(grid, 1));
        confirm.performClick();
        // One pick is under the min of 2, so confirm shows the min tip. Min 2 above max 1 can
        // never be met, so the screen stays open.
        assertEquals("[最少2个音频]", tip());
        tap(grid, 1);
        confirm.performClick();
        // With zero picks the tip asks for a pick instead of naming the min, and the screen still
        // does not finish.
        assertEquals("[请选择音频]", tip());
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void noMediaOrNoAccessShowsTheEmptyView() {
        // Storage is empty, so the video picker shows its no-video text.
        PickerMediaActivity empty = open(PickerMediaActivity.class, picker(2, 9, 1));
        waitUntil(() -> texts(empty.findViewById(R.id.emptyView)).contains("暂无视频"));

        // With the grant withdrawn, the empty view shows the no-access message instead. Its button
        // opens the system's all-files access settings for the app.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        PickerMediaActivity refused = open(PickerMediaActivity.class, picker(1, 9, 1));
        View emptyView = refused.findViewById(R.id.emptyView);
        assertTrue(texts(emptyView).contains("未授予访问存储权限，无法访问本地图片！"));
        withText(emptyView, "去授权").performClick();
        Intent settings = shadowOf(refused).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
    }
}

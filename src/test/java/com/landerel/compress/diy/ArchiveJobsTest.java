/*
 * Drives the archive screens end to end under Robolectric. Each test writes files into the test
 * storage, taps through the launcher, file browser, compress and extract screens, and then checks
 * the results two ways: by running real 7z commands through P7ZipApi, and by reading the
 * ChangeModel rows saved with LitePal. The static helpers are shared with the other test classes.
 * write and read move UTF-8 text, zip builds archives through the same native 7z, and row and
 * input find views inside lists and dialogs. makeVip and record seed the user and history state a
 * test needs before it taps. As the assertions show, records use ys 1 for a compression and ys 2
 * for an extraction.
 */
package com.landerel.compress.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hzy.libp7zip.P7ZipApi;
import com.landerel.compress.diy.activity.JywjActivity;
import com.landerel.compress.diy.activity.LauncherActivity;
import com.landerel.compress.diy.activity.MainActivity;
import com.landerel.compress.diy.activity.SelectActivity;
import com.landerel.compress.diy.activity.WenjActivity;
import com.landerel.compress.diy.activity.YsActivity;
import com.landerel.compress.diy.activity.YsblistActivity;
import com.landerel.compress.diy.entity.ChangeModel;
import com.landerel.compress.diy.loginAndVip.model.User;
import com.landerel.compress.diy.util.ArchiveChecker;
import com.landerel.compress.diy.util.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ArchiveJobsTest extends ScreenSupport {

    /**
     * Decodes the whole file as UTF-8, so extracted contents can be compared with the text that
     * write stored.
     */
    static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    /**
     * Creates missing parent folders first, so a name such as "in/x.txt" or "dest/d.txt" also
     * makes the folder; several tests then use that folder through getParentFile.
     */
    static File write(File dir, String name, String text) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    /**
     * Returns the direct child row of the list whose subtree holds a view with the given text.
     * Each check forces an exact 1080 by 4000 measure and layout, so the RecyclerView attaches
     * rows for whatever its adapter holds at that moment. A row that still falls outside that
     * height is never found, and the method ends in an AssertionError carrying the text.
     */
    static View row(RecyclerView list, String text) {
        waitUntil(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            return withText(list, text) != null;
        });
        // withText matched somewhere under the list, so the attached children are scanned to
        // return the row itself rather than the inner view.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text);
    }

    /**
     * Saves a user with isVip 1 through UserManager. Tests call it after opening a screen but
     * before tapping, and the outcome changes, so the screens read the VIP flag when the button is
     * tapped.
     */
    static void makeVip() {
        User user = new User();
        user.setUsername("u1");
        user.setIsVip(1);
        UserManager.getInstance().saveUser(user);
    }

    /**
     * Non-VIP compression: ticks a.txt and b.txt in the browser, keeps the suggested name, picks
     * 7z and passes the dialog through its showAd button. The archive must then land in the app
     * output folder as name + ".7z", hold both texts, and be recorded with ys 1 and its path.
     */
    @Test
    public void compressTwoChosenFilesThroughTheAdGate() throws Exception {
        File root = storage();
        write(root, "a.txt", "alpha");
        write(root, "b.txt", "beta");
        MainActivity main = StartFlowTest.launchToMain(open(LauncherActivity.class));
        main.findViewById(R.id.img_tj).performClick();
        main.findViewById(R.id.ccl_jianyi).performClick();
        WenjActivity wenj = follow(main, WenjActivity.class);
        RecyclerView files = wenj.findViewById(R.id.recycler_home);
        row(files, "a.txt").findViewById(R.id.iv_item_home_file_check).performClick();
        row(files, "b.txt").findViewById(R.id.iv_item_home_file_check).performClick();
        wenj.findViewById(R.id.btnSelect).performClick();
        YsActivity ys = follow(wenj, YsActivity.class);
        // The suggested archive name is read before any tap, so the expected output file can be
        // built from it.
        String name = text(ys, R.id.et_input);
        assertTrue(name, name.startsWith("压缩"));
        row(ys.findViewById(R.id.rv_type), "7z").performClick();
        ys.findViewById(R.id.btn_compress).performClick();
        // Without a VIP user the compress button opens a dialog, and the job runs after its showAd
        // button is tapped.
        latestDialog().findViewById(R.id.showAd).performClick();
        waitUntil(ys::isFinishing);
        assertEquals("压缩成功", ShadowToast.getTextOfLatestToast());
        File archive = new File(App.getContext().getOutputDir(), name + ".7z");
        File out = new File(root, "check");
        // Paths are wrapped in single quotes so folders with spaces stay one argument; exit code 0
        // means 7z extracted without error.
        assertEquals(0, P7ZipApi.executeCommand("7z x '" + archive + "' '-o" + out + "'"));
        assertEquals("alpha", read(new File(out, "a.txt")));
        assertEquals("beta", read(new File(out, "b.txt")));
        List<ChangeModel> saved = LitePal.findAll(ChangeModel.class);
        assertEquals(1, saved.get(0).getYs());
        assertEquals(archive.getPath(), saved.get(0).getPath());
        // The browser that started the compress screen is closed as well once the job succeeds.
        assertTrue(wenj.isFinishing());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Finds the first EditText in the latest dialog's window, for dialogs whose field the test
     * cannot reach by id.
     */
    static EditText dialogInput() {
        return input(latestDialog().getWindow().getDecorView());
    }

    /**
     * Depth-first search that looks through children before the view itself and returns the first
     * EditText met, or null when the tree has none. A view that is not a ViewGroup skips the loop
     * and is only checked itself.
     */
    static EditText input(View v) {
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = input(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return v instanceof EditText ? (EditText) v : null;
    }

    /**
     * Builds a zip with the native 7z. For example, zip(root, "p.zip", "pw", t) runs 7z a -tzip
     * '<root>/p.zip' '<t>' '-ppw'. A null password leaves out the -p switch, and any non-zero exit
     * fails the test at once.
     */
    static File zip(File root, String name, String password, File... files) {
        File zip = new File(root, name);
        StringBuilder cmd = new StringBuilder("7z a -tzip '" + zip + "'");
        for (File f : files) {
            cmd.append(" '").append(f).append("'");
        }
        if (password != null) {
            cmd.append(" '-p").append(password).append("'");
        }
        assertEquals(0, P7ZipApi.executeCommand(cmd.toString()));
        return zip;
    }

    /**
     * Opens the extraction screen directly with the archive path in the "path" extra, the same
     * extra the browser and history screens send.
     */
    static JywjActivity openJywj(File archive) {
        return open(JywjActivity.class, new Intent(RuntimeEnvironment.getApplication(), JywjActivity.class)
                .putExtra("path", archive.getPath()));
    }

    /**
     * The password is set through a dialog that refuses an empty entry; the zip is then named from
     * et_input and must need that password to open.
     */
    @Test
    public void passwordOnlyForVipAndTheZipNeedsIt() throws Exception {
        File root = storage();
        File a = write(root, "a.txt", "alpha");
        YsActivity ys = open(YsActivity.class, new Intent(RuntimeEnvironment.getApplication(), YsActivity.class)
                .putExtra("path", a.getPath()));
        makeVip();
        ys.findViewById(R.id.tv_password).performClick();
        // Lets the password dialog appear before its confirm button is looked up.
        idleFor(100);
        tapInDialog("确定");
        assertEquals("请填入密码", ShadowToast.getTextOfLatestToast());
        dialogInput().setText("p w");
        tapInDialog("确定");
        ((EditText) ys.findViewById(R.id.et_input)).setText("secret");
        ys.findViewById(R.id.btn_compress).performClick();
        waitUntil(ys::isFinishing);
        File zip = new File(App.getContext().getOutputDir(), "secret.zip");
        // isZipArchive answers true here because this zip is encrypted; ArchiveRulesTest shows it
        // answers false for a plain zip.
        assertTrue(ArchiveChecker.getInstance().isZipArchive(zip.getPath()));
        // 7z t tests the archive. '-pp w' is the -p switch followed by the password "p w", so exit
        // 0 proves that password opens it.
        assertEquals(0, P7ZipApi.executeCommand("7z t '" + zip + "' '-pp w'"));
    }

    /**
     * Checks the default destination and changes it through SelectActivity. A non-VIP start then
     * only raises a dialog without the ad button, while a VIP start extracts and records ys 2 with
     * the archive name minus its extension.
     */
    @Test
    public void extractIntoAChosenFolderOnlyForVip() throws Exception {
        File root = storage();
        File zip = zip(root, "pack.zip", null, write(root, "in/x.txt", "xray"));
        File dest = write(root, "dest/d.txt", "d").getParentFile();
        JywjActivity jywj = openJywj(zip);
        assertEquals("pack.zip", text(jywj, R.id.tv_yswjmc));
        // The default destination is the archive's folder plus its base name and the 解压 suffix, so
        // pack.zip in root gives root/pack_解压.
        assertEquals(root + "/pack_解压", text(jywj, R.id.tv_yswjccwz));
        jywj.findViewById(R.id.tv_yswjccwz).performClick();
        // Robolectric starts no real activity, so the recorded request is opened by hand and its
        // result is fed back through receiveResult.
        ShadowActivity.IntentForResult request = shadowOf(jywj).getNextStartedActivityForResult();
        SelectActivity select = open(SelectActivity.class, request.intent);
        ListView folders = select.findViewById(R.id.lv_folders);
        assertEquals("dest", folders.getAdapter().getItem(0));
        folders.performItemClick(null, 0, 0);
        select.findViewById(R.id.btn_choose).performClick();
        shadowOf(jywj).receiveResult(request.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals(dest.getPath(), text(jywj, R.id.tv_yswjccwz));

        jywj.findViewById(R.id.tv_start).performClick();
        // For a non-VIP user the start dialog hides the showAd button, so the only way on is
        // close, and nothing may be extracted.
        assertEquals(View.GONE, latestDialog().findViewById(R.id.showAd).getVisibility());
        latestDialog().findViewById(R.id.close).performClick();
        // Gives any background work time to run, so the missing x.txt is not just a timing effect.
        idleFor(500);
        assertFalse(new File(dest, "x.txt").exists());
        makeVip();
        jywj.findViewById(R.id.tv_start).performClick();
        waitUntil(jywj::isFinishing);
        assertEquals("解压成功", ShadowToast.getTextOfLatestToast());
        assertEquals("xray", read(new File(dest, "x.txt")));
        ChangeModel saved = LitePal.findAll(ChangeModel.class).get(0);
        assertEquals(2, saved.getYs());
        assertEquals(dest.getPath(), saved.getPath());
        assertEquals("pack", saved.getName());
    }

    /**
     * A VIP user extracting a password zip is asked for the password. A wrong one gives the
     * failure toast, keeps the screen open and saves no history record.
     */
    @Test
    public void protectedZipAsksForThePassword() throws Exception {
        File root = storage();
        File zip = zip(root, "locked.zip", "right", write(root, "y.txt", "yes"));
        makeVip();
        JywjActivity jywj = openJywj(zip);
        jywj.findViewById(R.id.tv_start).performClick();
        idleFor(100);
        dialogInput().setText("wrong");
        tapInDialog("确定");
        waitUntil(() -> "解压失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(jywj.isFinishing());
        assertTrue(LitePal.findAll(ChangeModel.class).isEmpty());
    }

    /**
     * Saves a history row directly, without the screens. ys and type are what Main's tabs filter
     * on, and type may be null.
     */
    static void record(String name, String path, int ys, String type) {
        ChangeModel m = new ChangeModel();
        m.setName(name);
        m.setPath(path);
        m.setYs(ys);
        m.setType(type);
        m.save();
    }

    /**
     * Taps a tab in Main's type list, waits for the loading dialog to close, and returns how many
     * rows the history list then holds.
     */
    static int rows(MainActivity main, String tab) {
        row(main.findViewById(R.id.type), tab).performClick();
        waitUntil(() -> !latestDialog().isShowing()); // 加载中
        return ((RecyclerView) main.findViewById(R.id.recycler_picker_media)).getAdapter().getItemCount();
    }

    /**
     * The check icon on a history row opens the item menu whose tv_jiyao, tv_edit, tv_share and
     * tv_delet actions the test taps next.
     */
    static void menu(MainActivity main, String name) {
        row(main.findViewById(R.id.recycler_picker_media), name).findViewById(R.id.iv_item_home_file_check).performClick();
    }

    /**
     * Four records drive the counts. Type "2" shows under 视频 (vids) and type "1" under 图片 (pics).
     * ys 2 shows under 解压 (out), ys 1 under 压缩 (pics, vids, gone), and all four appear under 全部.
     * "gone" points at a file that never existed, so deleting it fails.
     */
    @Test
    public void historyTabsAndItemMenu() throws Exception {
        File root = storage();
        File pics = write(root, "pics.zip", "z");
        File out = write(root, "out_解压/o.txt", "o").getParentFile();
        record("pics", pics.getPath(), 1, "1");
        record("out", out.getPath(), 2, null);
        record("vids", write(root, "vids.7z", "v").getPath(), 1, "2");
        record("gone", root + "/gone.zip", 1, null);
        MainActivity main = StartFlowTest.launchToMain(open(LauncherActivity.class));
        assertEquals(1, rows(main, "视频"));
        assertEquals(1, rows(main, "图片"));
        assertEquals(1, rows(main, "解压"));
        menu(main, "out");
        main.findViewById(R.id.tv_jiyao).performClick();
        // On a folder record, the menu's tv_jiyao opens the browser at that folder.
        assertEquals(out.getPath(), text(follow(main, WenjActivity.class), R.id.tv_home_folder));
        assertEquals(3, rows(main, "压缩"));
        // Tapping a row rather than its icon opens the extraction screen for the record's path.
        row(main.findViewById(R.id.recycler_picker_media), "pics").performClick();
        assertEquals(pics.getPath(), follow(main, JywjActivity.class).getIntent().getStringExtra("path"));
        assertEquals(4, rows(main, "全部"));

        menu(main, "pics");
        main.findViewById(R.id.tv_edit).performClick();
        // Confirming with the name unchanged is refused, and so is an empty name. "new" then
        // renames pics.zip to new.zip, keeping the extension, and updates the record's path.
        tapInDialog("确定");
        assertEquals("没任何做修改！", ShadowToast.getTextOfLatestToast());
        dialogInput().setText("");
        tapInDialog("确定");
        assertEquals("请输入文件名", ShadowToast.getTextOfLatestToast());
        dialogInput().setText("new");
        tapInDialog("确定");
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        File renamed = new File(root, "new.zip");
        assertTrue(renamed.exists() && !pics.exists());
        assertEquals(renamed.getPath(), LitePal.where("name = ?", "new").find(ChangeModel.class).get(0).getPath());

        menu(main, "new");
        main.findViewById(R.id.tv_share).performClick();
        // Sharing a file starts a chooser wrapping an ACTION_SEND intent; sharing a folder only
        // toasts and starts nothing.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        menu(main, "out");
        main.findViewById(R.id.tv_share).performClick();
        assertEquals("不能分享文件夹", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // new and out delete their file or folder along with their record. gone fails because its
        // file is missing, so the last toast is the failure and its record stays beside vids.
        for (String name : new String[]{"new", "out", "gone"}) {
            menu(main, name);
            main.findViewById(R.id.tv_delet).performClick();
            tapInDialog("确定");
        }
        assertEquals("删除失败！", ShadowToast.getTextOfLatestToast());
        assertFalse(renamed.exists() || out.exists());
        List<ChangeModel> left = LitePal.findAll(ChangeModel.class);
        assertEquals(2, left.size());
        assertEquals("vids", left.get(0).getName());
        assertEquals("gone", left.get(1).getName());
    }

    /**
     * Main's img_wj entry lists archives only. a.zip and sub/b.7z count, note.txt is not an
     * archive, and .hidden/c.zip sits in a hidden folder, so two rows show.
     */
    @Test
    public void archiveListOpensExtraction() throws Exception {
        File root = storage();
        write(root, "a.zip", "a");
        File b = write(root, "sub/b.7z", "b");
        write(root, "note.txt", "n");
        write(root, ".hidden/c.zip", "c");
        MainActivity main = StartFlowTest.launchToMain(open(LauncherActivity.class));
        main.findViewById(R.id.img_tj).performClick();
        main.findViewById(R.id.img_wj).performClick();
        YsblistActivity list = follow(main, YsblistActivity.class);
        RecyclerView files = list.findViewById(R.id.recycler_mine);
        row(files, "b.7z").performClick();
        // Counted after row() has waited for b.7z, so the list has finished loading.
        assertEquals(2, files.getAdapter().getItemCount());
        assertTrue(texts(latestDialog().getWindow().getDecorView()).contains("是否需要解压此文件？"));
        tapInDialog("是");
        assertEquals(b.getPath(), follow(list, JywjActivity.class).getIntent().getStringExtra("path"));
    }
}

/*
 * Checks the rules beneath the screens. It covers CommandBuilder's exact 7z command strings, run
 * through the real P7ZipApi, and ArchiveChecker's answers for zip and rar files. It also checks
 * the toast JywjActivity shows for each extraction exit code, with P7ZipApi shadowed in that test
 * so the code can be chosen.
 */
package com.landerel.compress.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hzy.libp7zip.P7ZipApi;
import com.landerel.compress.diy.activity.JywjActivity;
import com.landerel.compress.diy.ad.AdConfig;
import com.landerel.compress.diy.command.CommandBuilder;
import com.landerel.compress.diy.util.ArchiveChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ArchiveRulesTest extends ScreenSupport {

    @Test
    public void commandLinesKeepEachPathAndThePassword() throws Exception {
        File root = storage();
        File a = ArchiveJobsTest.write(root, "my docs/a b.txt", "ab");
        File c = ArchiveJobsTest.write(root, "c.txt", "c");
        String out = root + "/out put.zip";
        // Several sources travel as one string joined by "' '". The builder wraps the whole string
        // in single quotes, which leaves one quoted argument per file.
        String sources = a + "' '" + c;
        String compress = CommandBuilder.compressWithPasswordCmd(sources, out, "zip", "p w");
        // The password goes in as one quoted '-p' switch, so "p w" reaches 7z whole with its
        // space; -y answers every prompt with yes.
        assertEquals("7z a -tzip -y '" + out + "' '" + a + "' '" + c + "' '-pp w'", compress);
        assertEquals(0, P7ZipApi.executeCommand(compress));
        String target = root + "/to dir";
        String extract = CommandBuilder.buildPasswordExtractCommand(out, target, "p w");
        // -aoa makes 7z overwrite files already in the target without asking.
        assertEquals("7z x '" + out + "' '-o" + target + "' -aoa -y '-pp w'", extract);
        assertEquals(0, P7ZipApi.executeCommand(extract));
        assertEquals("ab", new String(Files.readAllBytes(new File(target, "a b.txt").toPath()), "UTF-8"));
        assertTrue(new File(target, "c.txt").exists());
    }

    /**
     * Writes the bytes spelled by the hex string. BigInteger.toByteArray drops leading zero bytes
     * and adds a zero sign byte when the first byte is 0x80 or higher. Only hex whose first byte
     * lies between 0x01 and 0x7f therefore comes out unchanged.
     */
    static File bytes(File dir, String name, String hex) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), new BigInteger(hex, 16).toByteArray());
        return f;
    }

    @Test
    public void checkerReadsZipAndRarHeaders() throws Exception {
        File root = storage();
        File txt = ArchiveJobsTest.write(root, "t.txt", "text");
        ArchiveChecker checker = ArchiveChecker.getInstance();
        // isZipArchive is true for the encrypted zip and false for the plain and streamed ones, so
        // it reports encryption rather than the zip format alone.
        assertTrue(checker.isZipArchive(ArchiveJobsTest.zip(root, "p.zip", "pw", txt).getPath()));
        assertFalse(checker.isZipArchive(ArchiveJobsTest.zip(root, "plain.zip", null, txt).getPath()));
        File streamed = new File(root, "streamed.zip"); // sizes after the data, in descriptors
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(streamed))) {
            zip.putNextEntry(new ZipEntry("a.txt"));
            zip.write("aaa".getBytes());
            zip.putNextEntry(new ZipEntry("b.txt"));
            zip.write("bbb".getBytes());
        }
        assertFalse(checker.isZipArchive(streamed.getPath()));

        // Each rar case is a pair of byte strings with a shared start, and the expected results
        // pin which variants isRarArchive accepts.
        String rar4 = "526172211a0700" + "cf907300000d00000000000000";
        assertFalse(checker.isRarArchive(bytes(root, "r4.rar", rar4 + "c43d7b00400700")));
        assertTrue(checker.isRarArchive(bytes(root, "r4h.rar", "526172211a0700" + "cf907380000d00000000000000")));
        assertTrue(checker.isRarArchive(bytes(root, "r4f.rar", rar4 + "0000740480200000000000" + "00".repeat(21))));
        String rar5 = "526172211a070100" + "00000000030100" + "00";
        assertFalse(checker.isRarArchive(bytes(root, "r5.rar", rar5 + "00000000030500" + "00")));
        assertTrue(checker.isRarArchive(bytes(root, "r5h.rar", "526172211a070100" + "00000000030400" + "00")));
        assertTrue(checker.isRarArchive(bytes(root, "r5f.rar", rar5 + "00000000050201020101")));
    }

    /** 7-Zip exit codes that Debian's 7z gives no way to cause. */
    @Implements(P7ZipApi.class)
    public static class Exit7z {
        /**
         * Exit code every shadowed executeCommand returns. It is static, so each loop pass sets it
         * before the screen runs its command.
         */
        static int code;

        @Implementation
        public static int executeCommand(String command) {
            return code;
        }
    }

    @Test
    @Config(shadows = Exit7z.class)
    public void extractionExitCodesHaveTheirOwnToasts() throws Exception {
        // z.zip is never created, since the shadow answers every command without touching files.
        File zip = new File(storage(), "z.zip");
        ArchiveJobsTest.makeVip();
        // VIP and blocked ads are set so that tapping tv_start alone starts the job.
        AdConfig.adsBlocked = true;
        String[] toasts = {"选中压缩文件中有文件正在被使用没有压缩", "没有足够的内存", "解压失败"};
        // Codes pair by index with toasts: 1 shows the files-in-use message, 8 the out-of-memory
        // one and 2 the general failure. The screen stays open each time.
        int[] codes = {1, 8, 2};
        for (int i = 0; i < codes.length; i++) {
            Exit7z.code = codes[i];
            JywjActivity jywj = ArchiveJobsTest.openJywj(zip);
            jywj.findViewById(R.id.tv_start).performClick();
            String expected = toasts[i];
            waitUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(jywj.isFinishing());
        }
    }
}

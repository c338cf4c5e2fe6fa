/*
 * Static helpers for files on disk: splitting paths into name and extension, building default
 * names and timestamps, renaming, deleting files or whole folders, measuring and formatting sizes,
 * and sharing a file through a FileProvider content URI. getFileName feeds
 * getNameWithoutExtension, getFileExtension and getMimeType. deleteDir and getFileSize walk
 * folders through private recursive helpers. No state is kept between calls.
 */
package com.landerel.compress.diy.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.landerel.compress.diy.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class FileUtils {
    /**
     * shareFile passes this to FileProvider.getUriForFile, so it has to name the provider the app
     * declares.
     */
    public static final String AUTHORITY = "com.landerel.compress.diy.fileprovider";

    private FileUtils() {
    }

    public static String getFileName(String path) {
        // lastIndexOf gives -1 when there is no slash, so the +1 returns the whole path; a
        // trailing slash gives an empty name.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String getNameWithoutExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a leading dot as part of the name: ".nomedia" stays whole, while
        // "a.tar.gz" gives "a.tar".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * The text after the last dot of the file name, case kept; "" when there is none.
     */
    public static String getFileExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(dot + 1) : "";
    }

    public static String getDefaultName() {
        // The stamp has second resolution, so two calls in the same second give the same name.
        return "压缩" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
    }

    public static String getOutputSuffix() {
        return "_解压";
    }

    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    /**
     * Returns the renamed file, or null when the source is missing, the target exists or the
     * rename fails.
     */
    public static File renameFile(String from, String to) {
        File src = new File(from);
        File dest = new File(to);
        // The checks short-circuit: renameTo runs only when the source exists and the target is
        // free, so an existing file is never replaced.
        if (!src.exists() || dest.exists() || !src.renameTo(dest)) {
            return null;
        }
        return dest;
    }

    public static void shareFile(Context context, String path) {
        File file = new File(path);
        Uri uri = FileProvider.getUriForFile(context, AUTHORITY, file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(getMimeType(path));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content URI without holding storage permission itself.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, "分享");
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // startActivity throws.
        if (!(context instanceof android.app.Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    static String getMimeType(String path) {
        // Lowercased because MimeTypeMap keys are lowercase: "PHOTO.JPG" looks up "jpg".
        String ext = getFileExtension(path).toLowerCase(Locale.ROOT);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return type != null ? type : "*/*";
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        // Folders are refused here and give false; deleteDir handles them.
        return file.isFile() && file.delete();
    }

    /**
     * Deletes a folder with everything in it; false when it does not exist or any part fails.
     */
    public static boolean deleteDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            return false;
        }
        return deleteRecursively(dir);
    }

    private static boolean deleteRecursively(File file) {
        // listFiles gives null for a plain file, so files fall straight through to delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Stops at the first failure and leaves the rest in place, because a folder can
                // only be deleted once it is empty.
                if (!deleteRecursively(child)) {
                    return false;
                }
            }
        }
        return file.delete();
    }

    public static int getFileIcon(String path) {
        return new File(path).isDirectory() ? R.mipmap.ic_wjj : R.mipmap.ic_file;
    }

    public static String getFileTime(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(file.lastModified()));
    }

    /**
     * Human-readable size; a folder gives the total of everything in it.
     */
    public static String getFileSize(String path) {
        return formatSize(sizeOf(new File(path)));
    }

    private static long sizeOf(File file) {
        // A missing path is not a directory and length() gives 0 for it, so it counts as 0B.
        if (!file.isDirectory()) {
            return file.length();
        }
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += sizeOf(child);
            }
        }
        return total;
    }

    public static String formatSize(long bytes) {
        // Below 1024 whole bytes are shown, e.g. 512 gives "512B".
        if (bytes < 1024) {
            return bytes + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double size = bytes;
        // Starts at -1 so that the first division selects KB; bytes >= 1024 here guarantees at
        // least one pass. For example, 1536 gives 1.5 after one pass, "1.5KB", and 5242880 takes
        // two passes, "5.0MB". The unit stops at TB, so larger sizes show as many TB.
        int unit = -1;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", size, units[unit]);
    }
}

/*
 * Static lists and a path helper. ROOT_PATH is read once when the class loads, and each list
 * method returns a new mutable ArrayList, so callers can change their copy freely.
 */
package com.landerel.compress.diy.util;

import android.os.Environment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class DataFactory {
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    private DataFactory() {
    }

    /**
     * Tab titles in MainActivity.loadData's order: all, ys 1, ys 2, type 2 (videos), type 1 (pictures).
     */
    public static List<String> getTypeTabs() {
        return new ArrayList<>(Arrays.asList("全部", "压缩", "解压", "视频", "图片"));
    }

    /**
     * Formats 7z can write from several files; only zip (first) keeps a password.
     */
    public static List<String> getYsList() {
        return new ArrayList<>(Arrays.asList("zip", "7z", "tar"));
    }

    /**
     * Drops the extension and keeps any directory part: "/a/b/x.zip" gives "/a/b/x".
     */
    public static String formatName(String path) {
        int dot = path.lastIndexOf('.');
        // A dot that starts the last segment or sits in a directory part leaves the path
        // unchanged: "/a/.cfg" and "/a.b/c" come back as given.
        if (dot <= path.lastIndexOf('/') + 1) {
            return path;
        }
        return path.substring(0, dot);
    }
}

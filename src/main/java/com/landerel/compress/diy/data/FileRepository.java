/*
 * getFileList walks external storage depth-first and gathers archive files as FileBean records
 * holding the absolute path and a formatted size. Only type 2 does any work; every other type
 * returns an empty list. The single instance keeps no results, so every call rescans the disk.
 */
package com.landerel.compress.diy.data;

import android.content.Context;

import com.landerel.compress.diy.entity.FileBean;
import com.landerel.compress.diy.util.DataFactory;
import com.landerel.compress.diy.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Finds files on external storage by kind; type 2 is archives.
 */
public final class FileRepository {
    private static FileRepository instance;
    /**
     * Matched against the lower-cased extension, so "A.ZIP" counts as zip.
     */
    private static final Set<String> ARCHIVE_EXTENSIONS =
            new HashSet<>(Arrays.asList("zip", "rar", "7z", "tar", "gz", "bz2", "xz"));

    private FileRepository() {
    }

    public static synchronized FileRepository getInstance(Context context) {
        if (instance == null) {
            instance = new FileRepository();
        }
        return instance;
    }

    public ArrayList<FileBean> getFileList(int type) {
        ArrayList<FileBean> list = new ArrayList<>();
        if (type == 2) {
            collectArchives(new File(DataFactory.ROOT_PATH), list);
        }
        return list;
    }

    private void collectArchives(File dir, ArrayList<FileBean> list) {
        File[] children = dir.listFiles();
        // A folder that cannot be listed gives null and is skipped without error.
        if (children == null) {
            return;
        }
        for (File child : children) {
            String name = child.getName();
            if (child.isDirectory()) {
                // Hidden folders and any folder named Android are never entered.
                if (!name.startsWith(".") && !"Android".equals(name)) {
                    collectArchives(child, list);
                }
            } else if (ARCHIVE_EXTENSIONS.contains(FileUtils.getFileExtension(name).toLowerCase(Locale.ROOT))) {
                // Entries are added in listFiles order, with no sorting.
                list.add(new FileBean(child.getAbsolutePath(), FileUtils.formatSize(child.length())));
            }
        }
    }
}

/*
 * A list row for one file: its name, the File itself, folder path, time and count strings, plus a
 * numeric flag and an icon resource. setFlagAndIcon derives flag from the file's extension, so
 * file must be set before calling it or it throws NullPointerException. Every other field is set
 * by callers through plain setters, and icon stays 0 until setFlagAndIcon runs.
 */
package com.landerel.compress.diy.entity;

import com.landerel.compress.diy.R;
import com.landerel.compress.diy.util.FileUtils;

import java.io.File;
import java.util.Locale;

public class HomeFileModel {
    private String fileName;
    private File file;
    private String folderPath;
    private String time;
    private String count;
    private int flag;
    private int icon;

    /**
     * Flag by extension: 1 zip, 2 other archives, 3 doc, 4 xls, 5 ppt, 6 pdf, 7 image, 8 txt,
     * 9 apk, 10 anything else.
     */
    public void setFlagAndIcon() {
        // Lower-cased with Locale.ROOT, so "PHOTO.JPG" gives flag 7 whatever the device locale.
        String ext = FileUtils.getFileExtension(file.getName()).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "zip":
                flag = 1;
                break;
            case "rar":
            case "7z":
            case "tar":
            case "gz":
            case "bz2":
            case "xz":
                flag = 2;
                break;
            case "doc":
            case "docx":
                flag = 3;
                break;
            case "xls":
            case "xlsx":
                flag = 4;
                break;
            case "ppt":
            case "pptx":
                flag = 5;
                break;
            case "pdf":
                flag = 6;
                break;
            case "jpg":
            case "jpeg":
            case "png":
            case "gif":
            case "bmp":
            case "webp":
                flag = 7;
                break;
            case "txt":
                flag = 8;
                break;
            case "apk":
                flag = 9;
                break;
            // Any extension not listed, such as "mp4", lands here with flag 10.
            default:
                flag = 10;
                break;
        }
        // Every flag gets the same icon, so only flag tells the file kinds apart.
        icon = R.mipmap.ic_file;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}

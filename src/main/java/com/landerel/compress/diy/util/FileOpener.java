/*
 * Each public method only picks a MIME type and delegates to open. open wraps the file in a
 * FileProvider content URI under FileUtils.AUTHORITY, grants the receiving app read access and
 * starts an ACTION_VIEW intent. The file must lie in a directory the provider shares, or
 * getUriForFile throws IllegalArgumentException.
 */
package com.landerel.compress.diy.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Opens a file in another app; throws ActivityNotFoundException when no app takes it.
 */
public final class FileOpener {
    private FileOpener() {
    }

    public static void openRarFile(Context context, File file) {
        open(context, file, "application/x-rar-compressed");
    }

    public static void openDocFile(Context context, File file) {
        open(context, file, "application/msword");
    }

    public static void openExcelFile(Context context, File file) {
        open(context, file, "application/vnd.ms-excel");
    }

    public static void openPptFile(Context context, File file) {
        open(context, file, "application/vnd.ms-powerpoint");
    }

    public static void openPdfFile(Context context, File file) {
        open(context, file, "application/pdf");
    }

    public static void openImageFile(Context context, File file) {
        open(context, file, "image/*");
    }

    public static void openTextFile(Context context, File file) {
        open(context, file, "text/plain");
    }

    public static void openApkFile(Context context, File file) {
        open(context, file, "application/vnd.android.package-archive");
    }

    public static void openOtherFile(Context context, File file) {
        // A wildcard type lets any viewer that accepts every type offer itself.
        open(context, file, "*/*");
    }

    private static void open(Context context, File file, String mimeType) {
        Uri uri = FileProvider.getUriForFile(context, FileUtils.AUTHORITY, file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        // Without this grant the receiving app could not read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context needs a new task, or startActivity
            // throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Checked first so callers always get ActivityNotFoundException, with the MIME type in its
        // message.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            throw new ActivityNotFoundException("No activity for " + mimeType);
        }
        context.startActivity(intent);
    }
}

/*
 * Loads local media lists from MediaStore. Each public entry point picks a collection URI and a
 * kind flag, load starts a background thread that runs query, and the finished list is posted to
 * the main-thread Handler for the callback. query turns each cursor row into a MediaModel with a
 * formatted size and, except for images, an mm:ss duration. The flag chosen here is stored in
 * every MediaModel built from that load.
 */
package com.landerel.compress.diy.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.landerel.compress.diy.entity.MediaModel;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Reads local images, videos or audio from MediaStore off the main thread, newest first, and
 * hands the list back on the main thread.
 */
public final class MediaLoader {
    /**
     * Bound to the main Looper, so callbacks always run on the UI thread, whatever thread called
     * load.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private MediaLoader() {
    }

    public static void loadImages(Context context, MediaLoadCallback callback) {
        // Flags: images 0, audio 1, videos 2. Flag 0 also drops the duration column in query.
        load(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 0, callback);
    }

    public static void loadVideos(Context context, MediaLoadCallback callback) {
        load(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 2, callback);
    }

    public static void loadAudio(Context context, MediaLoadCallback callback) {
        load(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1, callback);
    }

    private static void load(Context context, final Uri uri, final int flag, final MediaLoadCallback callback) {
        // Only the application context reaches the worker thread, so a calling Activity is not
        // held while the query runs.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Never null: query returns an empty list on a missing cursor or a query error, so
                // the callback fires exactly once.
                final ArrayList<MediaModel> list = query(appContext, uri, flag);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onMediaLoaded(list);
                    }
                });
            }
        }).start();
    }

    private static ArrayList<MediaModel> query(Context context, Uri uri, int flag) {
        ArrayList<MediaModel> list = new ArrayList<>();
        // Rows are read by index (0 path, 1 name, 2 size, 3 duration), so the column order here
        // must not change.
        String[] projection = flag == 0
                ? new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE}
                : new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE, MediaStore.Video.Media.DURATION};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, null, null,
                    MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
            if (cursor == null) {
                return list;
            }
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows without a file path are skipped.
                if (path == null) {
                    continue;
                }
                String name = cursor.getString(1);
                String size = FileUtils.formatSize(cursor.getLong(2));
                String duration = flag == 0 ? "" : formatDuration(cursor.getLong(3));
                // A missing display name falls back to the last segment of the path.
                list.add(new MediaModel(path, name != null ? name : FileUtils.getFileName(path), size, duration, flag));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    private static String formatDuration(long millis) {
        long seconds = millis / 1000;
        // Minutes are not wrapped into hours: 3725000 ms is 3725 s, shown as "62:05".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public interface MediaLoadCallback {
        void onMediaLoaded(ArrayList<MediaModel> mediaFiles);
    }
}

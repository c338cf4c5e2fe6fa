/*
 * Holds the running Application in a static field set in onCreate, where LitePal also starts, and
 * getOutputDir returns a fixed folder under external storage, creating it when absent.
 */
package com.landerel.compress.diy;

import android.app.Application;
import android.os.Environment;

import org.litepal.LitePal;

import java.io.File;

public class App extends Application {
    private static App instance;

    public static App getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LitePal.initialize(this);
    }

    public String getOutputDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "解压缩");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}

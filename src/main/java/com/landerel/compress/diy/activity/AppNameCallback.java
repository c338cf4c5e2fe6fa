/*
 * Receives the string result of a script evaluation and discards it, doing nothing.
 */
package com.landerel.compress.diy.activity;

import android.webkit.ValueCallback;

final class AppNameCallback<T> implements ValueCallback<String> {
    public static final AppNameCallback INSTANCE = new AppNameCallback();

    @Override
    public final void onReceiveValue(String it) {
    }
}

package com.landerel.compress.diy.activity;

import android.webkit.ValueCallback;

/**
 * Single shared instance that discards the value the script returns.
 */
final class QqCallback<T> implements ValueCallback<String> {
    public static final QqCallback INSTANCE = new QqCallback();

    @Override
    public final void onReceiveValue(String it) {
    }
}

/*
 * Accepts the string returned by a script evaluation and discards it unused.
 */
package com.landerel.compress.diy.activity;

import android.webkit.ValueCallback;

final class VipQqCallback<T> implements ValueCallback<String> {
    public static final VipQqCallback INSTANCE = new VipQqCallback();

    @Override
    public final void onReceiveValue(String it) {
    }
}

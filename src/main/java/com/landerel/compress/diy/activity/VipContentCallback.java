/*
 * Receives a script evaluation's string result and ignores it, since its body does nothing.
 */
package com.landerel.compress.diy.activity;

import android.webkit.ValueCallback;

final class VipContentCallback<T> implements ValueCallback<String> {
    public static final VipContentCallback INSTANCE = new VipContentCallback();

    @Override
    public final void onReceiveValue(String it) {
    }
}

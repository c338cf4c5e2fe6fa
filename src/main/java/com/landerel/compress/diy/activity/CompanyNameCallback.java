/*
 * Receives the string result of a script evaluation and ignores it, because the body is empty.
 */
package com.landerel.compress.diy.activity;

import android.webkit.ValueCallback;

final class CompanyNameCallback<T> implements ValueCallback<String> {
    public static final CompanyNameCallback INSTANCE = new CompanyNameCallback();

    @Override
    public final void onReceiveValue(String it) {
    }
}

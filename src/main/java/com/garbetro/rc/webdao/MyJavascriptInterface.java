/*
 * Keeps the activity and WebView given at construction in two final fields; it defines no methods
 * of its own.
 */
package com.garbetro.rc.webdao;

import android.app.Activity;
import android.webkit.WebView;

/**
 * 页面里的 window.android
 */
public class MyJavascriptInterface {
    private final Activity activity;
    private final WebView webView;

    public MyJavascriptInterface(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }
}

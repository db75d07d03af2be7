/*
 * WebView that sets itself up in its constructor with JavaScript, DOM storage and script-opened
 * windows enabled, so the page and its JavaScript bridge work.
 */
package com.ixvavia.cf.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class SimpleWebView extends WebView {
    /**
     * The inflation constructor delegates with style 0, so both paths apply the same settings.
     */
    public SimpleWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public SimpleWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);    //JS 桥需要
        // Gives the page localStorage and sessionStorage, which WebView leaves off by default.
        settings.setDomStorageEnabled(true);
        // Lets script call window.open without a user gesture.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);   //新窗口交给 onCreateWindow
    }
}

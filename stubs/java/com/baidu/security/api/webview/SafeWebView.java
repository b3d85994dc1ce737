/*
 * Stand-in for Baidu SafeWebView (com.baidu.security.api.webview): a plain android.webkit.WebView,
 * without the vendor's URL safety checks, which need its service.
 */
package com.baidu.security.api.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class SafeWebView extends WebView {
    public SafeWebView(Context context) {
        super(context);
    }

    public SafeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SafeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

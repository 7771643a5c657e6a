/*
 * Stand-in for WVJBWebView (com.gzsll.jsbridge), which no registry serves. Written from this
 * project's callers: only what they call, doing the work of those calls.
 */
package com.gzsll.jsbridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Gives each finished page of its WVJBWebView the JS side of the bridge; subclasses call through.
 */
public class WVJBWebViewClient extends WebViewClient {
    private final WVJBWebView webView;

    public WVJBWebViewClient(WVJBWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webView.onPageFinished();
    }
}

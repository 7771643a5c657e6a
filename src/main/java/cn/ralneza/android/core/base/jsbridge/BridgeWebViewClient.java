package cn.ralneza.android.core.base.jsbridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Takes the bridge's urls off the page's navigation and hands them to the BridgeWebView; when a page
 * has finished it gets the JS side of the bridge.
 */
public class BridgeWebViewClient extends WebViewClient {
    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url != null && url.startsWith(BridgeWebView.SCHEME)) {
            webView.handleBridgeUrl(url);
            return true;
        }
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        webView.onPageLoaded();
    }
}

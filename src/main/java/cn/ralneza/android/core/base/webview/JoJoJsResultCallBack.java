package cn.ralneza.android.core.base.webview;

/**
 * Receives the page's answer to JoJoBridgeWebView.callJsMethod.
 */
public interface JoJoJsResultCallBack {
    void result(String result);
}

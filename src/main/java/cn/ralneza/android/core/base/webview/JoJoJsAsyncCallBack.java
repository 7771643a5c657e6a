package cn.ralneza.android.core.base.webview;

/**
 * Hands the JSON answer (status, msg, data) of an asynchronous JS method back to the bridge.
 */
public interface JoJoJsAsyncCallBack {
    void result(String result);
}

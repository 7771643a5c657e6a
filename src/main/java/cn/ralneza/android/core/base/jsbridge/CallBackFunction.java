package cn.ralneza.android.core.base.jsbridge;

/**
 * Carries one answer of the bridge: the native answer to a page's message, or the page's answer to
 * a native call.
 */
public interface CallBackFunction {
    void onCallBack(String data);
}

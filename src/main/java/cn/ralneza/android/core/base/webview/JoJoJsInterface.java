package cn.ralneza.android.core.base.webview;

/**
 * Marks a class whose @JoJoJsMethod methods pages may call (see JoJoBridgeWebViewHelper.register).
 */
public interface JoJoJsInterface {
}

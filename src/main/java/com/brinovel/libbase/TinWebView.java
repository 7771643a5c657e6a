/*
 * Web view built on WVJBWebView that forms the JavaScript bridge. Before each load it sets remote
 * debugging and the page settings, and it turns asset paths and bare paths into file URLs. The
 * back key is routed to a listener instead of to the page history.
 */
package com.brinovel.libbase;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebSettings;

import com.gzsll.jsbridge.WVJBWebView;

public class TinWebView extends WVJBWebView {
    public ITinWebViewBackPressedListener onBackPressedListaner;

    public ITinWebViewBackPressedListener getOnBackPressedListaner() {
        return onBackPressedListaner;
    }

    public void setOnBackPressedListaner(ITinWebViewBackPressedListener onBackPressedListaner) {
        this.onBackPressedListaner = onBackPressedListaner;
    }

    public TinWebView(Context context) {
        super(context);
    }

    public TinWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TinWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void loadUrl(String url) {

        //如果当前Android版本小于Android4.4，则不处理
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {

            // Remote debugging only in a debuggable build. The switch is static, so it holds for
            // every WebView in the process.
            setWebContentsDebuggingEnabled((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        }

        // These settings are applied again on every load, so changes made to them between loads
        // are overwritten.
        WebSettings settings = getSettings();
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        settings.setTextZoom(100);

        Log.e("TinWebView", "url----" + url);

        // Only the prefix is checked, so both http and https URLs pass through unchanged. A null
        // url fails here.
        if (!url.startsWith("http")) {

            if (url.startsWith("assets/")) {

                url = url.replace("assets/", "file:///android_asset/");

            } else if (!url.startsWith("javascript:")) {

                url = "file://" + url;

            }

        }

        super.loadUrl(url);
    }

    public void loadUrl(String url, String suffix) {

        // suffix is appended as is, e.g. a query string, and the result is then normalised by
        // loadUrl.
        loadUrl(url + suffix);

    }

    @Override
    public void callHandler(String handlerName, Object data) {
        super.callHandler(handlerName, data);
    }

    @Override
    public void registerHandler(String handlerName, WVJBHandler handler) {
        super.registerHandler(handlerName, handler);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.e("test", "webview 返回按钮点击11111 22222");
        // Back is consumed even when no listener is set, so a back key release never reaches the
        // view's own handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.e("test", "webview 返回按钮点击11111");
            if (onBackPressedListaner != null) {
                onBackPressedListaner.onTinWebViewBackPressed(this);
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}

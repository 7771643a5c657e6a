package com.brinovel.libbase.commwebviewcontroller;

import android.app.Activity;
import android.content.Context;

import com.brinovel.libbase.TinWebViewController;

/**
 * Engine side of TinCommWebView. init(Context) must be given the game's Activity before show() or
 * close(). The view reports its first loaded page and, when opened with actionClose, its back
 * actions through the native callbacks instead of closing.
 */
public class TinCommWebViewController {
    private static Context mContext;

    public static void init(Context context) {
        mContext = context;
    }

    public static void show(final String url, final boolean actionClose) {
        ((Activity) mContext).runOnUiThread(() -> {
            TinCommWebView webView = new TinCommWebView(mContext);
            webView.setActionClose(actionClose);
            TinWebViewController.open(webView, url);
        });
    }

    /** Closes the top comm web view (a TinDoubleBackBtnWebView is one too). */
    public static void close() {
        ((Activity) mContext).runOnUiThread(() -> {
            TinCommWebView webView = TinWebViewController.getTop(TinCommWebView.class);
            if (webView != null) webView.close();
        });
    }

    public static native void webviewDidLoadCallback();
    public static native void webviewCloseActionCallback();
}

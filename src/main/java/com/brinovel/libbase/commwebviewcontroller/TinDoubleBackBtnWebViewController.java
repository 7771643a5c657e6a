package com.brinovel.libbase.commwebviewcontroller;

import android.app.Activity;
import android.content.Context;

import com.brinovel.libbase.TinWebViewController;

/**
 * Engine side of TinDoubleBackBtnWebView: the back icon steps back in the page, the close icon
 * closes it or, when opened with actionClose, reports through webviewCloseActionCallback.
 * init(Context) must be given the game's Activity first.
 */
public class TinDoubleBackBtnWebViewController {
    private static Context mContext;

    public static void init(Context context) {
        mContext = context;
    }

    public static void show(final String url, final boolean actionClose) {
        ((Activity) mContext).runOnUiThread(() -> {
            TinDoubleBackBtnWebView webView = new TinDoubleBackBtnWebView(mContext);
            webView.setActionClose(actionClose);
            TinWebViewController.open(webView, url);
        });
    }

    public static void goBack() {
        TinDoubleBackBtnWebView webView = TinWebViewController.getTop(TinDoubleBackBtnWebView.class);
        if (webView != null) webView.goBack();
    }

    public static void close() {
        ((Activity) mContext).runOnUiThread(() -> {
            TinDoubleBackBtnWebView webView = TinWebViewController.getTop(TinDoubleBackBtnWebView.class);
            if (webView != null) webView.close();
        });
    }

    public static native void webviewCloseActionCallback();
}

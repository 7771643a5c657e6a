package com.brinovel.libbase;

/**
 * Told when the back key is released on a TinWebView.
 */
public interface ITinWebViewBackPressedListener {
    void onTinWebViewBackPressed(TinWebView tinWebView);
}

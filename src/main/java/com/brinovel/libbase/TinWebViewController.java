package com.brinovel.libbase;

import java.util.ArrayList;
import java.util.List;

/**
 * The web view overlays shown over the game, in the order they were shown.
 */
public class TinWebViewController {
    private static final List<TinBaseViewContainWebView> webViews = new ArrayList<>();

    public static void addWebView(TinBaseViewContainWebView webView) {
        webViews.add(webView);
    }

    public static void removeWebView(TinBaseViewContainWebView webView) {
        webViews.remove(webView);
    }

    /** The last shown view of the given kind, or null. */
    public static <T extends TinBaseViewContainWebView> T getTop(Class<T> type) {
        for (int i = webViews.size() - 1; i >= 0; i--) {
            if (type.isInstance(webViews.get(i))) return type.cast(webViews.get(i));
        }
        return null;
    }

    /** Builds the view's layout, loads url into it and shows it over the activity. */
    public static void open(TinBaseViewContainWebView webView, String url) {
        webView.init();
        webView.loadUrl(url);
        webView.show();
    }
}

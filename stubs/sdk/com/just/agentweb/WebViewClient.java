/*
 * Stand-in for AgentWeb (com.just.agentweb), which no registry serves. Written from this project's
 * callers: only what they call, doing the work of those calls.
 */
package com.just.agentweb;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;

/**
 * Pages' own links load in the view; links to other apps go as the AgentWeb's OpenOtherPageWays
 * say; a failed main page shows the AgentWeb's error view. Subclasses call through to it.
 */
public class WebViewClient extends android.webkit.WebViewClient {
    private static final List<String> WEB_SCHEMES = Arrays.asList("http", "https", "file", "about", "data", "javascript", "blob");
    AgentWeb agentWeb;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        String scheme = Uri.parse(url).getScheme();
        if (agentWeb == null || scheme == null || WEB_SCHEMES.contains(scheme.toLowerCase())) return false;
        Intent intent;
        try {
            intent = Intent.parseUri(url, url.startsWith("intent:") ? Intent.URI_INTENT_SCHEME : 0);
        } catch (URISyntaxException e) {
            return agentWeb.isInterceptUnknownUrl();
        }
        intent.addCategory(Intent.CATEGORY_BROWSABLE).setComponent(null).setSelector(null);
        if (agentWeb.getActivity().getPackageManager().resolveActivity(intent, 0) == null) {
            return agentWeb.isInterceptUnknownUrl();
        }
        switch (agentWeb.getOpenOtherPageWays()) {
            case DERECT:
                agentWeb.getActivity().startActivity(intent);
                break;
            case ASK:
                new AlertDialog.Builder(agentWeb.getActivity())
                        .setMessage("是否打开其他应用？")
                        .setPositiveButton("打开", (dialog, which) -> agentWeb.getActivity().startActivity(intent))
                        .setNegativeButton("取消", null)
                        .show();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // android.webkit.WebViewClient sends a main frame's errors here
        if (agentWeb != null) agentWeb.showErrorView();
    }
}

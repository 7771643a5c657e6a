/*
 * Stand-in for AgentWeb (com.just.agentweb), which no registry serves. Written from this project's
 * callers: only what they call, doing the work of those calls.
 */
package com.just.agentweb;

import android.webkit.WebView;

/** Drives the AgentWeb's progress bar; subclasses call through to it. */
public class WebChromeClient extends android.webkit.WebChromeClient {
    AgentWeb agentWeb;

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (agentWeb != null) agentWeb.setProgress(newProgress);
    }
}

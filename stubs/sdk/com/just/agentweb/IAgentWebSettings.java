/*
 * Stand-in for AgentWeb (com.just.agentweb), which no registry serves. Written from this project's
 * callers: only what they call, doing the work of those calls.
 */
package com.just.agentweb;

import android.webkit.WebSettings;
import android.webkit.WebView;

public interface IAgentWebSettings {
    IAgentWebSettings toSetting(WebView webView);

    WebSettings getWebSettings();
}

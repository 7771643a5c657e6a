/*
 * Stand-in for AgentWeb (com.just.agentweb), which no registry serves. Written from this project's
 * callers: only what they call, doing the work of those calls.
 */
package com.just.agentweb;

public class DefaultWebClient {
    /** What a link to another app does: ask the user first, open it directly, or nothing. */
    public enum OpenOtherPageWays { ASK, DERECT, DISALLOW }
}

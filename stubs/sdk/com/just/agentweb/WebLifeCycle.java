/*
 * Stand-in for AgentWeb (com.just.agentweb), which no registry serves. Written from this project's
 * callers: only what they call, doing the work of those calls.
 */
package com.just.agentweb;

public interface WebLifeCycle {
    void onResume();

    void onPause();

    void onDestroy();
}

package com.mobile.auth.gatewayauth.ui;

import android.view.View;

/*
 * Stand-in for Aliyun's one-key login SDK (com.mobile.auth.gatewayauth), which no registry serves:
 * told when the auth page has inflated the app's own layout.
 */
public abstract class AbstractPnsViewDelegate {
    private View mRootView;

    public abstract void onViewCreated(View view);

    public View findViewById(int id) {
        return mRootView.findViewById(id);
    }

    public void attach(View rootView) {
        mRootView = rootView;
        onViewCreated(rootView);
    }
}

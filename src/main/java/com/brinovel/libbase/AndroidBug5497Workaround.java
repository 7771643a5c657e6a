package com.brinovel.libbase;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * In a full-screen window adjustResize does not shrink the content for the soft keyboard
 * (Android issue 5497). This keeps the given view's height to the part of the window left visible.
 */
public class AndroidBug5497Workaround {
    private final View view;
    private int usableHeightPrevious;

    public static void assistActivity(View view) {
        if (view != null) new AndroidBug5497Workaround(view);
    }

    private AndroidBug5497Workaround(View view) {
        this.view = view;
        view.getViewTreeObserver().addOnGlobalLayoutListener(this::resize);
    }

    private void resize() {
        Rect visible = new Rect();
        view.getWindowVisibleDisplayFrame(visible);
        int usableHeight = visible.bottom;
        if (usableHeight == usableHeightPrevious) return;
        int fullHeight = view.getRootView().getHeight();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) return;
        // More than a quarter of the screen hidden means the keyboard is up.
        params.height = fullHeight - usableHeight > fullHeight / 4 ? usableHeight : ViewGroup.LayoutParams.MATCH_PARENT;
        view.requestLayout();
        usableHeightPrevious = usableHeight;
    }
}

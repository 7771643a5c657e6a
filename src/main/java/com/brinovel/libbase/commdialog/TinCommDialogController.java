package com.brinovel.libbase.commdialog;

import android.app.Activity;
import android.content.Context;

import com.brinovel.libbase.TinWebViewController;

/**
 * Engine side of TinCommDialogView, the web page shown as a dialog over the game. init(Context)
 * must be given the game's Activity first; the first loaded page is reported through
 * webviewDidLoadCallback.
 */
public class TinCommDialogController {
    private static Context mContext;

    public static void init(Context context) {
        mContext = context;
    }

    public static void show(final String url) {
        ((Activity) mContext).runOnUiThread(() -> TinWebViewController.open(new TinCommDialogView(mContext), url));
    }

    public static void close() {
        ((Activity) mContext).runOnUiThread(() -> {
            TinCommDialogView dialogView = TinWebViewController.getTop(TinCommDialogView.class);
            if (dialogView != null) dialogView.close();
        });
    }

    public static native void webviewDidLoadCallback();
}

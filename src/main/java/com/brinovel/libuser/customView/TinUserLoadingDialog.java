package com.brinovel.libuser.customView;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

/**
 * The loading indicator: a spinner in a dialog that the user cannot cancel. The engine may call
 * from its own thread, so the dialog is made, shown and dismissed on the activity's UI thread.
 */
public class TinUserLoadingDialog {
    private final Activity mActivity;
    private Dialog mDialog;

    private TinUserLoadingDialog(Activity activity) {
        mActivity = activity;
    }

    public static TinUserLoadingDialog getInstance(Activity activity) {
        final TinUserLoadingDialog loading = new TinUserLoadingDialog(activity);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading.mDialog = new Dialog(loading.mActivity);
                loading.mDialog.setContentView(new ProgressBar(loading.mActivity));
                loading.mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                loading.mDialog.setCancelable(false);
                loading.mDialog.show();
            }
        });
        return loading;
    }

    public void dismiss() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
            }
        });
    }
}

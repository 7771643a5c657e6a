/*
 * Shows a modal two-button confirm dialog through one static shared instance. showDialog or
 * showDialogWithExplain builds a dialog only when none exists or its activity is no longer alive,
 * then shows it and turns off cancelling. onCreate picks the layout by whether an explain text was
 * given, then fills in the message and the button labels. Either button calls the matching
 * callback method, dismisses the shared dialog and clears it, so the next show call builds a fresh
 * one with new text.
 */
package com.brinovel.libbase.commdialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.brinovel.libbase.R;
import com.brinovel.libbase.commdialog.impl.DoubleOptionCallbackImpl;

public class DoubleOptionsDialog extends Dialog {
    /**
     * Single shared instance. While it exists and its activity lives, later show calls reuse it and
     * ignore their own text and callback.
     */
    private static DoubleOptionsDialog dialog;
    private String mMessage;
    private String mConfirmTip;
    private String mCancelTip;
    private String mExplain;    //注释，无注释则为空
    /**
     * Must not be null, since both button handlers call it without a check.
     */
    private DoubleOptionCallbackImpl mCallback;

    public static DoubleOptionsDialog showDialog(Context context,final String message,final String confirmTip,final String cancelTip,final DoubleOptionCallbackImpl callback) {
        // If a dialog of a live activity already exists, the new context, message, tips and
        // callback are dropped and the existing dialog is shown again.
        if (dialog == null || !ActivityUtils.isActivityAlive(dialog.getContext())) {
            dialog = new DoubleOptionsDialog(context,message,confirmTip,cancelTip,callback);
        }

        dialog.show();
        // This runs after show. With cancelling off, neither the back key nor a touch outside
        // dismisses the dialog, so the two buttons are the only way to close it.
        dialog.setCancelable(false);

        return dialog;
    }
    /**
     * Follows the same reuse rule as showDialog. A reused dialog also keeps its old explain text
     * and layout, even when the new explain differs.
     */
    public static DoubleOptionsDialog showDialogWithExplain(Context context,final String message,String explain,final String confirmTip,final String cancelTip,final DoubleOptionCallbackImpl callback) {
        if (dialog == null || !ActivityUtils.isActivityAlive(dialog.getContext())) {
            dialog = new DoubleOptionsDialog(context,message,explain,confirmTip,cancelTip,callback);
        }

        dialog.show();
        dialog.setCancelable(false);

        return dialog;
    }

    public DoubleOptionsDialog(Context context,String message,String confirmTip,String cancelTip,DoubleOptionCallbackImpl callback) {
        super(context);
        mMessage = message;
        mConfirmTip = confirmTip;
        mCancelTip = cancelTip;
        mCallback = callback;
    }
    public DoubleOptionsDialog(Context context,String message,String explain,String confirmTip,String cancelTip,DoubleOptionCallbackImpl callback) {
        super(context);
        mMessage = message;
        mExplain = explain;
        mConfirmTip = confirmTip;
        mCancelTip = cancelTip;
        mCallback = callback;
    }

    public int getContentViewID() {
        // Any non-null explain, including an empty string, selects the explain layout. The plain
        // constructor leaves it null.
        if (mExplain != null) {
            return R.layout.double_options_dialog_explain;
        }else {
            return R.layout.double_options_dialog;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getContentViewID());

        ((TextView) findViewById(R.id.txt_message)).setText(mMessage);
        ((TextView) findViewById(R.id.txt_sure)).setText(mConfirmTip);
        ((TextView) findViewById(R.id.txt_cancel)).setText(mCancelTip);
        
        // Only the explain layout is expected to hold txt_explain, so this lookup is skipped when
        // no explain was given.
        if (mExplain!=null) {
            ((TextView) findViewById(R.id.txt_explain)).setText(mExplain);
        }

        findViewById(R.id.txt_sure).setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View view) {
                // The callback runs before the dismiss. Clearing the static field afterwards makes
                // the next show call build a new dialog instead of reusing this one.
                mCallback.onConfirmOptionBeChoosed();
                dialog.dismiss();
                dialog = null;
                SensorsDataAutoTrackHelper.trackViewOnClick(view);

            }
        });

        findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View view) {
                // Same order as the confirm button: run the callback, dismiss, then clear the
                // shared instance.
                mCallback.onCancelOptionBeChoosed();
                dialog.dismiss();
                dialog = null;
                SensorsDataAutoTrackHelper.trackViewOnClick(view);

            }
        });

    }
}

/*
 * Static UI helpers for the user module that act on the last activity of a list handed in by
 * setActivityStack: a loading dialog, a toast, and a red error banner near the top of the screen.
 * The dialog, alert and error-showing methods read that list, so setActivityStack must run before
 * them. The dialog and the banner are kept in static fields so that later hide calls can reach
 * them.
 */
package com.brinovel.libuser;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinovel.libuser.customView.TinUserLoadingDialog;

import java.util.List;

public class TinUserViewProtocol {
    private static String TAG = "libuser";
    /**
     * Holds only the most recent error banner; onShowError hides the previous one before replacing
     * it.
     */
    private static TextView mTextView;
    public static String mTitleText;
    private static TinUserLoadingDialog dialog;

    /**
     * The last element is treated as the foreground activity. The list is kept by reference, so
     * changes its owner makes later are seen here.
     */
    private static List<Activity> activityStack;

    public static void setActivityStack(List<Activity> activityStackList){
        activityStack = activityStackList;
    }

    //显示菊花
    public static void onIndicatorViewShow(){
        Log.i(TAG, "显示菊花");
        // Unlike the hide and error methods there is no empty check here, so the list must hold at
        // least one activity.
        dialog = TinUserLoadingDialog.getInstance(activityStack.get(activityStack.size() - 1));
    }

    //隐藏菊花
    public static void onIndicatorViewHide(){
        Log.i(TAG, "隐藏菊花");
        if (activityStack.isEmpty()) {
            Log.w(TAG, "activityStack isEmpty, check the list");
            return;
        }
        // When the top activity is finishing or destroyed, the dialog is left alone and the field
        // keeps referring to it.
        if (activityStack.get(activityStack.size()-1).isFinishing()||activityStack.get(activityStack.size()-1).isDestroyed()) {
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    //弹出提示
    public static void onAlertViewShow(String s){
        Log.i(TAG, "弹出提示");
        Toast.makeText(activityStack.get(activityStack.size() - 1), s, Toast.LENGTH_SHORT).show();
    }

    //隐藏所有附加提示
    public static void onHideAll(){
        Log.i(TAG, "隐藏所有附加提示");
    }

    public static void onShowError(String errorMsg) {
        Log.i(TAG, "显示错误信息" + errorMsg);
        if (activityStack.isEmpty()) {
            Log.w(TAG, "activityStack isEmpty, check the list");
            return;
        }
        if (activityStack.get(activityStack.size()-1).isFinishing()||activityStack.get(activityStack.size()-1).isDestroyed()) {
            return;
        }
        activityStack.get(activityStack.size()-1).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The stack is read again inside the runnable, so the banner attaches to whichever
                // activity is on top when it runs. A banner shown before is hidden first, since
                // only the latest one is kept.
                onHideError();
                mTextView = new TextView(activityStack.get(activityStack.size()-1));
                mTextView.setBackgroundColor(Color.parseColor("#FF5B3D"));
                mTextView.setText("  " + errorMsg);
                mTextView.setTextColor(Color.WHITE);
                mTextView.setGravity(Gravity.CENTER_VERTICAL);
                mTextView.setTextSize(14);
                // The banner sits 50 dp below the top. Through the parameters given to
                // addContentView it spans the full width and is 30 dp tall; those parameters
                // replace the WRAP_CONTENT ones set just above.
                mTextView.setY(TinCommonUtils.dp2px(activityStack.get(activityStack.size()-1), 50));
                FrameLayout.LayoutParams layoutParams = new  FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                mTextView.setLayoutParams(layoutParams);
                activityStack.get(activityStack.size()-1).addContentView(mTextView, new  FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, TinCommonUtils.dp2px(activityStack.get(activityStack.size()-1), 30)));
            }
        });
    }

    public static void onHideError() {
        Log.i(TAG, "隐藏错误信息");
        if(mTextView != null){
            // The view is only hidden; it stays attached to its activity.
            mTextView.setVisibility(View.GONE);
        }
    }

    public static void setTitleText(String titleText) {
        Log.e(TAG, "mTitleText=" + titleText);
        mTitleText = titleText;
    }

    public static  void onShowTips(String s) {
        Log.e(TAG, "onShowTips=" + s);
    }
}

/*
 * Runs a payment with the Alipay SDK on a new background thread, then hands the parsed result to
 * native code on the UI thread. setContext must be called before pay, because the stored activity
 * is used both to build the PayTask and to post the result back.
 */
package com.brinovel.libalipay;

import android.app.Activity;
import android.util.Log;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 *  支付宝支付服务
 */
public class TinAlipayService {

    private static Activity s_activity;

    public static void setContext(Activity context) {
        s_activity = context;
    }

    /**
     * 发起支付
     *
     * @param order 支付参数
     */
    public static void pay(final String order) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask aliPay = new PayTask(s_activity);
                // payV2 blocks until the payment flow ends, which is why it runs on its own thread
                // rather than the caller's.
                Map<String, String> result = aliPay.payV2(order, true);
                Log.i("TinAlipayService", "pay result---> " + result.toString());
                final TinAlipayResult payResult = new TinAlipayResult(result);
                // 支付结果信息回调
                s_activity.runOnUiThread(new Runnable() {
                    public void run() {
                        onGetResult(payResult);
                    }
                });
            }
        };
        // 在后台线程中发起支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Implemented in native code; it is only invoked from the UI thread by pay.
     */
    public static native void onGetResult(TinAlipayResult result);
}

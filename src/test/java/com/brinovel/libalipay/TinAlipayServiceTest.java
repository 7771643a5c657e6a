/*
 * Drives TinAlipayService.pay inside Robolectric and checks what the app hands back to the engine.
 * The shadow Engine replaces the native onGetResult, keeping the result and the thread it arrived
 * on in static fields. The test starts an activity, pays, then polls those fields while running
 * the main looper. It expects a result that is delivered on the UI thread and carries a status
 * other than a paid one.
 */
package com.brinovel.libalipay;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brinovel.LeavesPainted.LeavesPainted;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;


@RunWith(RobolectricTestRunner.class)
@Config(shadows = TinAlipayServiceTest.Engine.class)
public class TinAlipayServiceTest {

    /** Plays the engine: keeps what reaches the native onGetResult, and on which thread. */
    @Implements(TinAlipayService.class)
    public static class Engine {
        /**
         * Both fields are volatile because the polling loop reads them while the result may be
         * written from another thread.
         */
        static volatile TinAlipayResult result;
        static volatile Thread thread;

        @Implementation
        protected static void onGetResult(TinAlipayResult r) {
            thread = Thread.currentThread();
            result = r;
        }
    }

    @Test
    public void payComesBackNotPaidOnTheUiThread() throws Exception {
        // The fields are static and outlive a test, so the result is cleared before paying.
        Engine.result = null;
        Robolectric.buildActivity(LeavesPainted.class).setup();
        TinAlipayService.pay("app_id=2021000000000000&biz_content=%7B%22out_trade_no%22%3A%221%22%7D&method=alipay.trade.app.pay&sign=x");
        // Waits up to 60 s. Each round idles the main looper so that a result posted to the UI
        // thread can run, then sleeps 50 ms.
        long end = System.currentTimeMillis() + 60000;
        while (Engine.result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull(Engine.result);
        assertSame(Looper.getMainLooper().getThread(), Engine.thread);
        assertNotNull(Engine.result.getResultStatus());
        // Any present status other than "9000" passes. The test name treats that value as paid.
        assertNotEquals("9000", Engine.result.getResultStatus());
    }
}

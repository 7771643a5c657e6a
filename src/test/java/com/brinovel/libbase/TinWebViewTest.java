/*
 * Tests TinWebView in three areas: how loadUrl turns paths into URLs, the back key and the JS
 * bridge, and the keyboard watcher of TinBaseViewContainWebView that restores immersive mode.
 * ShadowDebugSwitch records the process-wide remote-debugging switch. The Overlay subclass fakes a
 * root view whose visible window bottom the test sets, and layout() fires a global layout so the
 * overlay re-measures it.
 */
package com.brinovel.libbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.brinovel.LeavesPainted.LeavesPainted;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TinWebViewTest.ShadowDebugSwitch.class)
public class TinWebViewTest {

    /** Keeps what the app last set the process-wide remote debugging switch to. */
    @Implements(WebView.class)
    public static class ShadowDebugSwitch extends ShadowWebView {
        /**
         * A boxed Boolean, so null means the switch was never set. assertEquals(false, …) passes
         * only if the app explicitly turned debugging off.
         */
        static Boolean debugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging = enabled;
        }
    }

    private Activity activity;
    private TinWebView web;

    @Before
    public void setUp() {
        // Each test builds a fresh web view on a set-up activity.
        activity = Robolectric.buildActivity(LeavesPainted.class).setup().get();
        web = new TinWebView(activity);
    }

    @Test
    public void loadUrlMakesLocalPathsFileUrls() {
        web.loadUrl("assets/a.html");
        assertEquals("file:///android_asset/a.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(false, ShadowDebugSwitch.debugging);
        web.loadUrl("/sdcard/b.html");
        assertEquals("file:///sdcard/b.html", shadowOf(web).getLastLoadedUrl());
        web.loadUrl("javascript:go()");
        assertEquals("javascript:go()", shadowOf(web).getLastLoadedUrl());
        web.loadUrl("https://portal.example/c", "?x=1");
        assertEquals("https://portal.example/c?x=1", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void backKeyGoesToTheListenerAndPageHandlersAnswer() throws Exception {
        // A one-element array lets the lambda store the view it receives.
        TinWebView[] pressed = new TinWebView[1];
        web.setOnBackPressedListaner(v -> pressed[0] = v);
        // onKeyUp returns true for the back key, so the key is consumed, and the view itself is
        // passed to the listener.
        assertTrue(web.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertSame(web, pressed[0]);

        // The handler doubles an integer and answers through its callback.
        web.registerHandler("double", (data, callback) -> callback.callback((Integer) data * 2));
        // A page load is finished before the bridge is used, as a real page's script would run
        // only after loading.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://portal.example/");
        Object bridge = shadowOf(web).getJavascriptInterface("WVJBInterface");
        // The bridge object is reached through the "WVJBInterface" JS interface. setAccessible
        // lets reflection invoke send even if the bridge's class is not public.
        Method send = bridge.getClass().getMethod("send", String.class);
        send.setAccessible(true);
        send.invoke(bridge, "{\"handlerName\":\"double\",\"data\":21,\"callbackId\":\"cb_1\"}");
        // The handler's answer is posted to the main looper, so the looper must idle before the
        // evaluated script is read.
        shadowOf(Looper.getMainLooper()).idle();
        // 21 doubled is 42. The reply carries the page's callbackId back as responseId.
        assertEquals("WVJBBridge._handle({\"responseId\":\"cb_1\",\"responseData\":42});", shadowOf(web).getLastEvaluatedJavascript());
        web.callHandler("refresh", "now");
        // callHandler without a callback sends only handlerName and data, with no callbackId.
        assertEquals("WVJBBridge._handle({\"handlerName\":\"refresh\",\"data\":\"now\"});", shadowOf(web).getLastEvaluatedJavascript());
    }

    /** An overlay whose visible window bottom the test sets. */
    static class Overlay extends TinBaseViewContainWebView {
        /**
         * The visible window bottom reported by root. It starts at 1000, the full height.
         */
        int bottom = 1000;
        final TinWebView webView;
        final View root;

        Overlay(Activity activity) {
            super(activity);
            webView = new TinWebView(activity);
            // Only getWindowVisibleDisplayFrame is overridden, so the reported visible frame is
            // 600 wide and bottom high.
            root = new FrameLayout(activity) {
                @Override
                public void getWindowVisibleDisplayFrame(Rect outRect) {
                    outRect.set(0, 0, 600, bottom);
                }
            };
        }

        @Override
        public TinWebView getTinWebView() {
            return webView;
        }

        @Override
        public View getRootView() {
            return root;
        }
    }

    @Test
    public void keyboardCountsAsShownPast500PxAndItsHidingRestoresImmersiveMode() {
        Overlay overlay = new Overlay(activity);
        overlay.show();
        View decor = activity.getWindow().getDecorView();
        int immersive = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // Clearing the flags first means that immersive flags seen later can only come from the
        // overlay restoring them.
        decor.setSystemUiVisibility(0);
        // With a full bottom of 1000, dropping to 500 hides 500 px, which does not count as the
        // keyboard showing, so returning to 1000 restores nothing. Dropping to 400 hides 600 px,
        // which counts as shown, so returning to 1000 counts as hiding and sets all three
        // immersive flags.
        layout(overlay, 500);
        layout(overlay, 1000);
        assertEquals(0, decor.getSystemUiVisibility() & immersive);
        layout(overlay, 400);
        layout(overlay, 1000);
        assertEquals(immersive, decor.getSystemUiVisibility() & immersive);
    }

    /**
     * Sets the reported bottom, then dispatches a global layout on root's tree so the overlay's
     * listener reads the new frame.
     */
    private static void layout(Overlay overlay, int bottom) {
        overlay.bottom = bottom;
        overlay.root.getViewTreeObserver().dispatchOnGlobalLayout();
    }
}

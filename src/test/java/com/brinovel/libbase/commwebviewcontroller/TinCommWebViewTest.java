/*
 * Tests two web-view overlays: TinCommWebViewController and its double-button variant
 * TinDoubleBackBtnWebViewController. Two shadows replace their engine callbacks and write into one
 * shared list, so a single list shows both the order and the source of every report. Each test
 * shows an overlay, waits 500 ms through top() for its page to load, then finds the TinWebView
 * with webViewIn. It then checks title, back, close and the reports sent for each boolean show
 * flag.
 */
package com.brinovel.libbase.commwebviewcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinovel.LeavesPainted.LeavesPainted;
import com.brinovel.libbase.R;
import com.brinovel.libbase.TinWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TinCommWebViewTest.ShadowComm.class, TinCommWebViewTest.ShadowDoubleBack.class})
public class TinCommWebViewTest {

    @Implements(TinCommWebViewController.class)
    public static class ShadowComm {
        /**
         * Shared by both shadows and static, so setUp clears it before each test.
         */
        static final List<String> engine = new ArrayList<>();

        @Implementation
        protected static void webviewDidLoadCallback() {
            engine.add("load");
        }

        @Implementation
        protected static void webviewCloseActionCallback() {
            engine.add("closeAction");
        }
    }

    @Implements(TinDoubleBackBtnWebViewController.class)
    public static class ShadowDoubleBack {
        @Implementation
        protected static void webviewCloseActionCallback() {
            ShadowComm.engine.add("doubleCloseAction");
        }
    }

    private Activity activity;
    private ViewGroup content;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(LeavesPainted.class).setup().get();
        content = activity.findViewById(android.R.id.content);
        ShadowComm.engine.clear();
    }

    /** The overlay shown last, once its page has been loaded (500 ms after show). */
    private View top() {
        // Runs the main looper 500 ms ahead, so the overlay's delayed page load has happened
        // before its root is returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return content.getChildAt(content.getChildCount() - 1);
    }

    // Depth-first search in child order that returns the first TinWebView found, or null if there
    // is none. It is public because the dialog tests use it too.
    public static TinWebView webViewIn(View view) {
        if (view instanceof TinWebView) return (TinWebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TinWebView found = webViewIn(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void showsOverTheGameReportsItsFirstPageAndCloses() {
        TinCommWebViewController.show("https://portal.example/notice", false);
        View root = top();
        TinWebView web = webViewIn(root);
        assertEquals("https://portal.example/notice", shadowOf(web).getLastLoadedUrl());
        // Two finished pages produce a single "load", so only the first page is reported.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://portal.example/notice");
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://portal.example/next");
        assertEquals(Arrays.asList("load"), ShadowComm.engine);
        // The page title received by the chrome client is shown in the overlay's title bar.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Notice");
        assertEquals("Notice", ((TextView) root.findViewById(R.id.title_bar_title)).getText().toString());

        // With the flag false, the back icon removes the overlay and destroys its web view.
        root.findViewById(R.id.title_bar_back_icon).performClick();
        assertNull(root.getParent());
        assertTrue(shadowOf(web).wasDestroyCalled());
    }

    @Test
    public void actionCloseReportsBackInsteadOfClosing() {
        // With the flag true, both the back icon and the back key report "closeAction" and leave
        // the overlay in place. Only close() removes it.
        TinCommWebViewController.show("https://portal.example/notice", true);
        View root = top();
        root.findViewById(R.id.title_bar_back_icon).performClick();
        webViewIn(root).onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(Arrays.asList("closeAction", "closeAction"), ShadowComm.engine);
        assertNotNull(root.getParent());
        TinCommWebViewController.close();
        assertNull(root.getParent());
    }

    @Test
    public void doubleBackButtonViewStepsBackAndCloses() {
        TinDoubleBackBtnWebViewController.show("https://portal.example/help", false);
        View root = top();
        TinWebView web = webViewIn(root);
        // When the web view can go back, the back icon steps back once instead of closing, and
        // only the close icon removes the overlay.
        shadowOf(web).setCanGoBack(true);
        root.findViewById(R.id.title_bar_back_icon).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        root.findViewById(R.id.title_bar_back_icon_close).performClick();
        assertNull(root.getParent());

        // With the flag true, the close icon and the back key each report through the
        // double-button controller's callback instead.
        TinDoubleBackBtnWebViewController.show("https://portal.example/help", true);
        root = top();
        root.findViewById(R.id.title_bar_back_icon_close).performClick();
        webViewIn(root).onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(Arrays.asList("doubleCloseAction", "doubleCloseAction"), ShadowComm.engine);
    }
}

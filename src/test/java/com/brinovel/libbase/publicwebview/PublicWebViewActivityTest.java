/*
 * Tests PublicWebViewActivity started by an explicit intent with url, title, needNavigation and
 * screenOrientation extras. open builds and fully sets up the activity. The tests then read its
 * views, its requested orientation and the shadow of its mJoJoBridgeWebView field. They cover the
 * first load and the user agent, the back and close buttons, and the error view shown after a
 * failed main-page load.
 */
package com.brinovel.libbase.publicwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.TextView;

import com.brinovel.libbase.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PublicWebViewActivityTest {

    /**
     * needNavigation controls the navigation bar: false leaves public_web_navigation GONE, as the
     * first test checks.
     */
    private PublicWebViewActivity open(boolean needNavigation) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublicWebViewActivity.class)
                .putExtra("url", "https://portal.example/rules")
                .putExtra("title", "Rules")
                .putExtra("needNavigation", needNavigation)
                .putExtra("screenOrientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        return Robolectric.buildActivity(PublicWebViewActivity.class, intent).setup().get();
    }

    @Test
    public void opensFromItsIntent() {
        PublicWebViewActivity activity = open(false);
        assertEquals("Rules", ((TextView) activity.findViewById(R.id.public_web_title)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.public_web_navigation).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // The url extra reaches loadUrl unchanged.
        assertEquals("https://portal.example/rules", shadowOf(activity.mJoJoBridgeWebView).getLastLoadedUrl());
        // The activity appends a fixed app tag and version, after a space, to the WebView's
        // default user agent.
        assertTrue(activity.mJoJoBridgeWebView.getSettings().getUserAgentString()
                .endsWith(" JoJoAppFrom/jojosherlock JoJoVersion/1.1.1"));
    }

    @Test
    public void backStepsThroughThePageThenFinishesAndCloseFinishes() {
        PublicWebViewActivity activity = open(true);
        ShadowWebView web = shadowOf(activity.mJoJoBridgeWebView);
        // Back steps back in the page while it has history, and finishes the activity only once
        // canGoBack is false.
        web.setCanGoBack(true);
        activity.findViewById(R.id.public_web_back).performClick();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        web.setCanGoBack(false);
        activity.findViewById(R.id.public_web_back).performClick();
        assertTrue(activity.isFinishing());

        // A fresh activity is needed because the first one is already finishing.
        PublicWebViewActivity other = open(true);
        other.findViewById(R.id.public_web_close).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void failedLoadShowsTheErrorViewWhoseButtonReloads() {
        PublicWebViewActivity activity = open(true);
        ShadowWebView web = shadowOf(activity.mJoJoBridgeWebView);
        // what the WebView reports for a main page that failed
        web.getWebViewClient().onReceivedError(activity.mJoJoBridgeWebView,
                android.webkit.WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", "https://portal.example/rules");
        View refresh = activity.findViewById(R.id.public_btn_refresh);
        assertTrue(refresh.isShown());
        // With navigation on, the error view's own back button stays hidden.
        assertFalse(activity.findViewById(R.id.public_web_error_back).isShown());
        refresh.performClick();
        // One click triggers exactly one reload, and the error view is hidden again.
        assertEquals(1, web.getReloadInvocations());
        assertFalse(refresh.isShown());
    }
}

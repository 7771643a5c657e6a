package com.brinovel.libbase.publicwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.widget.TextView;

import com.brinovel.libbase.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PublicWebViewActivityTest {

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
        assertEquals("https://portal.example/rules", shadowOf(activity.mJoJoBridgeWebView).getLastLoadedUrl());
        assertTrue(activity.mJoJoBridgeWebView.getSettings().getUserAgentString()
                .endsWith(" JoJoAppFrom/jojosherlock JoJoVersion/1.1.1"));
    }

    @Test
    public void backStepsThroughThePageThenFinishesAndCloseFinishes() {
        PublicWebViewActivity activity = open(true);
        ShadowWebView web = shadowOf(activity.mJoJoBridgeWebView);
        web.setCanGoBack(true);
        activity.findViewById(R.id.public_web_back).performClick();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        web.setCanGoBack(false);
        activity.findViewById(R.id.public_web_back).performClick();
        assertTrue(activity.isFinishing());

        PublicWebViewActivity other = open(true);
        other.findViewById(R.id.public_web_close).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void failedLoadShowsTheErrorViewWhoseButtonReloads() {
        PublicWebViewActivity activity = open(true);
        ShadowWebView web = shadowOf(activity.mJoJoBridgeWebView);
        web.getWebViewClient().onReceivedError(activity.mJoJoBridgeWebView, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://portal.example/rules"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        }, new WebResourceError() {
            public int getErrorCode() { return android.webkit.WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        View refresh = activity.findViewById(R.id.public_btn_refresh);
        assertTrue(refresh.isShown());
        refresh.performClick();
        assertEquals(1, web.getReloadInvocations());
        assertFalse(refresh.isShown());
    }
}

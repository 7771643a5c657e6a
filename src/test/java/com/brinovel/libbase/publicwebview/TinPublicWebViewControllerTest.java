/*
 * Tests TinPublicWebViewController, the static bridge through which the game engine opens a web
 * page over the running LeavesPainted activity and trades messages with it. The native
 * callJsMethod and webviewDidExitCallback are shadowed to write into one list, so a test reads
 * what reached the engine in order. show sets up a page by tag, title, navigation, orientation and
 * URL, shows it, and marks it loaded so Page's bridge helpers can talk to it. A page call to a
 * registered method goes to the engine, and the engine's reply returns to the page under the
 * page's callback ID. Closing reports the tag and removes the page's views.
 */
package com.brinovel.libbase.publicwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.TextView;

import cn.ralneza.android.core.base.webview.Page;

import com.brinovel.libbase.R;
import com.brinovel.LeavesPainted.LeavesPainted;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TinPublicWebViewControllerTest.ShadowController.class)
public class TinPublicWebViewControllerTest {

    /** Receives what the controller sends to the engine. */
    @Implements(TinPublicWebViewController.class)
    public static class ShadowController {
        /**
         * Both shadow methods write here, so exit events interleave with forwarded calls; setUp
         * clears it.
         */
        static final List<String> engine = new ArrayList<>();

        @Implementation
        protected static void callJsMethod(String jsonString) {
            engine.add(jsonString);
        }

        @Implementation
        protected static void webviewDidExitCallback(int tag) {
            engine.add("exit " + tag);
        }
    }

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(LeavesPainted.class).setup().get();
        ShadowController.engine.clear();
    }

    private WebView show(int tag) {
        // init comes first with the tag that webviewDidExitCallback later reports, and the setters
        // after it apply to that page before show.
        TinPublicWebViewController.init(tag);
        TinPublicWebViewController.setTitle("Shop");
        TinPublicWebViewController.setNeedNavigation(1);
        TinPublicWebViewController.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        TinPublicWebViewController.loadUrl("assets/shop.html");
        TinPublicWebViewController.show();
        WebView web = TinPublicWebViewController.getTopPublic().getWebView();
        // Robolectric's WebView loads nothing, so the finished callback is fired by hand before
        // the page is used.
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/shop.html");
        return web;
    }

    @Test
    public void engineOpensThePageWhichCallsTheGameAndIsClosed() throws Exception {
        WebView web = show(7);
        assertEquals("file:///android_asset/shop.html", shadowOf(web).getLastLoadedUrl());
        // File URLs may not read other file URLs, even though the page itself comes from assets.
        assertFalse(web.getSettings().getAllowFileAccessFromFileURLs());
        TextView title = activity.findViewById(R.id.public_web_title);
        assertEquals("Shop", title.getText().toString());
        // The title begins at or right of the close button's right edge, so the two do not
        // overlap.
        assertTrue(title.getLeft() >= activity.findViewById(R.id.public_web_close).getRight());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        // Only registered method names are forwarded; sellItem below is not registered and gets
        // status 404.
        TinPublicWebViewController.registerCoCosJsMethod("buyItem");
        String request = "{\"data\":{\"method\":\"buyItem\",\"eventId\":\"e7\",\"parameters\":{\"id\":5}}}";
        // The page's jsCallClient message carries the request JSON as a string, and the controller
        // hands that string to callJsMethod unchanged.
        Page.send(web, new JSONObject().put("handlerName", "jsCallClient").put("data", request).put("callbackId", "js_9"));
        assertEquals(request, ShadowController.engine.get(0));
        // The reply is matched to the request by eventId e7 and goes back with responseId js_9,
        // the callbackId the page sent. Its data is a JSON string here but reaches the page as an
        // object, so coins reads as 3.
        TinPublicWebViewController.cocosMethodResponse("e7", "{\"status\":200,\"msg\":\"ok\",\"data\":\"{\\\"coins\\\":3}\"}");
        JSONObject answer = Page.received(web);
        assertEquals("js_9", answer.getString("responseId"));
        assertEquals(3, new JSONObject(answer.getString("responseData")).getJSONObject("data").getInt("coins"));
        assertEquals(404, Page.ask(web, "sellItem", "{}").getInt("status"));

        // The close button reports exit with tag 7 as the last engine event. It also clears the
        // top page, removes the page's views and resets orientation to unspecified.
        activity.findViewById(R.id.public_web_close).performClick();
        assertEquals("exit 7", ShadowController.engine.get(ShadowController.engine.size() - 1));
        assertNull(TinPublicWebViewController.getTopPublic());
        assertNull(activity.findViewById(R.id.public_web_title));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    @Test
    public void pageOpensWechatAndSavesImages() throws Exception {
        WebView web = show(1);
        assertEquals(200, Page.ask(web, "openWechat", "{}").getInt("status"));
        // Robolectric records the intent aimed at WeChat's package even though WeChat is not
        // installed.
        assertEquals("com.tencent.mm", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

        // AsyncTask work runs inline so the save finishes inside ask; the toast is still posted to
        // the main looper, hence the idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        // The first row the shadow resolver inserts into the images table gets ID 1, so output for
        // that URI lands in this stream.
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), gallery);
        assertEquals(200, Page.ask(web, "saveBase64Image", "{\"base64\":\"data:image/png;base64,iVBORw0KGgo=\"}").getInt("status"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The stream receives only the decoded bytes, without the data-URI prefix, and the test
        // expects 8 of them.
        assertEquals(8, gallery.size());
        // Text that is not valid base64 gives the failure toast rather than an exception out of
        // ask.
        Page.ask(web, "saveBase64Image", "{\"base64\":\"not base64!\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
        // The static close reports exit with the page's tag, just as the close button does.
        TinPublicWebViewController.close();
        assertTrue(ShadowController.engine.contains("exit 1"));
    }
}

package cn.ralneza.android.core.base.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/** The page's side of the bridge: sends what the page's JS would send and reads the answer. */
public final class Page {
    private Page() {}

    /** Sends a bridge message the way the page's JS does (a jsbridge:// navigation). */
    public static void send(WebView web, JSONObject message) {
        assertTrue(shadowOf(web).getWebViewClient()
                .shouldOverrideUrlLoading(web, "jsbridge://message/" + Uri.encode(message.toString())));
    }

    /** The last message the app sent to the page. */
    public static JSONObject received(WebView web) throws JSONException {
        String js = shadowOf(web).getLastEvaluatedJavascript();
        return new JSONObject(js.substring(js.indexOf("_receive(") + 9, js.lastIndexOf(')')));
    }

    /** Calls a JS method of the app as a page does and returns the app's answer. */
    public static JSONObject ask(WebView web, String method, String parameters) throws JSONException {
        String request = "{\"data\":{\"method\":\"" + method + "\",\"eventId\":\"e1\",\"parameters\":" + parameters + "}}";
        send(web, new JSONObject().put("handlerName", "jsCallClient").put("data", request).put("callbackId", "js_1"));
        JSONObject answer = received(web);
        assertEquals("js_1", answer.getString("responseId"));
        return new JSONObject(answer.getString("responseData"));
    }
}

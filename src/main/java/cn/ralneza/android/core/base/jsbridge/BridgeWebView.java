/*
 * Sets the bridge up from every constructor, then works in two directions over shared state.
 * Native messages pass through send(), which holds them in startupMessages until the first
 * onPageLoaded injects the JS side and flushes them. Page messages arrive as urls in
 * handleBridgeUrl, which routes each one either to a waiting callback, by responseId, or to a
 * registered handler, by handlerName. The handlers, the pending callbacks and the id counter live
 * on this view.
 */
package cn.ralneza.android.core.base.jsbridge;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A WebView whose page and native side exchange string messages by name.
 * Page to native: the page navigates to jsbridge://message/ENCODED_JSON, which the BridgeWebViewClient
 * takes; the JSON holds handlerName, data and callbackId (a call) or responseId and responseData
 * (the answer to a native call). Native to page: window.JoJoJsBridge._receive(JSON) with the same
 * fields. The JS side is put into the page when it has finished loading; earlier calls wait for it.
 */
public class BridgeWebView extends WebView {
    /**
     * BridgeWebViewClient matches urls on this prefix, and handleBridgeUrl cuts off exactly its
     * length before decoding.
     */
    static final String SCHEME = "jsbridge://message/";
    private static final String TAG = "BridgeWebView";
    /**
     * Reinjecting on every page finish is harmless because the script returns early once
     * window.JoJoJsBridge exists. Page ids start with 'js_' and native ids with 'native_', so the
     * two sides' pending answers cannot collide.
     */
    private static final String JS = "(function(){if(window.JoJoJsBridge)return;var n=0,cbs={},hs={};"
            + "function post(m){location.href='" + SCHEME + "'+encodeURIComponent(JSON.stringify(m));}"
            + "window.JoJoJsBridge={callHandler:function(h,d,cb){var m={handlerName:h,data:d};"
            + "if(cb){m.callbackId='js_'+(++n);cbs[m.callbackId]=cb;}post(m);},"
            + "registerHandler:function(h,f){hs[h]=f;},"
            + "_receive:function(m){if(m.responseId){var cb=cbs[m.responseId];delete cbs[m.responseId];"
            + "if(cb)cb(m.responseData);return;}var f=hs[m.handlerName];if(f)f(m.data,function(r){"
            + "if(m.callbackId)post({responseId:m.callbackId,responseData:r});});}};"
            + "document.dispatchEvent(new Event('JoJoJsBridgeReady'));})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    /**
     * An entry stays until the page posts a responseId equal to its id; it is removed on that
     * first answer.
     */
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    /**
     * Holds messages only until the first onPageLoaded. From then on it is null and send()
     * evaluates at once.
     */
    private List<JSONObject> startupMessages = new ArrayList<>();
    /**
     * Pre-incremented, so the first callback id is "native_1".
     */
    private long nextId;

    public BridgeWebView(Context context) {
        super(context);
        initBridge();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBridge();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBridge();
    }

    private void initBridge() {
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        // A second registration under the same name replaces the first.
        handlers.put(handlerName, handler);
    }

    /** Calls the page's handler; the page's answer comes back through function. */
    public void callHandler(String handlerName, String data, CallBackFunction function) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName).put("data", data);
            // Without a function no callbackId is sent, so the page's handler posts no answer
            // back.
            if (function != null) {
                String id = "native_" + (++nextId);
                callbacks.put(id, function);
                message.put("callbackId", id);
            }
        } catch (JSONException e) {
            Log.e(TAG, "callHandler", e);
            return;
        }
        send(message);
    }

    void onPageLoaded() {
        // Injected before the flush so that _receive exists for the queued messages; send's
        // window.JoJoJsBridge guard would drop them otherwise.
        evaluateJavascript(JS, null);
        List<JSONObject> waiting = startupMessages;
        // Nulled before the loop, so send() delivers each message directly instead of adding it
        // back to the list being iterated.
        startupMessages = null;
        if (waiting != null) {
            for (JSONObject message : waiting) send(message);
        }
    }

    void handleBridgeUrl(String url) {
        try {
            JSONObject message = new JSONObject(Uri.decode(url.substring(SCHEME.length())));
            String responseId = message.optString("responseId", null);
            if (responseId != null) {
                // Removing the entry makes each callback fire at most once; an unknown or repeated
                // id is ignored.
                CallBackFunction function = callbacks.remove(responseId);
                if (function != null) function.onCallBack(message.optString("responseData", null));
                return;
            }
            // optString without a fallback gives "" for a missing name, so such a message reaches
            // only a handler registered under "".
            BridgeHandler handler = handlers.get(message.optString("handlerName"));
            if (handler == null) {
                Log.w(TAG, "no handler for " + message.optString("handlerName"));
                return;
            }
            final String callbackId = message.optString("callbackId", null);
            handler.handler(message.optString("data", null), answer -> {
                // The page sent no callbackId, so it wants no answer and the handler's answer is
                // dropped.
                if (callbackId == null) return;
                JSONObject response = new JSONObject();
                try {
                    send(response.put("responseId", callbackId).put("responseData", answer));
                } catch (JSONException e) {
                    Log.e(TAG, "answer", e);
                }
            });
        } catch (JSONException e) {
            // A message that is not valid JSON is logged and dropped.
            Log.e(TAG, "bad message " + url, e);
        }
    }

    private void send(JSONObject message) {
        if (startupMessages != null) {
            startupMessages.add(message);
        } else {
            // The JSONObject's string form is a valid JS object literal, so it can be passed
            // straight into the call.
            evaluateJavascript("window.JoJoJsBridge&&JoJoJsBridge._receive(" + message + ");", null);
        }
    }
}

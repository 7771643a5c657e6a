/*
 * Stand-in for WVJBWebView (com.gzsll.jsbridge), which no registry serves. Written from this
 * project's callers: only what they call, doing the work of those calls.
 */
package com.gzsll.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A WebView whose page calls registered native handlers by name and receives native calls.
 * Page to native: WVJBInterface.send(JSON) with handlerName, data and callbackId; the handler's
 * answer goes back as WVJBBridge._handle({responseId, responseData}). Native to page:
 * WVJBBridge._handle({handlerName, data}). The page gets window.WVJBBridge when it has finished
 * loading (see WVJBWebViewClient); earlier native calls wait for it.
 */
public class WVJBWebView extends WebView {

    public interface WVJBResponseCallback {
        void callback(Object data);
    }

    public interface WVJBHandler {
        void request(Object data, WVJBResponseCallback callback);
    }

    private static final String BRIDGE_JS = "(function(){if(window.WVJBBridge)return;var n=0,cbs={},hs={};"
            + "window.WVJBBridge={registerHandler:function(h,f){hs[h]=f;},"
            + "callHandler:function(h,d,cb){var m={handlerName:h,data:d};"
            + "if(cb){m.callbackId='cb_'+(++n);cbs[m.callbackId]=cb;}WVJBInterface.send(JSON.stringify(m));},"
            + "_handle:function(m){if(m.responseId){var c=cbs[m.responseId];delete cbs[m.responseId];"
            + "if(c)c(m.responseData);}else if(hs[m.handlerName]){hs[m.handlerName](m.data);}}};})();";

    private final Map<String, WVJBHandler> handlers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private List<JSONObject> pending = new ArrayList<>();

    public WVJBWebView(Context context) {
        super(context);
        setUp();
    }

    public WVJBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }

    public WVJBWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUp();
    }

    private void setUp() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void send(String message) {
                mainHandler.post(() -> onMessage(message));
            }
        }, "WVJBInterface");
        setWebViewClient(new WVJBWebViewClient(this));
    }

    public void registerHandler(String handlerName, WVJBHandler handler) {
        handlers.put(handlerName, handler);
    }

    public void callHandler(String handlerName, Object data) {
        try {
            dispatch(new JSONObject().put("handlerName", handlerName).put("data", JSONObject.wrap(data)));
        } catch (JSONException e) {
            Log.e("WVJBWebView", "callHandler " + handlerName, e);
        }
    }

    void onPageFinished() {
        evaluateJavascript(BRIDGE_JS, null);
        List<JSONObject> waiting = pending;
        pending = null;
        if (waiting != null) for (JSONObject message : waiting) dispatch(message);
    }

    private void onMessage(String json) {
        try {
            JSONObject message = new JSONObject(json);
            WVJBHandler handler = handlers.get(message.optString("handlerName"));
            if (handler == null) return;
            Object callbackId = message.opt("callbackId");
            handler.request(message.opt("data"), answer -> {
                if (callbackId == null) return;
                try {
                    dispatch(new JSONObject().put("responseId", callbackId).put("responseData", JSONObject.wrap(answer)));
                } catch (JSONException e) {
                    Log.e("WVJBWebView", "answer", e);
                }
            });
        } catch (JSONException e) {
            Log.e("WVJBWebView", "bad message " + json, e);
        }
    }

    private void dispatch(JSONObject message) {
        if (pending != null) {
            pending.add(message);
        } else {
            evaluateJavascript("WVJBBridge._handle(" + message + ");", null);
        }
    }
}

/*
 * Static hub between native code and in-app web views. A caller describes one view in steps:
 * init(int) starts a PublicWebInfo, the setters and loadUrl fill it, and show() turns it into a
 * PublicWebView on the UI thread and then clears it, so each init(int) allows one show.
 * init(Context) must come first, with an Activity, because show, close and cocosMethodResponse
 * cast the context to Activity. Open views are kept in a list used as a stack whose top is the
 * last entry, and close() acts on that top. It also keeps registered JS method names and callbacks
 * waiting for native responses, keyed by event id.
 */
package com.brinovel.libbase.publicwebview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.ralneza.android.core.base.webview.JoJoJsAsyncCallBack;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TinPublicWebViewController {
    /**
     * Cast to Activity in show, close and cocosMethodResponse, so any other Context there throws
     * ClassCastException.
     */
    private static Context mContext;
    /**
     * The last element is the topmost view; remove drops the first equal element.
     */
    private static List<PublicWebView> publicWebViews = new ArrayList<>();
    /**
     * Callbacks waiting for cocosMethodResponse; putting an id that is already present replaces
     * the earlier callback.
     */
    private static HashMap<String, JoJoJsAsyncCallBack> ICallCoCosResponseMaps = new HashMap<String, JoJoJsAsyncCallBack>();
    private static Gson gson;
    /**
     * Filled by registerCoCosJsMethod without a duplicate check, so one name can appear more than
     * once.
     */
    public static List<String> jsMethods = new ArrayList<>();
    /**
     * Non-null only from init(int) until show's runnable runs; the setters and loadUrl do nothing
     * while it is null.
     */
    private static PublicWebInfo mCurrentPublicWebInfo = null;

    public static void init(Context context) {
        mContext = context;
        gson = new Gson();
    }

    public static void addCallCoCosResponse(String id, JoJoJsAsyncCallBack callBack) {
        ICallCoCosResponseMaps.put(id, callBack);
    }

    public static void removeCallCoCosResponse(String id) {
        ICallCoCosResponseMaps.remove(id);
    }

    /**
     * Returns the map itself, so a caller's changes affect the waiting callbacks.
     */
    public static HashMap<String, JoJoJsAsyncCallBack> getICallCoCosResponseMaps() {
        return ICallCoCosResponseMaps;
    }

    /**
     * Returns the most recently added view, or null when the list is empty.
     */
    public static PublicWebView getTopPublic() {
        if(publicWebViews.size() > 0) {
            return publicWebViews.get(publicWebViews.size() - 1);
        }
        return null;
    }

    public static List<PublicWebView> getPublicWebViews() {
        return publicWebViews;
    }

    public static void addPublicWebView(PublicWebView publicWebView) {
        publicWebViews.add(publicWebView);
    }

    public static void removePublicView(PublicWebView publicWebView) {
        publicWebViews.remove(publicWebView);
    }

    /**
     * Declared native: their bodies come from a JNI library, not from Java.
     */
    public static native void callJsMethod(String jsonString);
    public static native void webviewDidExitCallback(int tag);

    /**
     * Starts a new description and drops any earlier one that was not yet shown; the fields other
     * than the tag begin as null, false or 0.
     */
    public static void init(int webViewTag) {
        mCurrentPublicWebInfo = new PublicWebInfo();
        mCurrentPublicWebInfo.setWebTag(webViewTag);
    }

    public static void setTitle(String title) {
        if(mCurrentPublicWebInfo != null) {
            mCurrentPublicWebInfo.setTitle(title);
        }
    }

    public static void setNeedNavigation(int needNavigation) {
        if(mCurrentPublicWebInfo != null) {
            // Only 1 means true; 0, 2 or any other value leaves the bar off.
            mCurrentPublicWebInfo.setNeedNavigation(needNavigation == 1);
        }
    }

    public static void setScreenOrientation(int orientation) {
        if(mCurrentPublicWebInfo != null) {
            mCurrentPublicWebInfo.setScreenOrientation(orientation);
        }
    }

    public static void setWebType(String webType) {
        if(mCurrentPublicWebInfo != null) {
            mCurrentPublicWebInfo.setWebType(webType);
        }
    }

    @SuppressLint("LongLogTag")
    public static void show() {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mCurrentPublicWebInfo != null) {
                    PublicWebView publicWebView = new PublicWebView(mContext);
                    publicWebView.setCustomTitle(mCurrentPublicWebInfo.getTitle());
                    publicWebView.setNeedNavigation(mCurrentPublicWebInfo.isNeedNavigation());
                    publicWebView.setScreenOrientation(mCurrentPublicWebInfo.getScreenOrientation());
                    publicWebView.setWebType(mCurrentPublicWebInfo.getWebType());
                    publicWebView.setWebTag(mCurrentPublicWebInfo.getWebTag());
                    publicWebView.setWebUrl(mCurrentPublicWebInfo.getUrl());
                    // Cleared before the view is shown, so a second show() without a new init(int)
                    // does nothing.
                    mCurrentPublicWebInfo = null;
                    publicWebView.show();
                }
            }
        });
    }

    /**
     * Has effect only after init(int) and before show's runnable runs; otherwise the URL is only
     * logged.
     */
    public static void loadUrl(String url) {
        Log.d("PublicWebViewController", "loadUrl webUrl = " + url);
        if(mCurrentPublicWebInfo != null) {
            mCurrentPublicWebInfo.setUrl(url);
        }
    }

    /**
     * Acts only on the topmost view and does nothing when none is open.
     */
    public static void close() {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PublicWebView topWebView = getTopPublic();
                if(topWebView != null) {
                    topWebView.close();
                }
            }
        });
    }

    @SuppressLint("LongLogTag")
    public static void registerCoCosJsMethod(String methodName) {
        Log.d("TinPublicWebViewController", "registerCoCosJsMethod : " + methodName);
        jsMethods.add(methodName);
    }

    public static void unRegisterCoCosJsMethod(String methodName) {

    }

    /**
     * Runs on the UI thread; each callback is called at most once and then removed, so a second
     * response for the same id, or an unknown id, is ignored.
     */
    public static void cocosMethodResponse(final String eventId, final String responsedata) {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ICallCoCosResponseMaps.containsKey(eventId)) {
                    Log.d("PublicWebController", "cocosMethodResponse responsedata : " + responsedata);
                    ICallCoCosResponseMaps.get(eventId).result(responsedata);
                    ICallCoCosResponseMaps.remove(eventId);
                }
            }
        });
    }

    /**
     * Exact, case-sensitive comparison, found by a linear scan.
     */
    public static boolean hasCoCosJsMethod(String methodName) {
        for (int i = 0; i < jsMethods.size(); i++) {
            if (jsMethods.get(i).equals(methodName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Mutable holder for one view's settings, filled between init(int) and show().
     */
    public static class PublicWebInfo{
        private int webTag;
        private String title;
        private boolean needNavigation;
        private int screenOrientation;
        private String webType;
        private String url;

        public int getWebTag() {
            return webTag;
        }

        public void setWebTag(int webTag) {
            this.webTag = webTag;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public boolean isNeedNavigation() {
            return needNavigation;
        }

        public void setNeedNavigation(boolean needNavigation) {
            this.needNavigation = needNavigation;
        }

        public int getScreenOrientation() {
            return screenOrientation;
        }

        public void setScreenOrientation(int screenOrientation) {
            this.screenOrientation = screenOrientation;
        }

        public String getWebType() {
            return webType;
        }

        public void setWebType(String webType) {
            this.webType = webType;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}

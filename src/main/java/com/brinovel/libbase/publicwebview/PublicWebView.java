/*
 * Shows a web page as an overlay on top of the host Activity's content view. Each instance
 * registers itself with TinPublicWebViewController when it is constructed. Callers set the url,
 * title, navigation and orientation, then call show(). show() builds the bridge WebView, inflates
 * the layout, applies the orientation, attaches the view and calls loadUrl. loadUrl wires the view
 * into AgentWeb, using a WebViewClient that delegates to BridgeWebViewClient, then adjusts
 * settings and the user agent. close() undoes this: it restores orientation, detaches and destroys
 * the views, unregisters, reports its tag as exited and refocuses the controller's top view.
 */
package com.brinovel.libbase.publicwebview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralneza.android.core.base.jsbridge.BridgeWebViewClient;
import cn.ralneza.android.core.base.webview.JoJoBridgeWebView;
import cn.ralneza.android.core.base.webview.JoJoBridgeWebViewHelper;

import com.just.agentweb.AbsAgentWebSettings;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.IAgentWebSettings;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.brinovel.libbase.AndroidBug5497Workaround;
import com.brinovel.libbase.R;
import com.brinovel.libbase.info.TinAppInfo;

public class PublicWebView implements View.OnClickListener {
    public static String UA_VERSION = " JoJoVersion/1.1.1";
    public static String UA_APP_FROM = " JoJoAppFrom/jojosherlock";
    /**
     * Appended as-is to the user agent in loadUrl. The other segments each begin with a space, and
     * an empty value adds nothing.
     */
    public static String UA_APP_GRAY_LANE = "";
    protected JoJoBridgeWebView mJoJoBridgeWebView;
    private String webUrl;
    private String webType = "normal";

    private View public_web_navigation;
    private TextView titleView;
    /**
     * show() treats only SCREEN_ORIENTATION_LANDSCAPE as landscape; any other value yields
     * portrait.
     */
    private int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    /**
     * Captured in show() and restored in close() when it differs. For example, a host at
     * UNSPECIFIED (-1) shown in portrait (1) gets -1 back on close.
     */
    private int preScreenOrientation = 0;
    private FrameLayout webContainer;
    private AgentWeb mAgentWeb;
    private View loadingView;
    /**
     * Read by show() and getWebErrorWebView(), so it must be set before show() to take effect.
     */
    private boolean needNavigation = true;
    private Context mContext;
    private View rootView;
    /**
     * When non-empty, it replaces page titles: it is set in show() and blocks onReceivedTitle.
     */
    private String customTitle;
    /**
     * Passed to TinPublicWebViewController.webviewDidExitCallback when the overlay closes.
     */
    private int webTag;

    public PublicWebView(Context context) {
        this.mContext = context;
        // Registration happens here, at construction, even if show() is never called.
        TinPublicWebViewController.addPublicWebView(this);
    }

    public PublicWebView(Context context, String url) {
        this.mContext = context;
        this.webUrl = url;
        TinPublicWebViewController.addPublicWebView(this);
    }

    public void show() {
        // mContext must be an Activity; this cast, and the later ones, throw otherwise.
        preScreenOrientation = ((Activity) mContext).getRequestedOrientation();
        // A new JoJoExtendsJSInterface is registered with the shared helper on every show().
        JoJoBridgeWebViewHelper.getInstance().register(new JoJoExtendsJSInterface());
        // The back key closes this overlay and consumes the event; every other key goes to the
        // default handling.
        mJoJoBridgeWebView = new JoJoBridgeWebView(mContext) {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        //这里重写返回键
                        Log.e("PublicWebView", "返回按钮点击！");
                        PublicWebView.this.close();
                        return true;
                }
                return super.onKeyDown(keyCode, event);
            }
        };
        // Inflated with no parent; it is attached to the content view further down.
        rootView = LayoutInflater.from(mContext).inflate(R.layout.public_webview, null, false);
        rootView.findViewById(R.id.public_web_back).setOnClickListener(this);
        rootView.findViewById(R.id.public_web_close).setOnClickListener(this);
        webContainer = rootView.findViewById(R.id.web_container);
        loadingView = rootView.findViewById(R.id.public_web_loading);
        public_web_navigation = rootView.findViewById(R.id.public_web_navigation);
        titleView = rootView.findViewById(R.id.public_web_title);
        if (needNavigation) {
            public_web_navigation.setVisibility(View.VISIBLE);
        } else {
            public_web_navigation.setVisibility(View.GONE);
        }
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Log.d("PublicWebView", "show customTitle : " + customTitle);
        if (!TextUtils.isEmpty(customTitle)) {
            Log.d("PublicWebView", "show customTitle  2  : " + customTitle);
            titleView.setText(customTitle);
        }

        Log.d("PublicWebView", "show url : " + webUrl);

        //添加webview视图
        ViewGroup view = ((Activity) mContext).getWindow().getDecorView().findViewById(android.R.id.content);
        view.addView(rootView);

        // This must run after webContainer and mJoJoBridgeWebView are set, because loadUrl and
        // getWebViewClient use both.
        loadUrl(webUrl);
        AndroidBug5497Workaround.assistActivity(rootView);

    }

    public void loadUrl(String url) {
        // On a null or empty url, no AgentWeb is built, so mAgentWeb stays null.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!url.startsWith("http")) {
            if (url.startsWith("assets/")) {
                url = url.replace("assets/", "file:///android_asset/");
            } else if (!url.startsWith("javascript:")) {
                url = "file://".concat(url);
            }
        }
        // Each call builds a new AgentWeb around the same bridge WebView, with this class's
        // settings, client, chrome client and strict security type. getWebErrorWebView supplies an
        // error view whose back button depends on needNavigation.
        mAgentWeb = AgentWeb.with((Activity) mContext)
                .setAgentWebParent(webContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(mContext.getResources().getColor(R.color.public_colorPrimary), 2)
                .setAgentWebWebSettings(getSettings())
                .setWebViewClient(getWebViewClient())
                .setWebChromeClient(mWebChromeClient)
                .setWebView(mJoJoBridgeWebView)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setMainFrameErrorView(R.layout.public_layout_error, R.id.public_btn_refresh)
                .setMainFrameErrorView(getWebErrorWebView())
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)
                .createAgentWeb()
                .ready()
                .go(url);

        // These settings are applied after go(url) has already started loading.
        WebSettings webSettings = mAgentWeb.getAgentWebSettings().getWebSettings();
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        String tempVersionString = " JoJoVersion/".concat(TinAppInfo.version());
        String tempFromsString = " JoJoAppFrom/".concat(TinAppInfo.bundleID());
        String tmpLane = "";
        // The bundle id is lowercased only for matching; the JoJoAppFrom segment keeps its
        // original case. "sherlock" is checked first, so an id containing both strings gets "
        // /sherlock".
        String bundleId = TinAppInfo.bundleID().toLowerCase();
        if (bundleId.indexOf("sherlock") >= 0) {
            tmpLane = " /sherlock";
        } else if (bundleId.indexOf("leavespainted") >= 0) {
            tmpLane = " /huihua";
        }

        // Each call appends to whatever agent string the view already has. The result reads:
        // existing UA + " JoJoAppFrom/<bundleID>" + " JoJoVersion/<version>" + UA_APP_GRAY_LANE +
        // lane.
        webSettings.setUserAgentString(webSettings.getUserAgentString()
                .concat(tempFromsString)
                .concat(tempVersionString)
                .concat(UA_APP_GRAY_LANE)
                .concat(tmpLane));
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setTextZoom(100);
        // Focus lets key events, including the back key handled in the onKeyDown override, reach
        // this view.
        mJoJoBridgeWebView.requestFocus();
    }

    /**
     * With the navigation bar shown, the error page's own back button is hidden, since the bar
     * already has one. Without the bar, the error back button is shown and wired to onClick.
     */
    private View getWebErrorWebView() {
        View errorWebView = LayoutInflater.from(mContext).inflate(R.layout.public_layout_error, null, false);
        if (needNavigation) {
            errorWebView.findViewById(R.id.public_web_error_back).setVisibility(View.GONE);
        } else {
            errorWebView.findViewById(R.id.public_web_error_back).setVisibility(View.VISIBLE);
            errorWebView.findViewById(R.id.public_web_error_back).setOnClickListener(this);
        }
        return errorWebView;
    }

    /**
     * Called from onPageStarted; hideLoadingView is called from onPageFinished.
     */
    private void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);

    }

    private void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
    }

    public void close() {
        if (screenOrientation != preScreenOrientation) {
            ((Activity) mContext).setRequestedOrientation(preScreenOrientation);
        }

        ViewGroup view = ((Activity) mContext).getWindow().getDecorView().findViewById(android.R.id.content);
        view.removeView(rootView);

        // The view is unregistered before getTopPublic, so the overlay being closed is never
        // returned as the new top.
        TinPublicWebViewController.removePublicView(this);
        // mAgentWeb is null when loadUrl returned early on an empty url. mJoJoBridgeWebView is not
        // checked, so close() assumes show() has run.
        if (mAgentWeb != null) mAgentWeb.destroy();
        mJoJoBridgeWebView.destroy();
        mAgentWeb = null;
        mJoJoBridgeWebView = null;
        TinPublicWebViewController.webviewDidExitCallback(webTag);
        // The next overlay in the controller's stack regains focus, so it receives the back key
        // again.
        PublicWebView publicWebViewTop = TinPublicWebViewController.getTopPublic();
        if (publicWebViewTop != null) {
            publicWebViewTop.getWebView().requestFocus();
        }
    }


    /**
     * Uses AgentWeb's default settings and only stores the AgentWeb it is bound to.
     */
    public IAgentWebSettings getSettings() {
        return new AbsAgentWebSettings() {
            private AgentWeb mAgentWeb;

            @Override
            protected void bindAgentWebSupport(AgentWeb agentWeb) {
                this.mAgentWeb = agentWeb;
            }
        };
    }

    private WebViewClient getWebViewClient() {
        return new WebViewClient() {

            // Built when the client is created, from the current mJoJoBridgeWebView, so this must
            // run after show() has created that view.
            BridgeWebViewClient mBridgeWebViewClient = new BridgeWebViewClient(mJoJoBridgeWebView);

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("PublicWebView", "shouldOverrideUrlLoading url : " + url);
                // The bridge client decides whether the url is consumed; its return value is
                // passed straight back to the WebView.
                return mBridgeWebViewClient.shouldOverrideUrlLoading(view, url);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Log.d("PublicWebView", "shouldOverrideUrlLoading url : " + request.getUrl());
                    String url = request.getUrl().toString();
                    // When the bridge client consumes the url, loading stops here. Otherwise
                    // AgentWeb's default handling applies.
                    if (mBridgeWebViewClient.shouldOverrideUrlLoading(view, url)) return true;
                    return super.shouldOverrideUrlLoading(view, request);
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The loading indicator is hidden before the bridge client's own page-finished
                // handling runs.
                hideLoadingView();
                mBridgeWebViewClient.onPageFinished(view, url);
            }

            @TargetApi(android.os.Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.e("PublicWebView", "网页请求 onReceivedError：" + webUrl + " error:" + error);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                // The SSL error is answered with cancel(), so a page with a certificate error is
                // not loaded.
                handler.cancel();
                Log.e("PublicWebView", "网页请求 onReceivedSslError：" + error);

            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Runs on every page start, including later navigations, and each one shows the
                // loading view again.
                showLoadingView();
            }
        };
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public boolean isNeedNavigation() {
        return needNavigation;
    }

    public void setNeedNavigation(boolean needNavigation) {
        this.needNavigation = needNavigation;
    }

    /**
     * Created at construction and handed to AgentWeb in loadUrl. A page title fills the bar only
     * when no custom title is set.
     */
    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (TextUtils.isEmpty(customTitle))
                titleView.setText(title);
        }
    };

    public int getScreenOrientation() {
        return screenOrientation;
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    public String getCustomTitle() {
        return customTitle;
    }

    public void setCustomTitle(String customTitle) {
        this.customTitle = customTitle;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.public_web_back) {
            TinPublicWebViewController.close();
        } else if (id == R.id.public_web_close) {
            TinPublicWebViewController.close();
        } else if (id == R.id.public_web_error_back) {
            TinPublicWebViewController.close();
        }
    }

    public String getWebType() {
        return webType;
    }

    public void setWebType(String webType) {
        this.webType = webType;
    }

    public int getWebTag() {
        return webTag;
    }

    public void setWebTag(int webTag) {
        this.webTag = webTag;
    }

    /**
     * Returns null before show() and after close().
     */
    public WebView getWebView() {
        return mJoJoBridgeWebView;
    }
}

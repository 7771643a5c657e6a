/*
 * Shows one web page in a full-screen activity, set up from the intent extras "url", "title",
 * "needNavigation", "webActivityTag" and "screenOrientation". onCreate reads the extras, sets the
 * title bar and orientation, registers a JS interface and builds a JoJoBridgeWebView that AgentWeb
 * places in the layout and starts loading. It then changes the settings and appends this app's
 * tokens to the user agent. The web client lets a BridgeWebViewClient see each navigation and each
 * finished page first, and the chrome client copies page titles into the bar. Lifecycle callbacks
 * are passed to AgentWeb, so mAgentWeb must exist from onCreate on.
 */
package com.brinovel.libbase.publicwebview;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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

import androidx.annotation.Nullable;

import cn.ralneza.android.core.base.jsbridge.BridgeWebViewClient;
import cn.ralneza.android.core.base.webview.JoJoBridgeWebView;
import cn.ralneza.android.core.base.webview.JoJoBridgeWebViewHelper;

import com.just.agentweb.AbsAgentWebSettings;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.IAgentWebSettings;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.brinovel.libbase.R;

public class PublicWebViewActivity extends Activity implements View.OnClickListener {

    /**
     * Appended to the user agent in onCreate, in the order APP_FROM, VERSION, GRAY_LANE, with the
     * leading space separating the tokens; these fields are public and not final, so any change
     * made before an activity's onCreate shows up in that activity's user agent.
     */
    public static String UA_APP_FROM = " JoJoAppFrom/jojosherlock";
    public static String UA_VERSION = " JoJoVersion/1.1.1";
    /**
     * Empty by default, so it adds nothing to the user agent unless it is assigned.
     */
    public static String UA_APP_GRAY_LANE = "";

    /**
     * Must be assigned before getWebViewClient() runs, because the BridgeWebViewClient built there
     * wraps this same instance.
     */
    protected JoJoBridgeWebView mJoJoBridgeWebView;

    private AgentWeb mAgentWeb;
    private String webUrl;
    private String customTitle;
    private boolean needNavigation = true; // 是否需要顶部标题栏
    private String webActivityTag;
    private int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; // 默认竖屏
    private TextView titleView;
    private View public_web_navigation;
    private FrameLayout publicContainer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_webview);
        findViewById(R.id.public_web_back).setOnClickListener(this);
        findViewById(R.id.public_web_close).setOnClickListener(this);
        publicContainer = findViewById(R.id.web_container);
        public_web_navigation = findViewById(R.id.public_web_navigation);
        titleView = findViewById(R.id.public_web_title);
        // A missing or empty "url" extra leaves webUrl null, and that null is what go(webUrl)
        // receives below.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("url"))) {
            webUrl = getIntent().getStringExtra("url");
        }
        // A non-empty title set here also stops mWebChromeClient from replacing it with page
        // titles.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
            customTitle = getIntent().getStringExtra("title");
            titleView.setText(customTitle);
        }
        // Defaults to true when the extra is absent, so the bar is shown unless the caller turns
        // it off.
        needNavigation = getIntent().getBooleanExtra("needNavigation", true);
        if (needNavigation) {
            public_web_navigation.setVisibility(View.VISIBLE);
        } else {
            public_web_navigation.setVisibility(View.GONE);
        }
        webActivityTag = getIntent().getStringExtra("webActivityTag");

        // 设置屏幕显示方向
        screenOrientation = getIntent().getIntExtra("screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Only exactly SCREEN_ORIENTATION_LANDSCAPE gives landscape; any other value, for example
        // SCREEN_ORIENTATION_SENSOR_LANDSCAPE, falls through to portrait.
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // 注册Jo的mJoJoExtendsJSInterface
        JoJoBridgeWebViewHelper.getInstance().register(new JoJoExtendsJSInterface());
        // 创建成自定义的mJoJoBridgeWebView
        mJoJoBridgeWebView = new JoJoBridgeWebView(this);

        // The builder places the bridge WebView inside publicContainer, filling it, and sets a
        // progress indicator, the error layout with its refresh button, and the clients;
        // go(webUrl) asks for the page before the settings changes below run.
        mAgentWeb = AgentWeb.with(this)//传入Activity or Fragment
                .setAgentWebParent(publicContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(getResources().getColor(R.color.public_colorPrimary ), 2)
                .setAgentWebWebSettings(getSettings())
                .setWebViewClient(getWebViewClient())
                .setWebChromeClient(mWebChromeClient)
                .setWebView(mJoJoBridgeWebView)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK) //严格模式
                .setMainFrameErrorView(R.layout.public_layout_error, R.id.public_btn_refresh)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)//打开其他应用时，弹窗咨询用户是否前往其他应用
                .interceptUnkownUrl() //拦截找不到相关页面的Scheme
                .createAgentWeb()
                .ready()
                .go(webUrl);

        // Wide viewport together with overview mode makes pages start zoomed out to the screen
        // width.
        WebSettings webSettings = mAgentWeb.getAgentWebSettings().getWebSettings();
        webSettings.setMediaPlaybackRequiresUserGesture(false); // 允许webView自动播放
        // 适应屏幕
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // 此处可以添加自定义的UA信息

        String ua = webSettings.getUserAgentString();
        // Worked example: a default agent "Mozilla/5.0 (...)" becomes "Mozilla/5.0 (...)
        // JoJoAppFrom/jojosherlock JoJoVersion/1.1.1", since GRAY_LANE is empty.
        webSettings.setUserAgentString(ua.concat(UA_APP_FROM).concat(UA_VERSION).concat(UA_APP_GRAY_LANE));
    }

    /**
     * Each call returns a new AbsAgentWebSettings subclass; its bindAgentWebSupport keeps the
     * AgentWeb in its own field, which hides the activity's mAgentWeb inside that class.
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

    /**
     * Example: opened with title "Help", the bar keeps "Help" even after the page reports a title
     * of its own.
     */
    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
            if(TextUtils.isEmpty(customTitle)) {
                titleView.setText(title);
            }
        }
    };

    /**
     * Each call builds a new client with its own BridgeWebViewClient, bound to whatever
     * mJoJoBridgeWebView holds at that moment.
     */
    private WebViewClient getWebViewClient() {
        return new WebViewClient() {
            BridgeWebViewClient mBridgeWebViewClient = new BridgeWebViewClient(mJoJoBridgeWebView);

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // On API 21 and up the bridge sees the URL first; when it returns true the
                // navigation counts as handled and AgentWeb's own handling is skipped. Below 21
                // only the default handling runs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Log.d(LOG_TAG, "----url----" + request.getUrl());

                    if (mBridgeWebViewClient.shouldOverrideUrlLoading(view, request.getUrl().toString())) {
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, request);

                } else {
                    return super.shouldOverrideUrlLoading(view, request);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The bridge is told about the finished page after AgentWeb's default handling.
                mBridgeWebViewClient.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Logs webUrl, the address from the intent, together with the error.
                Log.e(LOG_TAG, "网页请求 onReceivedError：" + webUrl + " error:" + error);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                super.onReceivedSslError(view, handler, error);
                // cancel() stops the load that hit the certificate error.
                handler.cancel();
                Log.e(LOG_TAG, "网页请求 onReceivedSslError：" + error);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view,
                                                              WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }
        };
    }

    private static final String LOG_TAG = "WebViewActivity";

    @Override
    protected void onResume() {
        super.onResume();
        // Each activity lifecycle step is passed on to AgentWeb's web lifecycle.
        mAgentWeb.getWebLifeCycle().onResume();//恢复
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAgentWeb.getWebLifeCycle().onPause(); //暂停
    }


    @Override
    protected void onDestroy() {
        // Web content is destroyed before super.onDestroy().
        mAgentWeb.getWebLifeCycle().onDestroy();//销毁
        super.onDestroy();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int vId = v.getId();
        if(vId == R.id.public_web_back) {
            // back() reports whether AgentWeb handled the step; when it returns false, the
            // activity closes.
            if(!mAgentWeb.back()) {
                finish();
            }
        } else if(vId == R.id.public_web_close) {
            finish();
        }
        // Tracking runs for every click, including clicks that close the activity.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

}

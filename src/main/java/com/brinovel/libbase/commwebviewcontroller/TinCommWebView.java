/*
 * Provides a portrait full-screen web page with a title bar whose title follows the loaded page.
 * The back icon and the web view's back action share one rule. If isActionClose is true they
 * report to TinCommWebViewController.webviewCloseActionCallback, otherwise they call
 * TinCommWebViewController.close. The first finished page load is reported once to the controller.
 * Subclasses can override getLayoutResource and initView to swap the layout and the button wiring,
 * and show applies AndroidBug5497Workaround to the root view.
 */
package com.brinovel.libbase.commwebviewcontroller;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.gzsll.jsbridge.WVJBWebViewClient;
import com.just.agentweb.WebChromeClient;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.brinovel.libbase.AndroidBug5497Workaround;
import com.brinovel.libbase.ITinWebViewBackPressedListener;
import com.brinovel.libbase.R;
import com.brinovel.libbase.TinBaseViewContainWebView;
import com.brinovel.libbase.TinWebView;

public class TinCommWebView extends TinBaseViewContainWebView {

    protected View rootView;
    private TinWebView webView;
    private TextView title_bar_title;

    public TinCommWebView(Context context) {
        super(context);
    }



    boolean isLoadFinish  = false;

    /**
     * Read by getRootView on the first inflation. Subclasses override it to use another layout.
     */
    public int getLayoutResource() {
        return R.layout.commwebview_activity;

    }

    @Override
    public View getRootView() {
        if (rootView ==null) {
            rootView = LayoutInflater.from(_context).inflate(getLayoutResource(),null, false);
        }

        // Runs on every call, not only after inflating, so each call sets the back icon listener
        // again on the same view.
        initView();

        return rootView;
    }

    public void initView() {
        rootView.findViewById(R.id.title_bar_back_icon).setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // Decides whether to hand the close to the controller's close-action callback or
                // to close the page outright.
                if (isActionClose()) {
                    TinCommWebViewController.webviewCloseActionCallback();
                }else {
                    TinCommWebViewController.close();
                }

                SensorsDataAutoTrackHelper.trackViewOnClick(v);

            }
        });

    }

    @Override
    public TinWebView getTinWebView() {
        if (webView==null) {
            webView = new TinWebView(_context);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            webView.setLayoutParams(params);

            webView.getSettings().setAllowFileAccessFromFileURLs(false);
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            webView.getSettings().setSavePassword(false);

            // Applies the same close rule as the back icon in initView.
            webView.setOnBackPressedListaner(new ITinWebViewBackPressedListener() {
                @Override
                public void onTinWebViewBackPressed(TinWebView tinWebView) {
                    if (isActionClose()) {
                        TinCommWebViewController.webviewCloseActionCallback();
                    }else {
                        TinCommWebViewController.close();
                    }
                }
            });

            // Fetched only when the web view is first created, through getRootView, which also
            // reruns initView. onReceivedTitle needs this field, so getTinWebView must run before
            // any title arrives.
            title_bar_title = getRootView().findViewById(R.id.title_bar_title);
        }
        return webView;
    }

    @Override
    public WebViewClient getWebViewClient() {

        return new WVJBWebViewClient(webView){
            @Override

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Guarded by isLoadFinish, which is never reset, so only the first finished load
                // of this view reaches the controller.
                if (!isLoadFinish) {
                    TinCommWebViewController.webviewDidLoadCallback();
                    isLoadFinish = true;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        };
    }

    @Override
    public WebChromeClient getWebChromeClient() {
        return new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Each page title the web view receives replaces the text in the title bar.
                title_bar_title.setText(title);
            }
        };
    }

    @Override
    public int getScreen_orientation() {
        return SCREEN_ORIENTATION_PORTRAIT;

    }

    @Override
    public void show() {
        super.show();

        // Uses rootView after the base show, so getRootView must have inflated it before show is
        // called.
        AndroidBug5497Workaround.assistActivity(rootView);
    }

}

package com.brinovel.libbase.commwebviewcontroller;

import android.content.Context;
import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.brinovel.libbase.R;
import com.brinovel.libbase.TinWebView;

/**
 * Two title bar buttons: the close icon closes the page or reports the close action, and the back
 * icon steps back through the controller.
 */
public class TinDoubleBackBtnWebView extends TinCommWebView {

    public TinDoubleBackBtnWebView(Context context) {
        super(context);
    }



    public int getLayoutResource() {
        return R.layout.double_back_btn_webview_activity;

    }

    @Override
    public TinWebView getTinWebView() {
        TinWebView webView = super.getTinWebView();
        webView.setOnBackPressedListaner(tinWebView -> closeOrReportClose());
        return webView;
    }

    /** What the close icon and the back key do: report the close action, or close the page. */
    private void closeOrReportClose() {
        if (isActionClose()) {
            TinDoubleBackBtnWebViewController.webviewCloseActionCallback();
        }else {
            TinDoubleBackBtnWebViewController.close();
        }
    }

    /**
     * Replaces the base setup completely, so title_bar_back_icon gets goBack instead of close. The
     * layout must contain both icon ids.
     */
    public void initView() {




        rootView.findViewById(R.id.title_bar_back_icon_close).setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                closeOrReportClose();

                SensorsDataAutoTrackHelper.trackViewOnClick(v);

            }
        });

        rootView.findViewById(R.id.title_bar_back_icon).setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // Unlike the base class, this button never closes. The hardware back key does what
                // the close icon does (see getTinWebView).
                TinDoubleBackBtnWebViewController.goBack();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });


    }

}

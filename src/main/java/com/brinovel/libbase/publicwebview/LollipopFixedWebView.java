/*
 * A WebView subclass whose four constructors all pass their context through getFixedContext. On
 * Android 5.x (API 21 and 22), that method replaces the context with one created from a fresh,
 * empty Configuration. On every other version, the context is used unchanged.
 */
package com.brinovel.libbase.publicwebview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class LollipopFixedWebView
        extends WebView {

    public LollipopFixedWebView(Context context) {
        super(getFixedContext(context));
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs) {
        super(getFixedContext(context), attrs);
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(getFixedContext(context), attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(getFixedContext(context), attrs, defStyleAttr, defStyleRes);
    }

    private static Context getFixedContext(Context context) {
        // The range runs from LOLLIPOP (21) inclusive to M (23) exclusive, so only API 21 and 22
        // take the first branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //在5.x上 使用以新配置创建的上下文
            return context.createConfigurationContext(new Configuration());
        } else {
            return context;
        }
    }

}

/*
 * Builds the content of a web-page dialog: an inflated frame, a web view created lazily, and a
 * skip icon that appears three seconds after the frame is built. The skip icon and the web view's
 * back action both call TinCommDialogController.close. The web view client reports only the first
 * finished page load to TinCommDialogController.webviewDidLoadCallback, with isLoadFinish as the
 * guard.
 */
package com.brinovel.libbase.commdialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.gzsll.jsbridge.WVJBWebViewClient;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.brinovel.libbase.ITinWebViewBackPressedListener;
import com.brinovel.libbase.R;
import com.brinovel.libbase.TinBaseViewContainWebView;
import com.brinovel.libbase.TinWebView;

public class TinCommDialogView extends TinBaseViewContainWebView {

    private View rootView;

    private TinWebView webView;
    
    public TinCommDialogView(Context context) {
        super(context);
    }

    /**
     * Set on the first onPageFinished and never reset, so later loads or navigations in the same
     * view do not repeat the load callback.
     */
    boolean isLoadFinish  = false;

    @Override
    public View getRootView() {
        // Inflated once and cached. Later calls return the cached view, so the listener, corner
        // images and timer below are set up only on the first call.
        if (rootView==null) {
            rootView = LayoutInflater.from(_context).inflate(R.layout.commdialog_activity,null, false);
            rootView.findViewById(R.id.img_skip).setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    TinCommDialogController.close();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);

                }
            });

            // One corner image serves two corners, through rotated copies of it.
            Bitmap image = BitmapFactory.decodeResource(_context.getResources(), R.mipmap.mask_corner);   // 位图对象
            Matrix matrix = new Matrix();
            // setRotate replaces the matrix rather than adding to it. So the left-bottom copy
            // turns 270 degrees and the right-bottom copy below turns exactly 180, not 450.
            matrix.setRotate(270);
            ((ImageView)rootView.findViewById(R.id.img_left_bottom)).setImageDrawable(new BitmapDrawable(_context.getResources(), Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true)));

            matrix.setRotate(180);
            ((ImageView)rootView.findViewById(R.id.img_right_bottom)).setImageDrawable(new BitmapDrawable(_context.getResources(), Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true)));


            // A Handler made with no looper binds to the calling thread's looper, so this must run
            // on a thread that has one, such as the UI thread. After 3000 ms the skip icon becomes
            // visible.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    rootView.findViewById(R.id.img_skip).setVisibility(View.VISIBLE);
                }
            },3000);
        }

        return rootView;
    }

    @Override
    public TinWebView getTinWebView() {
        // Created once and cached. The back listener attached here closes the dialog through the
        // controller.
        if (webView==null) {
            webView = new TinWebView(_context);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            webView.setLayoutParams(params);

            // Pages may not read other files through file URLs, media may start playing without a
            // tap, and the web view will not offer to save passwords.
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            webView.getSettings().setSavePassword(false);
            webView.setOnBackPressedListaner(new ITinWebViewBackPressedListener() {
                @Override
                public void onTinWebViewBackPressed(TinWebView tinWebView) {
                    TinCommDialogController.close();
                }
            });
        }
        return webView;
    }

    @Override
    public WebViewClient getWebViewClient() {

        // Wraps the webView field as it is at call time, which is null until getTinWebView has
        // run. A new client is returned on each call.
        return new WVJBWebViewClient(webView){
            @Override

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!isLoadFinish) {
                    TinCommDialogController.webviewDidLoadCallback();
                    isLoadFinish = true;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        };
    }
}

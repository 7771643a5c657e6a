/*
 * Base for a full-screen web page laid over the game activity. A subclass supplies the root view
 * and the TinWebView. init and loadUrl build them on the UI thread, and loadUrl wraps the web view
 * in AgentWeb after a delay. show adds the root view on top of the activity content, registers it
 * with TinWebViewController, adjusts orientation and watches for the soft keyboard. close undoes
 * each of these steps. Orientation is coordinated through pre_screen, which onResume reads and
 * onPause restores and then resets.
 */
package com.brinovel.libbase;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebChromeClient;

public abstract class TinBaseViewContainWebView {
	private static final String TAG = "TinBaseViewContainWebView!__";
	public Context _context;
	boolean isLoadFinish = false;
	boolean isSoftInputShow = false;

    public int SCREEN_ORIENTATION_PORTRAIT = 0;
    public int SCREEN_ORIENTATION_LANDSCAPE = 1;
    public int screen_orientation = SCREEN_ORIENTATION_LANDSCAPE;

    public boolean isActionClose = false;
	
	/**
	 * Holds a Configuration.ORIENTATION_* value captured at construction or set through
	 * set_Pre_Screen. onPause sets it back to -1.
	 */
	public int pre_screen = -1;  // 记录webview关闭之前的屏幕方向

    private AgentWeb agentWeb = null;

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;


	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public TinBaseViewContainWebView(Context context) {
		_context = context;
		// The field initializer has already set -1 here, so the constructor always records the
		// current configuration orientation.
		if (pre_screen == -1) {
			pre_screen = context.getResources().getConfiguration().orientation;
		}
		Log.e(TAG, context.getClass().getName() + "------pre_screen1 :"+pre_screen);
	}

	/**
	 * 初始化方法，主要初始化根布局和 WebView
	 */
	public void init() {
		Log.i(TAG, "init");
		((Activity) _context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
					getRootView();
				}
		});
	}

	/**
	 * 加载 url 方法
	 * @param url：加载外部 url 或者本地路径地址
	 */
	public void loadUrl(final String url) {
		Log.d("TinBaseView", "--------url--------" + url);

        ((Activity) _context).runOnUiThread(new Runnable() {
			@Override
			public void run() {

                final View rootView = getTinWebView();


				if (rootView != null) {
                    // 延迟 500ms 后再创建 AgentWeb 并加载页面
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AgentWeb.CommonBuilder builder = AgentWeb.with((Activity) _context)//
                                    .setAgentWebParent((ViewGroup) getRootView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))//
                                    .useDefaultIndicator()
                                    .setWebView(getTinWebView());

                            WebChromeClient chromeClient = getWebChromeClient();
                            if (chromeClient != null) {
                                builder.setWebChromeClient(chromeClient);
                            }
                            agentWeb = builder.createAgentWeb()//
                                    .ready()
                                    .go(url);

                            WebViewClient webViewClient = getWebViewClient();
                            if (webViewClient != null) {
                                // This is set after AgentWeb is created, so the subclass's client
                                // replaces whatever client AgentWeb installed on the view.
                                getTinWebView().setWebViewClient(webViewClient);

                            }
                        }
                    },500);

					// Runs at once, before the delayed page creation has happened.
					requestFocus();

				}

			}
		});

	}

	/**
	 * loadUrl gets this view several times, for AgentWeb and then for the client, so each call
	 * must return the same instance.
	 */
	abstract public TinWebView getTinWebView();

	/**
	 * 根布局设置方法，通常重写此方法实现自定义设置
	 */
	abstract public View getRootView();

    /**
     * Null keeps AgentWeb's default chrome client.
     */
    public WebChromeClient getWebChromeClient() {
       return null;
    }

	public WebViewClient getWebViewClient() {
		return null;
	}

    public void set_Pre_Screen(int pre_screen) {
		this.pre_screen = pre_screen;
		
	}

	/**
	 * webView 的显示方法
	 */
	public void show() {
		((Activity) _context).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (getRootView() != null) {
					onResume();

					TinWebViewController.addWebView(TinBaseViewContainWebView.this);
					ViewGroup contentLayout = ((Activity) _context).getWindow().getDecorView().findViewById(android.R.id.content);
					int numberOfChildren = contentLayout.getChildCount();
					// Adding at index childCount puts the page above all existing content.
					contentLayout.addView(getRootView(), numberOfChildren);
					final Rect rect = new Rect();
					getRootView().getWindowVisibleDisplayFrame(rect);
					// The bottom is captured once, at show time, and each later layout is compared
					// to it. For example, with a captured bottom of 1080 and a frame shrinking to
					// 500, the gap of 580 is over 500, so the keyboard counts as shown. When the
					// frame returns to 1080, the gap of 0 counts as hidden and immersive mode is
					// reapplied.
					final int screenBottom = rect.bottom;
					isSoftInputShow = false;
					// The listener is kept in a field so close can remove exactly this instance.
					getRootView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							final Rect rect = new Rect();
							getRootView().getWindowVisibleDisplayFrame(rect);

							if (isSoftInputShow && (screenBottom - rect.bottom) < 500) { // 软键盘隐藏了
								Log.d(TAG, "软键盘监听----- hide ");
								hideBottomUIMenu();
								isSoftInputShow = false;
                            }else  if ( (screenBottom - rect.bottom) > 500){
								Log.d(TAG, "软键盘监听----- show ");
                                isSoftInputShow = true;

							}

						}
					});

				} else {
					Log.i(TAG, "getRootView() == null");
				}
			}
		});
	}

	/**
	 * 关闭页面方法，通常重写此方法实现自定义关闭行为
	 */
	public void close() {
		Log.i(TAG, "close");
		((Activity) _context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (getRootView() != null) {
					InputMethodManager imm = (InputMethodManager) _context.getSystemService(Activity.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.hideSoftInputFromWindow(((Activity) _context).getWindow().getDecorView().getWindowToken(), 0);
					}
					Log.i(TAG, "destroy TinWebView");
					ViewGroup contentLayout = ((Activity) _context).getWindow().getDecorView().findViewById(android.R.id.content);
					// The listener is detached before the view is removed, so it cannot fire on a
					// page that is no longer shown.
					getRootView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
					contentLayout.removeView(getRootView());
					TinWebViewController.removeWebView(TinBaseViewContainWebView.this);
					// agentWeb is still null if close runs before the delayed load in loadUrl
					// created it.
					if (agentWeb != null){
                        agentWeb.destroy();
                    }
					onPause();
				} else {
					Log.i(TAG, "getRootView() == null");
				}
				
				// Runs even when there is no root view, so immersive mode is restored in either
				// case.
				hideBottomUIMenu();
			}
		});
	}

	public void goBack() {
      if (agentWeb != null){
          agentWeb.back();
      }
	}

	public boolean canBack() {
		// Reads history straight from the web view, while goBack goes through AgentWeb and does
		// nothing before it exists.
		return getTinWebView().canGoBack();
	}
	
	public boolean isActionClose() {
		return isActionClose;
	}
	
	public void setActionClose(boolean isActionClose) {
		this.isActionClose = isActionClose;
	}

	public int getScreen_orientation() {
		return screen_orientation;
	}

	public void onResume() {
		
		// Orientation is forced only when the page's wanted orientation differs from the one
		// recorded in pre_screen. A landscape page over a portrait activity turns it to landscape,
		// and a portrait page over a landscape activity turns it to portrait. With pre_screen at
		// -1, nothing changes.
		if (getScreen_orientation() ==  SCREEN_ORIENTATION_LANDSCAPE) {
			if (pre_screen == Configuration.ORIENTATION_PORTRAIT) {
				((Activity) _context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} else if (pre_screen == Configuration.ORIENTATION_LANDSCAPE) {
			((Activity) _context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
	}
	
	public void onPause() {
		
		// Any value other than portrait, including -1, restores landscape.
		if (pre_screen == Configuration.ORIENTATION_PORTRAIT) {
			((Activity) _context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			((Activity) _context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// After this reset, a later show changes nothing in onResume until set_Pre_Screen records
		// an orientation again.
		pre_screen = -1;
	}

	public void requestFocus() {

		if (getTinWebView() != null) {
			getTinWebView().requestFocus();
		}
	}

	protected void hideBottomUIMenu() {
		//隐藏虚拟按键，并且全屏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			//for new api versions.
			View decorView = ((Activity) _context).getWindow().getDecorView();
			// Sticky immersive keeps the navigation and status bars hidden, letting a swipe reveal
			// them only briefly.
			int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			decorView.setSystemUiVisibility(uiOptions);
		}
	}

}

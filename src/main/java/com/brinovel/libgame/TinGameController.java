/*
 * Static bridge between game code and the Android host, built around one Context stored by
 * setContext. The orientation, back-key and launch-view methods cast that Context to Activity, so
 * setContext must be given an Activity before any of them runs. Accepting the privacy agreement
 * starts SDK initialisation on the main thread, while refusing only records the choice. The back
 * key goes to a JoJoController class when that class can be loaded, and otherwise follows a
 * press-twice-to-exit rule. A launch view is added and later hidden around loading, but only below
 * Android 7.0.
 */
package com.brinovel.libgame;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.blankj.utilcode.util.SPUtils;
import com.jaltetro.compliance.PrivacyAgreement;
import com.brinovel.libbase.TinBaseContextRegister;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TinGameController {
    private static final String TAG = "TinGameController";
    private static Context s_context;
    /**
     * Time in milliseconds of the last press that showed the exit tip. Starting at 0 means the
     * first press always shows the tip, because currentTime minus 0 is far above 2000.
     */
    private static long lastTime = 0;
    private static final String TIPS = "再次点击返回键退出应用";

    private static View launchView;

    public static void setContext(Context context) {
        s_context = context;
    }

    public static Context getContext() {
        return s_context;
    }

    /**
     * Requires s_context to be an Activity, since the cast fails on any other Context.
     */
    public static void setDeviceOrientation(boolean horizontal) {
        //true-horizontal;false-vertical
        ((Activity) s_context).setRequestedOrientation(horizontal ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static void requestPermissions() {
        PermissionsUtil.requestPermission();
    }

    //同意隐私协议
    public static void onPrivacyAagreed() {
        // The flag is set before the post, so it already reads true when the posted initialisation
        // runs.
        PrivacyAgreement.isPrivacyAgreed = true;
        try {
            // Posting to the main looper runs initialisation on the UI thread, whatever thread
            // calls this. The application's SDKs start before the activity's, and both casts need
            // the registered context and activity to be those game types.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ((TinGameApplication) TinBaseContextRegister.getContext()).initSDKS();
                    ((TinGameActivity) TinBaseContextRegister.getActivity()).initSDK();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //不同意隐私协议
    public static void onPrivacyDisagree() {
        PrivacyAgreement.isPrivacyAgreed = false;
        Log.d(TAG, "android 执行 onPrivacyDisagree");


        // Only the stored preference and the flag change here; nothing started by an earlier
        // consent is undone.
        SPUtils.getInstance().put("SP_IS_AGREE_PRIVACY", false);//用户不同意隐私协议
    }

    public static void backKeyEvent() {
        try {
            // If the class loads, the press is handed to its static backKeyPress with no
            // arguments, and no tip or exit happens in this method.
            if (Class.forName("com.brinovel.JoJoSherlock.JoJoController") != null) {
                invokeStaticMethod("com.brinovel.JoJoSherlock.JoJoController", "backKeyPress", null, null);
            }
        } catch (ClassNotFoundException e) {
            // Example: a press at 10000 ms shows the tip and stores 10000. A press at 11500 is
            // 1500 ms later, not above 2000, so the activity finishes. A press at 12500 instead
            // would be 2500 ms later, showing the tip again and storing 12500.
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastTime > 2000) {
                Log.i(TAG, "Show Tips");
                lastTime = currentTime;
                ((Activity) s_context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(s_context, TIPS, Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                Log.e(TAG, "Game Over...");
                ((Activity) s_context).finish();
            }
        }
    }

    public static void showStartLoadingPic() {
        ((Activity) s_context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // From API 24 (Android 7.0) no view is added; as the log says, the window
                // background takes the place of the launch image there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Log.i(TAG, "Android 7.0 设置窗体背景可解决");
                    return;
                }
                Log.i(TAG, "showStartLoadingPic");
                if (s_context == null) {
                    throw new NullPointerException("s_context is Null, Please Check Invoking Occasion");
                }
                // Kept in launchView so removeStartLoadingPic can hide this view later.
                launchView = LayoutInflater.from(s_context).inflate(R.layout.android_launch, null);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                //这个Activity addContentView就OK了
                ((Activity) s_context).addContentView(launchView, params);
            }
        });
    }

    public static void removeStartLoadingPic() {
        // Same API 24 cut-off as showStartLoadingPic, so on those versions there is never a
        // launchView to hide.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.i(TAG, "Android 7.0 设置窗体背景可解决/remove");
            return;
        }
        Log.i(TAG, "removeStartLoadingPic");
        ((Activity) s_context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The view is hidden rather than removed. Clearing the field makes a second call
                // do nothing.
                if (launchView != null) {
                    launchView.setVisibility(View.GONE);
                    launchView = null;
                }
            }
        });
    }


    /*****************************************************************
     * reflection type
     *****************************************************************/
    private static Object invokeStaticMethod(String className, String methodName, Class<?>[] parameterTypes,
                                             Object[] args) {
        try {
            Class<?> clazz = Class.forName(className);
            Method method = clazz.getMethod(methodName, parameterTypes);
            // For a static method the receiver passed to invoke is ignored, so the context does
            // not affect the call. A null parameterTypes makes getMethod look up a method with no
            // parameters.
            return method.invoke(getContext(), args);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // Every reflective failure is printed and turned into null, so a caller cannot tell a
        // failure from a method that returns null or void.
        return null;
    }
}

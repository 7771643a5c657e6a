/*
 * Collects device facts (OS version, model, tablet test, device ids, connectivity, screen
 * diagonal) as static methods over the context and activity held by TinBaseContextRegister.
 * registNetWorkStatusCallback registers the singleton NetworkConnectChangedReceiver with a
 * listener that maps each network state to a code. That code is sent to the native
 * onNetworkChangeCallback on the UI thread of the registered activity. screenInches works out the
 * diagonal from real pixel sizes and dpi, preferring a foreground activity that getActivity finds
 * by reflection.
 */
package com.brinovel.libbase.info;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.brinovel.libbase.TinBaseContextRegister;
import com.jaltetro.lib.base.core.JoJoDevicesUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

public class TinDeviceInfo {

    private static String TAG = "DeviceInfo_TinBaseLog";
    public static String osversion(){
        return android.os.Build.VERSION.RELEASE;
    }

    public static String name(){
        return android.os.Build.MODEL;
    }

    /**
     * Implemented natively; the codes sent are 0 for disabled, 1 for WiFi and 2 for mobile.
     */
    public static native void onNetworkChangeCallback(int networkStatus);


    public static boolean isPad() {
        // The size bits of screenLayout are compared, so both large and xlarge screens count as a
        // pad.
        return (TinBaseContextRegister.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String udid(){
        return JoJoDevicesUtils.getUniqueDeviceId();
    }

    /**
     * Returns true only when an active network exists, reports isConnected, and is in the
     * CONNECTED state.
     */
    public static boolean isNetworkable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) TinBaseContextRegister.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }else{
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void registNetWorkStatusCallback(){
        // Because getInstance caches the receiver, only the listener from the first registration
        // is ever stored.
        TinBaseContextRegister.getContext().registerReceiver(NetworkConnectChangedReceiver.getInstance(new NetworkStatusChangeImpl(){
            @Override
            public void onNetworkStatusDisable()
            {
                Log.i(TAG, "Network-->Disable");
                onNetworkChangeCallbackMainThread(0);
            }
            @Override
            public void onNetworkStatusWiFi()
            {
                Log.i(TAG, "Network-->WiFi");
                onNetworkChangeCallbackMainThread(1);
            }
            @Override
            public void onNetworkStatusMOBILE(){
                Log.i(TAG, "Network-->MOBILE");
                onNetworkChangeCallbackMainThread(2);
            }
        }), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Posts to the registered activity's UI thread, so the native callback always runs there.
     */
    public static void onNetworkChangeCallbackMainThread(final int netWorkStatus){
        // runOnUiThread runs the task at once if the caller is already on the UI thread, and
        // otherwise queues it; the registered activity must not be null.
        TinBaseContextRegister.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                onNetworkChangeCallback(netWorkStatus);
            }
        });
    }

    /**
     *  Android 获取本机mac地址
     */
    private static String getLocalMac() {
        String macSerial = "";
        String str = "";
        Process pp = null;
        try {
            pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // 读取该进程的标准输出
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);

            // The loop stops at the first non-null line; if the output is empty, readLine returns
            // null and the loop ends with macSerial still "".
            for (; null != str; ) {
                //String readLine() 读取一个文本行。
                str = input.readLine();
                if (str != null) {
                    macSerial = str.trim();// 去空格
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return macSerial;
    }

    public static String getAndroidId(){
        return Settings.System.getString(TinBaseContextRegister.getContext().getContentResolver(), Settings.System.ANDROID_ID);
    }


    /**
     * Diagonal size, in inches, of the display of the activity that getActivity finds, or of the
     * registered activity when getActivity finds none.
     */
    public static double screenInches(){

        // A running activity found by reflection is used first; otherwise the activity registered
        // with TinBaseContextRegister is used.
        Activity activity = getActivity();
        double inches = getScreenSizeInches(activity != null ? activity : TinBaseContextRegister.getActivity());
        Log.d(TAG,"screenInches: " + inches);
        return inches;
    }

    /**
     * The pixel size starts from the display metrics, which can leave out system decorations, and
     * is then replaced by the raw size where the API allows it; any reflection failure quietly
     * keeps the earlier value.
     */
    public static double getScreenSizeInches(Activity activity) {
        int mScreenWidth;
        int mScreenHeight;
        double x, y;
        Display display = activity.getWindowManager().getDefaultDisplay(); // 默认显示屏
        DisplayMetrics dm = new DisplayMetrics();// 获取显示屏属性
        display.getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;// 实际大小

        // Android 4.0 ~ 4.2 通过反射获取屏幕原始宽高
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                mScreenWidth = (Integer) mGetRawW.invoke(display);
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                mScreenHeight = (Integer) mGetRawH.invoke(display);
            } catch (Exception e) {
            }
        }

        // API 17 起通过 getRealSize 获取实际宽高
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) { // API LEVEL 17
            try {
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
                mScreenWidth = realSize.x;
                mScreenHeight = realSize.y;
            } catch (Exception e) {
            }
        }



        DisplayMetrics dm2 = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm2);
        // Each side is converted to inches with its own dpi, and the diagonal follows by
        // Pythagoras: 1080x1920 at 480 dpi gives 2.25 and 4.0, so sqrt(5.0625 + 16) ≈ 4.59.
        x = Math.pow(mScreenWidth / dm2.xdpi, 2);
        y = Math.pow(mScreenHeight / dm2.ydpi, 2);
        return Math.sqrt(x + y);
    }


    /**
     * Reads the activity records of the current ActivityThread and returns the activity of the
     * first record that is not paused, in the map's iteration order; it returns null if the map is
     * null, if every record is paused, or if any reflective step throws.
     */
    public static Activity getActivity() {
        try {
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map<Object, Object> activities = (Map<Object, Object>) activitiesField.get(activityThread);
            if (activities == null) {
                return null;
            }
            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(activityRecord);
                }
            }
        } catch (Exception e) {
        }
        return null;
    }
};

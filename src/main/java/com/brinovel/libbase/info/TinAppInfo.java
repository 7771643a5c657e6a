/*
 * Reads application facts through the package manager of the context held by
 * TinBaseContextRegister. Most methods fetch the application or package info again on each call.
 * The channel comes from a per-package file on the device when it exists, and otherwise from the
 * manifest meta-data. bundleID and isTV both depend on a "tv" marker, in the package name and in
 * the channel. The remaining values are supplied by native methods.
 */
package com.brinovel.libbase.info;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.brinovel.libbase.TinBaseContextRegister;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class TinAppInfo {

    public static String name() {
        return packageManager().getApplicationLabel(appInfo()).toString();
    }

    public static String bundleID() {
        String packName = appInfo().packageName;
        // A trailing "tv" is removed, so "com.x.apptv" becomes "com.x.app"; names without it are
        // returned as they are.
        if(packName.endsWith("tv")){
            packName = packName.substring(0,packName.length() - 2);
        }
        return packName;
    }
    public static boolean isBuiltIn(){
        return false;
    }

    public static String version(){
        return packageInfo().versionName;
    }
    public static String developVersion(){
        return String.valueOf(packageInfo().versionCode);
    }

    public static String channel(){
        // Dots are dropped from the package name, so "com.x.app" reads
        // /data/etc/appchannel/comxapp.txt.
        String fileName = appInfo().packageName.replace(".","");
        String channelFilePath = "/data/etc/appchannel/" + fileName +".txt";
        File channelFile = new File(channelFilePath);
        Log.d("TinAppInfo", "channel file path: " + channelFilePath);

        if (channelFile.exists()) {
            try {
                BufferedReader reader = new BufferedReader(new FileReader(channelFile));
                // Only the first line is used; for an empty file readLine returns null.
                String channelName = reader.readLine();
                reader.close();
                return channelName;
            } catch (IOException e) {
                // 读取失败时使用清单中的渠道
                return appInfo().metaData.getString("UMENG_CHANNEL");
            }
        } else {
            return appInfo().metaData.getString("UMENG_CHANNEL");
        }
    }
    public static boolean isTV(){
        String channelName = TinAppInfo.channel();
        // A plain case-sensitive substring test, so any channel containing "tv" counts.
        return channelName.contains("tv");
    }

    public static native String userAuthToken();
    public static String appkey(){
        return appInfo().metaData.getString("APP_KEY");
    }

    public static native String productKey();
    public static native String productSecretKey();
    public static native String appCommApiRoot();
    public static native String appCommApiRootHttps();
    private static PackageManager packageManager() {
        return TinBaseContextRegister.getContext().getPackageManager();
    }
    /**
     * GET_META_DATA is needed because without it metaData is not filled in, and channel and appkey
     * read from it; the method returns null if the package lookup fails.
     */
    private static ApplicationInfo appInfo() {
        Context context = TinBaseContextRegister.getContext();
        try {
            return packageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
    private static PackageInfo packageInfo() {
        Context context = TinBaseContextRegister.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

}

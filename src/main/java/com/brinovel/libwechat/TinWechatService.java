/*
 * Holds the process-wide WeChat SDK handle, app id and context in static fields, and lets
 * subclasses send the request built by requset. setContext creates the API and setKey registers
 * the app id. They may be called in either order, since each one registers when the other value is
 * already present. sendReq posts to the UI thread of the stored context, so that context must be
 * an Activity.
 */
package com.brinovel.libwechat;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public abstract class TinWechatService {
    private static IWXAPI s_api;
    private static String s_appId;
    private static Context s_context;

    public static void setContext(Context context) {
        s_context = context;
        // The API is created only once. Later calls replace the context but keep the API built
        // from the first one.
        if (s_api == null) {
            Log.d("TinWechatService", "初始化微信 SDK");
            s_api = WXAPIFactory.createWXAPI(context, null, true);
            if (s_appId != null) {
                s_api.registerApp(s_appId);
            }
        }
    }

    public static void setKey(String appId) {
        s_appId = appId;
        if (s_api != null) {
            s_api.registerApp(appId);
        }
    }

    protected static IWXAPI sharedAPI() {
        return s_api;
    }

    protected static String sharedAppId() {
        return s_appId;
    }

    public static Context sharedContext() {
        return s_context;
    }

    public static boolean isInstalled() {

        // Returns false until setContext has created the API.
        if (s_api == null) {
            return false;
        }
        return s_api.isWXAppInstalled();
    }

    public static void startup() {
        // Needs setContext first, since s_api stays null until then.
        s_api.openWXApp();
    }

    protected void sendReq() {
        // Does nothing when WeChat is not installed or the API does not exist yet.
        if (TinWechatService.isInstalled()) {
            ((Activity)s_context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sharedAPI().sendReq(requset());
                }
            });
        }
    }

    protected abstract BaseReq requset();
}

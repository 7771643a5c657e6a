/*
 * Builds a WeChat web-page share request from a URL, title and description and sends it through
 * the inherited sendReq, which takes the request from requset. The scene number goes to the SDK
 * unchanged. Unlike login and pay, sharing sets no flag for TinWXEntryActivity, and onGetResp
 * hands the engine only the error code, not what was shared.
 */
package com.brinovel.libwechat;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

/**
 * Shares a web page to a chat (scene 0) or the moments (scene 1). The result goes back to the
 * engine through onShareResult.
 */
public class TinWechatShare extends TinWechatService {
    /**
     * One request per instance, filled by the constructor before share calls sendReq.
     */
    private final SendMessageToWX.Req req = new SendMessageToWX.Req();

    TinWechatShare(String url, String title, String description, int scene) {
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(page);
        message.title = title;
        message.description = description;
        req.message = message;
        // The scene is not checked here; any int reaches the SDK.
        req.scene = scene;
    }

    public static void share(String url, String title, String description, int scene) {
        new TinWechatShare(url, title, description, scene).sendReq();
    }

    @Override
    protected BaseReq requset() {
        return req;
    }

    public static void onGetResp(SendMessageToWX.Resp resp) {
        onShareResult(resp.errCode);
    }

    public static native void onShareResult(int errCode);
}

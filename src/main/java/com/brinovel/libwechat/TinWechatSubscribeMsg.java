package com.brinovel.libwechat;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;

/**
 * Asks the user for a one-time subscribe message. The answer ("confirm" or "cancel") goes back to
 * the engine through onSubscribeResult.
 */
public class TinWechatSubscribeMsg extends TinWechatService {
    private final SubscribeMessage.Req req = new SubscribeMessage.Req();

    TinWechatSubscribeMsg(int scene, String templateID, String reserved) {
        req.scene = scene;
        req.templateID = templateID;
        req.reserved = reserved;
    }

    public static void subscribe(int scene, String templateID, String reserved) {
        new TinWechatSubscribeMsg(scene, templateID, reserved).sendReq();
    }

    @Override
    protected BaseReq requset() {
        return req;
    }

    public static void onGetResp(SubscribeMessage.Resp resp) {
        onSubscribeResult(resp.errCode, resp.action, resp.templateID, resp.scene);
    }

    public static native void onSubscribeResult(int errCode, String action, String templateID, int scene);
}

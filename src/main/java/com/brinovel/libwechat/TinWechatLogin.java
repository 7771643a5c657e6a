package com.brinovel.libwechat;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * WeChat sign-in. The result goes back to the engine through onLoginResult.
 */
public class TinWechatLogin extends TinWechatService {
    /** Set while a login is out; TinWXEntryActivity.appResumeOnWXNotnotifly reads it. */
    public static boolean callWXLoginFunction = false;

    public static void login() {
        callWXLoginFunction = true;
        TinWXEntryActivity.receiveWXnotifly = false;
        new TinWechatLogin().sendReq();
    }

    @Override
    protected BaseReq requset() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        return req;
    }

    /**
     * The code is handed on only on success; otherwise it is null.
     */
    public static void onGetResp(SendAuth.Resp resp) {
        callWXLoginFunction = false;
        onLoginResult(resp.errCode, resp.errCode == BaseResp.ErrCode.ERR_OK ? resp.code : null);
    }

    public static native void onLoginResult(int errCode, String code);
}

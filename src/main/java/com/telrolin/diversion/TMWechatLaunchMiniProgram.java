/*
 * Fills a WeChat launch-mini-program request with the user name, path and program type, then sends
 * it through sendReq, which takes it from requset. No result handler is declared here, so nothing
 * reports back to the caller.
 */
package com.telrolin.diversion;

import com.brinovel.libwechat.TinWechatService;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

/**
 * Opens a WeChat mini program at a path.
 */
public class TMWechatLaunchMiniProgram extends TinWechatService {
    private final WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();

    /**
     * @param type 0 release, 1 test, 2 preview
     */
    TMWechatLaunchMiniProgram(String username, String path, int type) {
        req.userName = username;
        req.path = path;
        // The type is not checked here; any int reaches the SDK.
        req.miniprogramType = type;
    }

    public static void start(String username, String path, int type) {
        new TMWechatLaunchMiniProgram(username, path, type).sendReq();
    }

    @Override
    protected BaseReq requset() {
        return req;
    }
}

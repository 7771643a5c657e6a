package com.brinovel.libwechat;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

/**
 * WeChat payment of an order made by the game's server. The result goes back to the engine
 * through onPayResult.
 */
public class TinWechatPay extends TinWechatService {
    /** Set while a payment is out; TinWXEntryActivity.appResumeOnWXNotnotifly reads it. */
    public static boolean callWXpayFunction = false;

    private final PayReq req = new PayReq();

    TinWechatPay(String partnerId, String prepayId, String packageValue, String nonceStr,
                 String timeStamp, String sign) {
        req.appId = sharedAppId();
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.packageValue = packageValue;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.sign = sign;
    }

    public static void pay(String partnerId, String prepayId, String packageValue, String nonceStr,
                           String timeStamp, String sign) {
        callWXpayFunction = true;
        TinWXEntryActivity.receiveWXnotifly = false;
        new TinWechatPay(partnerId, prepayId, packageValue, nonceStr, timeStamp, sign).sendReq();
    }

    @Override
    protected BaseReq requset() {
        return req;
    }

    public static void onGetResp(PayResp resp) {
        callWXpayFunction = false;
        onPayResult(resp.errCode);
    }

    public static native void onPayResult(int errCode);
}

/*
 * Receives the WeChat app's callback intents and passes them to the shared API from
 * TinWechatService. Each accepted response is routed by its type code to the login, share, pay or
 * subscribe handler, and then the activity closes. The static receiveWXnotifly flag lets
 * appResumeOnWXNotnotifly, run when the app resumes, tell whether a pending login or pay call got
 * an answer. If it did not, that method reports a user cancel after 1.5 s. Both entry points are
 * throttled by isFastClick, each with its own timestamp.
 */
package com.brinovel.libwechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class TinWXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Set by each accepted onResp; only the resume thread sets it back to false.
     */
    public static boolean receiveWXnotifly = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("TinWXEntryActivity", "-----------TinWXEntryActivity------onCreate");
        // The SDK parses the intent and calls onReq or onResp on this activity, so
        // TinWechatService.setContext must have run first for sharedAPI to be non-null.
        TinWechatService.sharedAPI().handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("TinWXEntryActivity", "-----------TinWXEntryActivity------onNewIntent");
        // Replacing the stored intent keeps getIntent in step with the callback being handled when
        // the activity instance is reused.
        setIntent(intent);
        TinWechatService.sharedAPI().handleIntent(intent, this);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // A response within 1s of the last accepted response is dropped, but the activity still
        // closes.
        if(isFastClick(lastRespTime)) {
            finish();
            return;
        }
        Log.e("TinWXEntryActivity", "-----------TinWXEntryActivity------onResp" + baseResp.getType());
        receiveWXnotifly = true;
        // A type code not listed here gets no handler call but still reaches finish.
        switch (baseResp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                // Each cast relies on the SDK pairing the type code with the matching response
                // subclass.
                TinWechatLogin.onGetResp((SendAuth.Resp) baseResp);
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                TinWechatShare.onGetResp((SendMessageToWX.Resp) baseResp);
                break;
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                TinWechatPay.onGetResp((PayResp) baseResp);
                break;
            case ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE:
                TinWechatSubscribeMsg.onGetResp((SubscribeMessage.Resp) baseResp);
                break;
        }
        Log.e("TinWXEntryActivity", "-----------TinWXEntryActivity----222--onResp" + baseResp.getType());
        finish();
    }

    public static void appResumeOnWXNotnotifly() {
        if(isFastClick(lastResumeTime)) {
            return;
        }
        if (!receiveWXnotifly) {
            if (TinWechatLogin.callWXLoginFunction || TinWechatPay.callWXpayFunction) {
                Log.i("wechat", "Resume On CallWXLogin But Not ReceiveWXNotify");
                // The 1500 ms wait runs off the main thread. Both flags are read again after it,
                // so a call cleared in the meantime gets no synthetic cancel.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1500);
                            if (TinWechatLogin.callWXLoginFunction) {
                                SendAuth.Resp resp = new SendAuth.Resp();
                                resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
                                TinWechatLogin.onGetResp(resp);
                                // Clearing the flag after reporting stops a later resume from
                                // sending a second cancel for the same call.
                                TinWechatLogin.callWXLoginFunction = false;
                            }
                            if (TinWechatPay.callWXpayFunction) {
                                PayResp resp = new PayResp();
                                resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
                                TinWechatPay.onGetResp(resp);
                                TinWechatPay.callWXpayFunction = false;
                            }
                            receiveWXnotifly = false;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        } else {
            Log.i("wechat", "Resume On Other Time");
        }
    }

    /**
     * One-element arrays let isFastClick update each caller's timestamp in place. Because they
     * start at 0, the first call has a huge gap and is accepted.
     */
    private static final long[] lastRespTime = new long[1];
    private static final long[] lastResumeTime = new long[1];
    /**
     * onResp and appResumeOnWXNotnotifly each pass their own time, so a resume does not drop the
     * response that follows it. The time only moves when a call is accepted. A zero or negative
     * gap, meaning the same millisecond or the clock went back, counts as accepted.
     */
    private static boolean isFastClick(long[] lastTime) {
        long now = System.currentTimeMillis();
        long gap = now - lastTime[0];
        if (gap > 0 && gap < 1000) {
            return true;
        }
        lastTime[0] = now;
        return false;
    }
}

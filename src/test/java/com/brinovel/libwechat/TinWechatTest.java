/*
 * Tests the WeChat login, pay, share and subscribe-message bridges and TinWXEntryActivity, which
 * receives WeChat's answers. The engine's native result methods are shadowed to append to one
 * shared list. WeChat is not installed under Robolectric, so requests set their flags but start
 * nothing, and answers are fed by calling onResp on a freshly set-up entry activity. The static
 * flags callWXLoginFunction, callWXpayFunction and receiveWXnotifly carry state between a request,
 * its answer and the app's resume, so setUp resets them. A resume with no answer leads to delayed
 * cancels, which tests wait for by sleeping and polling.
 */
package com.brinovel.libwechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brinovel.LeavesPainted.LeavesPainted;
import com.brinovel.LeavesPainted.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The WeChat bridges as the engine calls them. TinWXEntryActivity's 1 s throttle runs on the wall
 * clock, so the tests wait it out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TinWechatTest.Login.class, TinWechatTest.Pay.class, TinWechatTest.Share.class, TinWechatTest.Subscribe.class})
public class TinWechatTest {
    /** What reached the engine's native methods. */
    static final List<String> engine = new CopyOnWriteArrayList<>();

    // Each shadow turns one native result method into a line in engine, formatted so tests can
    // compare whole sequences.
    @Implements(TinWechatLogin.class)
    public static class Login {
        @Implementation
        protected static void onLoginResult(int errCode, String code) {
            engine.add("login " + errCode + " " + code);
        }
    }

    @Implements(TinWechatPay.class)
    public static class Pay {
        @Implementation
        protected static void onPayResult(int errCode) {
            engine.add("pay " + errCode);
        }
    }

    @Implements(TinWechatShare.class)
    public static class Share {
        @Implementation
        protected static void onShareResult(int errCode) {
            engine.add("share " + errCode);
        }
    }

    @Implements(TinWechatSubscribeMsg.class)
    public static class Subscribe {
        @Implementation
        protected static void onSubscribeResult(int errCode, String action, String templateID, int scene) {
            engine.add("subscribe " + errCode + " " + action + " " + templateID + " " + scene);
        }
    }

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The list is static and shared by all shadows, so it is cleared before anything else.
        engine.clear();
        TinWechatLogin.callWXLoginFunction = false;
        TinWechatPay.callWXpayFunction = false;
        TinWXEntryActivity.receiveWXnotifly = false;
        activity = Robolectric.buildActivity(LeavesPainted.class).setup().get();
        TinWechatService.setKey("wx0123456789abcdef");
        // Waits out the throttle, since an answer from the previous test may be less than a second
        // old.
        Thread.sleep(1100);
    }

    @Test
    public void serviceStartsWithoutWeChat() {
        // isInstalled is false under Robolectric, yet startup still keeps the app ID.
        assertFalse(TinWechatService.isInstalled());
        TinWechatService.startup();
        assertEquals("wx0123456789abcdef", TinWechatService.sharedAppId());
    }

    @Test
    public void requestsAreWellFormedAndNotSentWithoutWeChat() {
        // Each builder's requset returns an SDK request, and checkArgs confirms its fields pass
        // the SDK's own checks.
        assertTrue(new TinWechatLogin().requset().checkArgs());
        assertTrue(new TinWechatPay("1900000109", "wx201410272009395522657a690389285100", "Sign=WXPay",
                "5K8264ILTKCH16CQ2502SI8ZNMTM67VS", "1412000000", "C380BEC2BFD727A4B6845133519F3AD6").requset().checkArgs());
        assertTrue(new TinWechatShare("https://portal.example/share", "Leaves", "Painted", SendMessageToWX.Req.WXSceneSession).requset().checkArgs());
        assertTrue(new TinWechatSubscribeMsg(1000, "tmpl", "r").requset().checkArgs());

        // Login and pay still set their pending flags, and none of the four calls starts an
        // activity.
        TinWechatLogin.login();
        TinWechatPay.pay("1900000109", "prepay", "Sign=WXPay", "nonce", "1412000000", "sign");
        TinWechatShare.share("https://portal.example/share", "Leaves", "Painted", 0);
        TinWechatSubscribeMsg.subscribe(1000, "tmpl", "r");
        assertTrue(TinWechatLogin.callWXLoginFunction);
        assertTrue(TinWechatPay.callWXpayFunction);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void onRespHandsEachTypeToItsClassAndFinishes() throws Exception {
        SendAuth.Resp login = new SendAuth.Resp();
        login.code = "CODE";
        PayResp pay = new PayResp();
        pay.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        SendMessageToWX.Resp share = new SendMessageToWX.Resp();
        SubscribeMessage.Resp subscribe = new SubscribeMessage.Resp();
        subscribe.action = "confirm";
        subscribe.templateID = "tmpl";
        subscribe.scene = 1000;
        // Set by hand so the test shows that the login answer clears it.
        TinWechatLogin.callWXLoginFunction = true;
        for (BaseResp resp : new BaseResp[]{login, pay, share, subscribe}) {
            // Each answer gets a new entry activity, which onResp finishes, and the sleep after
            // each lets the next answer past the throttle.
            TinWXEntryActivity entry = Robolectric.buildActivity(TinWXEntryActivity.class).setup().get();
            entry.onResp(resp);
            assertTrue(entry.isFinishing());
            Thread.sleep(1100);
        }
        // Unset fields keep their defaults, so share reports 0. Pay's user cancel arrives as -2,
        // and the subscribe line carries action, template and scene.
        assertEquals(List.of("login 0 CODE", "pay -2", "share 0", "subscribe 0 confirm tmpl 1000"), engine);
        assertFalse(TinWechatLogin.callWXLoginFunction);
        // onResp records that an answer arrived, which the resume tests below rely on.
        assertTrue(TinWXEntryActivity.receiveWXnotifly);
    }

    @Test
    public void aResponseWithinOneSecondIsDroppedButFinishes() throws Exception {
        SendAuth.Resp failed = new SendAuth.Resp();
        failed.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        failed.code = "IGNORED";
        TinWXEntryActivity first = Robolectric.buildActivity(TinWXEntryActivity.class).setup().get();
        // A failed login reaches the engine with its errCode and a null code, not the code set on
        // the response.
        first.onResp(failed);
        // This second answer comes within a second of the first, so it is dropped, yet its
        // activity still finishes.
        TinWXEntryActivity second = Robolectric.buildActivity(TinWXEntryActivity.class).setup().get();
        second.onResp(failed);
        assertTrue(second.isFinishing());
        assertEquals(List.of("login -4 null"), engine);
    }

    @Test
    public void resumeWithoutResponseCancelsLoginAndPayAfterwards() throws Exception {
        TinWechatLogin.login();
        TinWechatPay.pay("1900000109", "prepay", "Sign=WXPay", "nonce", "1412000000", "sign");
        // A resume with no answer leads to a cancel for each pending request, and nothing arrives
        // within the first second.
        TinWXEntryActivity.appResumeOnWXNotnotifly();
        Thread.sleep(1000);
        assertTrue(engine.isEmpty());
        // Then polls for up to 5 seconds until both cancels arrive; they report -2 and clear both
        // flags.
        for (int i = 0; i < 50 && engine.size() < 2; i++) {
            Thread.sleep(100);
        }
        assertEquals(List.of("login -2 null", "pay -2"), engine);
        assertFalse(TinWechatLogin.callWXLoginFunction || TinWechatPay.callWXpayFunction);
    }

    @Test
    public void aLoginAnswerRightAfterResumeIsTakenAndNoCancelFollows() throws Exception {
        TinWechatLogin.login();
        TinWXEntryActivity.appResumeOnWXNotnotifly();
        SendAuth.Resp login = new SendAuth.Resp();
        login.code = "CODE";
        // An answer given right after resume is taken, and no cancel follows within the next 2
        // seconds.
        Robolectric.buildActivity(TinWXEntryActivity.class).setup().get().onResp(login);
        Thread.sleep(2000);
        assertEquals(List.of("login 0 CODE"), engine);
    }

    @Test
    public void resumeAfterAResponseSendsNoCancel() throws Exception {
        TinWechatLogin.login();
        // A share answer still counts as WeChat answering, so the later resume sends no login
        // cancel and leaves callWXLoginFunction set.
        Robolectric.buildActivity(TinWXEntryActivity.class).setup().get().onResp(new SendMessageToWX.Resp());
        Thread.sleep(1100);
        TinWXEntryActivity.appResumeOnWXNotnotifly();
        Thread.sleep(2000);
        assertEquals(List.of("share 0"), engine);
        assertTrue(TinWechatLogin.callWXLoginFunction);
    }

    @Test
    public void payAnswerFromWeChatReachesTheEngineThroughWXPayEntryActivity() throws Exception {
        // Two rounds, success and a general error, each waiting out the throttle first.
        for (int errCode : new int[]{BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_COMM}) {
            Thread.sleep(1100); // TinWXEntryActivity takes one answer a second
            TinWechatPay.pay("1900000109", "prepay", "Sign=WXPay", "nonce", "1412000000", "sign");
            // WeChat answers with the SDK's own channel: the response's bundle, to the SDK's fixed pay entry.
            PayResp resp = new PayResp();
            resp.errCode = errCode;
            Bundle bundle = new Bundle();
            resp.toBundle(bundle);
            bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
            // MMessageActV2 builds the intent WeChat would send to the pay entry, and Robolectric
            // records it as the next started activity.
            MMessageActV2.Args args = new MMessageActV2.Args();
            args.targetPkgName = "com.brinovel.LeavesPainted";
            args.targetClassName = "com.brinovel.LeavesPainted.wxapi.WXPayEntryActivity";
            args.bundle = bundle;
            assertTrue(MMessageActV2.send(activity, args));
            Intent answer = shadowOf(activity).getNextStartedActivity();
            // resolveActivity returns null unless the manifest declares WXPayEntryActivity under
            // that name.
            assertNotNull(activity.getPackageManager().resolveActivity(answer, 0));
            // WXPayEntryActivity hands the answer on and finishes at once. The two rounds report 0
            // and -1 and leave callWXpayFunction cleared.
            assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get().isFinishing());
        }
        assertEquals(List.of("pay 0", "pay -1"), engine);
        assertFalse(TinWechatPay.callWXpayFunction);
    }
}

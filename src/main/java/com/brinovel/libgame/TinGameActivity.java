package com.brinovel.libgame;

import android.app.Activity;
import android.os.Bundle;

import com.brinovel.libalipay.TinAlipayService;
import com.brinovel.libbase.TinPushMessage;
import com.brinovel.libbase.commdialog.TinCommDialogController;
import com.brinovel.libbase.commwebviewcontroller.TinCommWebViewController;
import com.brinovel.libbase.commwebviewcontroller.TinDoubleBackBtnWebViewController;
import com.brinovel.libbase.publicwebview.TinPublicWebViewController;
import com.brinovel.libuser.TinUserViewProtocol;
import com.brinovel.libwechat.TinWXEntryActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The game activity's base: hands itself to the static bridges that need an Activity. The engine's
 * view is added by the host, not here.
 */
public class TinGameActivity extends Activity {
    // TinUserViewProtocol treats the last entry as the activity in front.
    private static final List<Activity> activityStack = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityStack.add(this);
        TinGameController.setContext(this);
        TinAlipayService.setContext(this);
        TinUserViewProtocol.setActivityStack(activityStack);
        TinPushMessage.shareInstance().initAddStart(this);
        TinPublicWebViewController.init(this);
        TinCommWebViewController.init(this);
        TinDoubleBackBtnWebViewController.init(this);
        TinCommDialogController.init(this);
    }

    //同意隐私协议后初始化 SDK
    public void initSDK() {
        TinPushMessage.shareInstance().register(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A WeChat login or pay that returns without a response is reported as cancelled.
        TinWXEntryActivity.appResumeOnWXNotnotifly();
    }

    @Override
    protected void onDestroy() {
        activityStack.remove(this);
        super.onDestroy();
    }
}

package com.brinovel.libgame;

import android.app.Application;

import com.blankj.utilcode.util.MetaDataUtils;
import com.blankj.utilcode.util.Utils;
import com.brinovel.libbase.TinBaseContextRegister;
import com.jaltetro.biz.statisitic.StatisticHelper;
import com.jaltetro.compliance.PrivacyAgreement;
import com.jaltetro.lib.base.core.ChannelUtils;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * The app's Application. It registers itself for the static bridges at start; the SDKs that
 * collect data start in initSDKS, once TinGameController.onPrivacyAagreed has run.
 */
public class TinGameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        TinBaseContextRegister.init(this);
        // SPUtils and Utils.getApp need this before any use.
        Utils.init(this);
        // 友盟预初始化：不采集信息，同意隐私协议前即可调用
        StatisticHelper.INSTANCE.initUmengPreInit(this, MetaDataUtils.getMetaDataInApp("APP_KEY"), ChannelUtils.getChannel());
    }

    //同意隐私协议后初始化 SDK
    public void initSDKS() {
        StatisticHelper.INSTANCE.initUmeng(this, MetaDataUtils.getMetaDataInApp("APP_KEY"), ChannelUtils.getChannel(),
                StatisticHelper.DEVICE_TYPE_PHONE, "");
        // Starts SensorsDataAPI, which TinAnalyse uses; collection is on once the user has agreed.
        StatisticHelper.INSTANCE.initSensors(MetaDataUtils.getMetaDataInApp("SA_SERVER_URL"),
                PrivacyAgreement.isPrivacyAgreed, false, null);
        // Bugly takes the caught exceptions GeneralLogger reports.
        CrashReport.initCrashReport(this, MetaDataUtils.getMetaDataInApp("BUGLY_APP_ID"), false);
    }
}

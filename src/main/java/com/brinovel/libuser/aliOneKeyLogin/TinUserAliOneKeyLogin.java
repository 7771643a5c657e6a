/*
 * Drives the number-authentication SDK's one-tap phone login or binding page and reports each
 * outcome to native code. setContext must run first: it stores the activity and builds the token
 * listener and the PhoneNumberAuthHelper that the other methods use. startOneKeyLogin chooses the
 * page texts, registers the page layout for the running Android version, and asks for a token. The
 * listener then parses each result into a TokenRet on the UI thread, keeps the token when the code
 * is "600000", and passes codes and messages to the native callbacks. All state is held in static
 * fields shared by every caller.
 */
package com.brinovel.libuser.aliOneKeyLogin;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;
import com.brinovel.libbase.info.TinApiNetWorkService;
import com.brinovel.libbase.info.TinAppInfo;
import com.brinovel.libuser.R;

import java.util.Objects;

public class TinUserAliOneKeyLogin {
    private static String TAG = "TinUserAliOneKeyLogin";
    private static PhoneNumberAuthHelper mAlicomAuthHelper;
    private static TokenResultListener mTokenListener;
    private static Activity mActivity;
    /**
     * Replaced only by a successful result, so getAliOneKeyToken returns the initial value until
     * then and the latest token afterwards.
     */
    private static String mToken = "";

    /**
     * Filled in by startOneKeyLogin and read by both page configurations. Those run after it on
     * the UI thread, so they see the texts for the current type.
     */
    private static String mNavText = "";
    private static String mSloganText = "";
    private static String mLogBtnText = "";


    //一键登录
    private static final int SERVICE_TYPE_LOGIN = 2;
    // Reported as the code of a result that cannot be read.
    private static final int CODE_UNREADABLE_RESULT = -1;

    public static void setContext(Activity activity, String appkey) {
        mActivity = activity;
        // The listener is built first because getInstance takes it; it is then set again through
        // setAuthListener.
        initTokenListener();
        mAlicomAuthHelper = PhoneNumberAuthHelper.getInstance(mActivity, mTokenListener);
        mAlicomAuthHelper.setAuthListener(mTokenListener);
        mAlicomAuthHelper.setLoggerEnable(true);
        mAlicomAuthHelper.setAuthSDKInfo(appkey);
        // The login service type is passed to the environment check only here. simSupportedIsOK
        // and checkOneKeyEnable repeat the check later without a type.
        mAlicomAuthHelper.checkEnvAvailable(SERVICE_TYPE_LOGIN);
    }

    private static void initTokenListener() {
        mTokenListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(final String ret) {
                // Token results are handled on the UI thread. The login page is closed, which
                // also fires oneKeyCloseDialogCallback, only for the token or a result that
                // cannot be read; other codes, such as the page being shown, leave it open.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TokenRet tokenRet = null;
                        try {
                            // An empty result parses to null, and cannot be read either.
                            tokenRet = Objects.requireNonNull(JSON.parseObject(ret, TokenRet.class));
                        } catch (Exception e) {
                            // An unreadable result closes the page, then reports -1 with the raw
                            // text as the message, then sends event -1.
                            closeOneKeyLoginDialog();
                            oneKeyTokenFailedCallback(CODE_UNREADABLE_RESULT, ret);
                            oneKeyEventCallback(CODE_UNREADABLE_RESULT);
                            e.printStackTrace();
                            return;
                        }
                        // Only code "600000" is taken as a token. For example, that result stores
                        // the token, reports it, then sends event 600000. Any other readable code,
                        // say "600001", only sends 600001 as an event and leaves the page open.
                        if ("600000".equals(tokenRet.getCode())) {
                            closeOneKeyLoginDialog();
                            mToken = tokenRet.getToken();
                            oneKeyTokenSuccessCallback(mToken);
                            oneKeyEventCallback(Integer.parseInt(tokenRet.getCode()));
                        } else {
                            oneKeyEventCallback(Integer.parseInt(tokenRet.getCode()));
                        }
                    }
                });
            }

            @Override
            public void onTokenFailed(final String ret) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "=======onTokenFailed======" + ret);
                        // The page is closed before parsing, so it goes away on every failure,
                        // readable or not.
                        closeOneKeyLoginDialog();
                        TokenRet tokenRet = null;
                        try {
                            tokenRet = Objects.requireNonNull(JSON.parseObject(ret, TokenRet.class));
                        } catch (Exception e) {
                            oneKeyTokenFailedCallback(CODE_UNREADABLE_RESULT, ret);
                            oneKeyEventCallback(CODE_UNREADABLE_RESULT);
                            Log.e(TAG, "======onTokenFailed===Exception=====" + e.getMessage());
                            e.printStackTrace();
                            return;
                        }
                        // A failure that can be read reports its code and message, and then the
                        // event code.
                        oneKeyTokenFailedCallback(Integer.parseInt(tokenRet.getCode()), tokenRet.getMsg());
                        oneKeyEventCallback(Integer.parseInt(tokenRet.getCode()));
                    }
                });
            }
        };
    }


    /*
     *   一键登录/绑定   type=0 登录
     * */
    public static void startOneKeyLogin(final int type,final int timeout) {
        // Type 0 gives the login texts; any other value gives the binding texts.
        if (type==0){
            mNavText = "本机号码登录";
            mSloganText = "若该手机号未注册，系统将自动注册并登录";
            mLogBtnText = "本机号码一键登录";
        }else {
            mNavText = "本机号码绑定";
            mSloganText = "为保证您的账号权益，请您绑定手机";
            mLogBtnText = "本机号码一键绑定";
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only API 26 exactly uses the landscape page. Every other version, lower or
                // higher, gets the portrait page.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                    configLoginTokenLand();
                } else {
                    configLoginTokenPort();
                }
                // timeout is given in seconds and converted to milliseconds, so 5 becomes 5000.
                // The page must be configured before this call, which the order inside this
                // runnable ensures.
                mAlicomAuthHelper.getLoginToken(mActivity, timeout * 1000);
            }
        });
    }

    //关闭一键登录弹框
    public static void closeOneKeyLoginDialog() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This also runs from both token callbacks, so oneKeyCloseDialogCallback fires on
                // the token, on every failure and on a result that cannot be read, as well as on
                // explicit closes.
                mAlicomAuthHelper.hideLoginLoading();
                mAlicomAuthHelper.quitLoginPage();
                oneKeyCloseDialogCallback();
            }
        });
    }

    //获取token
    public static String getAliOneKeyToken() {
        // Reads the stored field only; no request is made.
        return mToken;
    }

    //SIM卡是否支持
    public static boolean simSupportedIsOK() {
        // Same check as checkOneKeyEnable, but the result is returned to the caller instead of
        // being sent to native code.
        return mAlicomAuthHelper.checkEnvAvailable();
    }

    public static void checkOneKeyEnable() {
        // Reports the result through the native callback instead of returning it.
        boolean enable = mAlicomAuthHelper.checkEnvAvailable();
        oneKeyCheckEnableCallback(enable);
    }

    /**
     * 竖屏登录界面配置
     */
    private static void configLoginTokenPort() {
        String moduleUrl = TinApiNetWorkService.getH5ApiRootInfo();
        String version = TinAppInfo.version();
        String appKey = TinAppInfo.appkey();
        String channelName = TinAppInfo.channel();
        // Example: with root R, appkey K, version V and channel C, the agreement link becomes R +
        // "/market/policyConfig?ct=userServiceAgreement&ak=K&p=adr&v=V&c=C". The privacy and
        // children links differ only in the ct value.
        String querySuffix = "&ak=" + appKey + "&p=" + "adr" + "&v=" + version + "&c=" + channelName;
        String agreement = moduleUrl + "/market/policyConfig?ct=userServiceAgreement" + querySuffix;
        String privacy_policy = moduleUrl + "/market/policyConfig?ct=privacyPolicy" + querySuffix;
        String children = moduleUrl + "/market/policyConfig?ct=childrenPolicy" + querySuffix;
        // Layouts and views registered by an earlier call are removed first, so each call leaves
        // exactly one custom layout registered.
        mAlicomAuthHelper.removeAuthRegisterXmlConfig();
        mAlicomAuthHelper.removeAuthRegisterViewConfig();
        // The portrait page stacks the logo, number, login button and switch link at Y offsets 80,
        // 200, 260 and 330. It fixes portrait orientation and shows the three policy links built
        // above.
        mAlicomAuthHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                .setLayout(R.layout.onekey_login_activity, new AbstractPnsViewDelegate() {
                    @Override
                    public void onViewCreated(View view) {
                        // Runs when the SDK inflates the custom layout, and makes its background
                        // view visible.
                        findViewById(R.id.onekey_bg).setVisibility(View.VISIBLE);
                    }
                })
                .build());
        //设置授权页
        mAlicomAuthHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                .setStatusBarHidden(true)
                .setNavColor(0xffffffff)
                .setNavText(mNavText)
                .setNavTextColor(0xff000000)
                .setNavTextSize(22)
                .setNavReturnImgPath("btn_back")
                .setWebNavColor(0xffffffff)
                .setWebNavTextColor(0xff000000)

                .setSloganText(mSloganText)
                .setSloganTextSize(14)
                .setSloganOffsetY(20)

                .setLogoImgPath("icon_blue")
                .setLogoOffsetY(80)

                .setNumFieldOffsetY(200)
                .setNumberLayoutGravity(Gravity.CENTER_HORIZONTAL)

                .setLogBtnToastHidden(false)
                .setLogBtnText(mLogBtnText)
                .setLogBtnTextColor(0xff000000)
                .setLogBtnTextSize(18)
                .setLogBtnMarginLeftAndRight(20)
                .setLogBtnBackgroundPath("btn_primary")
                .setLogBtnOffsetY(260)


                .setSwitchAccText("更换手机号 >")
                .setSwitchAccTextColor(0xff000000)
                .setSwitchAccTextSize(14)
                .setSwitchOffsetY(330)

                .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)

                .setAppPrivacyOne("用户服务协议", agreement)
                .setAppPrivacyTwo("隐私政策", privacy_policy)
                .setAppPrivacyThree("儿童隐私协议", children)

                .setCheckBoxHeight(36)
                .setCheckBoxWidth(36)
                .create());
    }

    /**
     * 横屏登录界面配置
     */
    private static void configLoginTokenLand() {
        // Same registration as the portrait page, but items sit higher: logo 55, number 120,
        // button 166, switch 230. The button is 339 wide, the checkbox is hidden, no policy links
        // are set, and the orientation follows the activity beneath.
        mAlicomAuthHelper.removeAuthRegisterXmlConfig();
        mAlicomAuthHelper.removeAuthRegisterViewConfig();
        mAlicomAuthHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                .setLayout(R.layout.onekey_login_activity, new AbstractPnsViewDelegate() {
                    @Override
                    public void onViewCreated(View view) {
                        findViewById(R.id.onekey_bg).setVisibility(View.VISIBLE);
                    }
                })
                .build());
        //设置授权页
        mAlicomAuthHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                .setStatusBarHidden(true)
                .setNavColor(0xffffffff)
                .setNavText(mNavText)
                .setNavTextColor(0xff000000)
                .setNavTextSize(22)
                .setNavReturnImgPath("btn_back")
                .setWebNavColor(0xffffffff)
                .setWebNavTextColor(0xff000000)

                .setSloganText(mSloganText)
                .setSloganTextSize(14)
                .setSloganOffsetY(10)

                .setLogoImgPath("icon_blue")
                .setLogoOffsetY(55)
                .setLogoWidth(50)
                .setLogoHeight(50)

                .setNumFieldOffsetY(120)
                .setNumberLayoutGravity(Gravity.CENTER_HORIZONTAL)

                .setLogBtnToastHidden(false)
                .setLogBtnText(mLogBtnText)
                .setLogBtnTextColor(0xff000000)
                .setLogBtnTextSize(18)
                .setLogBtnMarginLeftAndRight(50)
                .setLogBtnBackgroundPath("btn_primary")
                .setLogBtnOffsetY(166)
                .setLogBtnWidth(339)

                .setSwitchAccText("更换手机号 >")
                .setSwitchAccTextColor(0xff000000)
                .setSwitchAccTextSize(14)
                .setSwitchOffsetY(230)

                .setCheckboxHidden(true)

                .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND)
                .create());
    }

    /**
     * These callbacks are implemented in a native library through JNI, which must be loaded before
     * they are called. checkOneKeyEnable reports through this one, and the token listener and
     * closeOneKeyLoginDialog call the others.
     */
    public native static void oneKeyCheckEnableCallback(boolean enable);

    //关闭手机号登录
    public native static void oneKeyCloseDialogCallback();

    //一键登录成功
    public native static void oneKeyTokenSuccessCallback(String token);

    //一键登录失败
    public native static void oneKeyTokenFailedCallback(int code, String msg);


    //一键登录  事件
    public native static void oneKeyEventCallback(int event);
}

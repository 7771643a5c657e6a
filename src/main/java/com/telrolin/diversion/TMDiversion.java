/*
 * Sends a user to a WeChat mini program, or else fetches a QR code URL from the server, with both
 * targets carrying a query built from a scene value, device data and product keys. init stores the
 * keys and scan type, configures TinWechatService, and requests a remote config that overwrites
 * the static defaults for type, qrtype, miniprogramType and username. startDevisionWithScene then
 * picks the mini program launch or the QR request, and only the QR request reports back through a
 * listener. A separate query reports the device's unlocked state as a follow status. All state is
 * static, so every call shares the values that init and the config response leave behind.
 */
package com.telrolin.diversion;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.brinovel.libbase.info.TinAppInfo;
import com.brinovel.libbase.info.TinDeviceInfo;
import com.brinovel.libwechat.TinWechatService;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TMDiversion {

    /**
     * Prefix of the mini program path; minProgramPathWithScene supplies the query string appended
     * to it.
     */
    private static String rootPath = "pages/index/index";

    /**
     * These four values are defaults until requestDevisionType's success callback replaces them.
     * type and qrtype go into the mini program query, while miniprogramType and username are
     * passed to TMWechatLaunchMiniProgram.start.
     */
    private static int type = 10;
    private static int qrtype = 1;
    private static int miniprogramType = 0;
    private static String username = "gh_xxxxxxxxxxxx";

    /**
     * 上下文
     */
    private static Context s_context;
    /**
     * 产品Key
     */
    private static String s_productKey;
    /**
     * 产品Secret
     */
    private static String s_productSecret;
    /**
     * 场景值的类型
     */
    private static String s_scanType;

    /**
     * Keys and scan type are stored before the parameter request starts. TinWechatService is set up
     * here because startDevisionWithScene relies on its isInstalled check.
     */
    public static void init(Context context, String wechatAppID, String productKey, String productSecret,
                            String sceneValueType) {
        s_context = context;
        s_productKey = productKey;
        s_productSecret = productSecret;
        s_scanType = sceneValueType;

        TinWechatService.setContext(context);
        TinWechatService.setKey(wechatAppID);

        // A failed config request leaves the four defaults in place, and any launch made before
        // its success callback runs also uses them.
        requestDevisionType();
    }

    public static Context getContext() {
        return s_context;
    }

    public static String getAppProductKey() {
        return s_productKey;
    }

    public static String getAppProductSecret() {
        return s_productSecret;
    }

    /***
     *
     * 根据场景值  分发
     *
     * @param sceneValue             场景值
     * @param diversionTarget    分发目标
     * @param obtainByMiniProgram  是否通过客户端小程序获取
     * @param extendParam        拓展参数
     * @param listener           事件监听
     */
    public static void startDevisionWithScene(String sceneValue,
                                              String diversionTarget,
                                              boolean obtainByMiniProgram,
                                              String extendParam,
                                              OnTMDiversionEventLister listener) {
        // Both conditions must hold for a launch. If WeChat is not installed, or
        // obtainByMiniProgram is false, the QR request is made instead. Only that branch ever
        // calls the listener.
        if (TinWechatService.isInstalled() && obtainByMiniProgram) {

            // For example, sceneValue "A1" with an empty target gives
            // "pages/index/index?sceneValue=A1&platform=android&channel=..." followed by the other
            // fields.
            String path = rootPath + minProgramPathWithScene(sceneValue, diversionTarget, extendParam);
            TMWechatLaunchMiniProgram.start(username, path, miniprogramType);

        } else {
            requestDiversionQR(sceneValue, diversionTarget, extendParam, listener);
        }
    }


    /**
     * 拼装小程序的path参数
     *
     * @param sceneValue          场景值
     * @param diversionTarget      分发目标
     * @param extendParam         拓展参数
     * @return 返回拼装好的参数字符串
     */
    private static String minProgramPathWithScene(String sceneValue,
                                                  String diversionTarget,
                                                  String extendParam) {
        String joinSignal = "";
        String param = joinSignal + "?sceneValue=" + sceneValue;
        // TextUtils.isEmpty is true for both null and "", so in either case the diversionTarget
        // pair is left out entirely.
        if (!TextUtils.isEmpty(diversionTarget)) {
            param = param + joinSignal + "&diversionTarget=" + diversionTarget;
        }

        param = param + joinSignal + "&platform=" + "android";
        // Only spaces are stripped from the channel. Apart from extendParam, every value here is
        // concatenated without URL encoding.
        param = param + joinSignal + "&channel=" + TinAppInfo.channel().replace(" ", "");
        param = param + joinSignal + "&userType=" + "vistor";
        // These are the config-driven values, or 10 and 1 if no config has been applied.
        param = param + joinSignal + "&type=" + type + "&qrtype=" + qrtype;
        param = param + joinSignal + "&appBundleIdentifier=" + TinAppInfo.bundleID() +
                "&deviceModel=" + TinDeviceInfo.name() +
                "&deviceOSVersion=" + TinDeviceInfo.osversion() +
                "&deviceUniqueIdentifier=" + TinDeviceInfo.udid() +
                "&productKey=" + s_productKey +
                "&productSecretKey=" + s_productSecret +
                "&productVersion=" + TinAppInfo.version();

        // URLEncoder.encode declares a checked exception. If it throws, extendParam is left out
        // and the rest of the query is still returned.
        try {
            if (!TextUtils.isEmpty(extendParam)) {
                param = param + joinSignal + "&extendParam=" + URLEncoder.encode(extendParam, "utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return param;
    }


    /**
     * 拼装二维码使用的参数
     */
    private static String minQRParamsWithScene(String sceneValue, String diversionTarget, String extendParam) {
        String joinSignal = "";
        // Unlike the mini program query, this one carries no device fields, no type or qrtype, and
        // productKey without the secret. It adds receiveCourseWay and scanType instead.
        String param = joinSignal + "?sceneValue=" + sceneValue;
        if (!TextUtils.isEmpty(diversionTarget)) {
            param = param + joinSignal + "&diversionTarget=" + diversionTarget;
        }

        param = param + joinSignal + "&platform=" + "android";
        param = param + joinSignal + "&channel=" + TinAppInfo.channel().replace(" ", "");
        param = param + joinSignal + "&userType=" + "vistor";
        param = param + joinSignal + "&receiveCourseWay=" + "code";
        // Before init runs, s_scanType is null, and string concatenation turns it into the text
        // "null". The same happens to a null sceneValue.
        param = param + joinSignal + "&scanType=" + s_scanType;
        param = param + joinSignal + "&productKey=" + s_productKey;
        try {
            if (!TextUtils.isEmpty(extendParam)) {
                param = param + joinSignal + "&extendParam=" + URLEncoder.encode(extendParam, "utf-8") ;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return param;
    }


    /**
     * 请求二维码图片
     *
     * @param sceneValue          场景值
     * @param diversionTarget      分发目标
     * @param extendParam         拓展参数
     * @param listener             二维码生成监听
     */
    private static void requestDiversionQR(String sceneValue,
                                           String diversionTarget,
                                           String extendParam,
                                           final OnTMDiversionEventLister listener) {

        final String url = "https://api.example/usercenter/v1/wechat/getQR" + minQRParamsWithScene(sceneValue, diversionTarget, extendParam);
        TMHttpUtils.startRequest(url, new HttpResponseCallback() {
            @Override
            public void onSuccess(String data) {

                Log.d("TMDiversion","====qr====" + data);
                try {
                    JSONObject object = new JSONObject(data);
                    // This is the status field inside the JSON body. A value other than 200 is
                    // passed to onGetQRUrlFailed with an empty message.
                    int status = object.getInt("status");
                    if (status == 200) {
                        JSONObject dataJO = object.getJSONObject("data");
                        // With status 200 but no showQrCode key, neither listener method is
                        // called.
                        if (dataJO.has("showQrCode")) {
                            String qrUrl = dataJO.getString("showQrCode");
                            if (listener != null) {
                                listener.onGetQRUrl(qrUrl);
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onGetQRUrlFailed(status, "");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onGetQRUrl(url);
                    }
                }
            }

            @Override
            public void onFailed(int code, String data) {
                if (listener != null) {
                    listener.onGetQRUrlFailed(code, "");
                }
            }
        });
    }


    /**
     * Asks for config key TPPV70 and expects a JSON string with string fields type, qrtype and
     * miniProgramType, plus an optional diversionMiniProgramID. For example,
     * {"type":"10","qrtype":"1","miniProgramType":"0"} leaves the values equal to the defaults.
     */
    private static void requestDevisionType() {
        commonServicesGetParam("TPPV70", new OnCommonServiceParamListener() {
            @Override
            public void OnCommonServiceParamSuccess(String param) {
                try {
                    JSONObject valueJson = new JSONObject(param);
                    // Fields are assigned in order. If qrtype is missing, getString throws after
                    // type has already been updated, so qrtype and the fields after it keep their
                    // previous values.
                    type = Integer.parseInt(valueJson.getString("type"));
                    qrtype = Integer.parseInt(valueJson.getString("qrtype"));
                    miniprogramType = Integer.parseInt(valueJson.getString("miniProgramType"));
                    // The launch target changes only when the config names one; otherwise the
                    // default username stays.
                    if (valueJson.has("diversionMiniProgramID")) {
                        username = valueJson.getString("diversionMiniProgramID");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void OnCommonServiceParamFailed(int code, String msg) {

            }
        });
    }

    /**
     * Fetches a named parameter and passes the listener the first non-empty paramsValue from the
     * response's paramsList. The callback gets the raw string, and the caller parses it.
     */
    public static void commonServicesGetParam(String paramKey, final OnCommonServiceParamListener listener) {
        String url = "https://api.example/CommonServices/V1/getParams?paramsKey=" + paramKey;
        TMHttpUtils.startRequest(url, new HttpResponseCallback() {
            @Override
            public void onSuccess(String data) {
                Log.d("TMDiversion","参数请求----" + data);
                try {
                    JSONObject object = new JSONObject(data);
                    int status = object.getInt("status");
                    // A non-200 status, or a missing paramsList, returns without calling either
                    // listener method.
                    if (status != 200) {
                        return;
                    }
                    JSONObject dataJO = object.getJSONObject("data");
                    if (!dataJO.has("paramsList")) {
                        return;
                    }
                    JSONArray jsonArray = dataJO.getJSONArray("paramsList");
                    if (jsonArray == null) {
                        return;
                    }
                    // Entries are scanned in order, and the first with a non-empty paramsValue
                    // wins. An empty list, or a list of only empty values, produces no callback.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject valueJson = jsonArray.getJSONObject(i);
                        if (valueJson != null && valueJson.has("paramsValue") &&
                                !TextUtils.isEmpty(valueJson.getString("paramsValue"))) {
                            String param = valueJson.getString("paramsValue");

                            if (listener != null) {
                                listener.OnCommonServiceParamSuccess(param);
                            }

                            break;
                        }
                    }
                } catch (JSONException e) {
                    // A malformed body or entry reports -1 with an empty message.
                    e.printStackTrace();
                    if (listener != null) {
                        listener.OnCommonServiceParamFailed(-1, "");
                    }
                }
            }

            @Override
            public void onFailed(int code, String data) {
                // Unlike the QR request, this path forwards the response text as well as the code.
                if (listener != null) {
                    listener.OnCommonServiceParamFailed(code, data);
                }
            }
        });
    }



    /**
     * Callbacks for commonServicesGetParam. Success carries the unparsed paramsValue string.
     */
    public interface OnCommonServiceParamListener {
        /***
         *
         *  公共服务参数获取成功
         *
         * @param param       参数
         */
        void OnCommonServiceParamSuccess(String param);

        /**
         * 公共服务参数获取失败
         *
         * @param code 状态码
         * @param msg   操作结果
         */
        void OnCommonServiceParamFailed(int code, String msg);

    }

    /**
     * Callbacks for the QR path of startDevisionWithScene. A mini program launch calls neither
     * method.
     */
    public interface OnTMDiversionEventLister {
        /**
         * 获取二维码 URL 成功
         *
         * @param qrURL  二维码 URL
         */
        void onGetQRUrl(String qrURL);

        /***
         *
         * 获取二维码失败
         *
         * @param code       状态码
         * @param message    操作结果
         */
        void onGetQRUrlFailed(int code, String message);
    }


    /**
     * Uses this device's udid and this app's bundle ID as the lookup keys.
     */
    public static void getFollowOfficialAccountsStatus(OnFollowOfficialAccountsListener listener) {
        getFollowOfficialAccountsStatus(TinDeviceInfo.udid(), TinAppInfo.bundleID(),listener);
    }

    /**
     * Asks the server for the device's lock state and reports its unlocked flag as the follow
     * status.
     */
    public static void getFollowOfficialAccountsStatus(String uid,
                                                       String bundle,
                                                       final OnFollowOfficialAccountsListener listener) {
        String url = "https://api.example/usercenter/app/device/lock/state?deviceUniqueIdentifier=" + uid +
                "&appBundleIdentifier=" + bundle + "&productVersion=" + TinAppInfo.version();
        TMHttpUtils.startRequest(url, new HttpResponseCallback() {
            @Override
            public void onSuccess(String data) {
                Log.d("TMDiversion","====qr====" + data);
                try {
                    JSONObject object = new JSONObject(data);
                    int status = object.getInt("status");
                    if (status == 200) {
                        JSONObject dataJO = object.getJSONObject("data");
                        // With status 200 but no unlocked key, neither listener method is called.
                        if (dataJO.has("unlocked")) {
                            boolean followStatus = dataJO.getBoolean("unlocked");

                            if (listener != null) {
                                listener.OnGetFollowSuccess(followStatus);
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onGetFollowFailed(status, "");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        // A body that cannot be parsed, or an unlocked value that is not a
                        // boolean, reports -1 with an empty message.
                        listener.onGetFollowFailed(-1, "");
                    }
                }
            }

            @Override
            public void onFailed(int code, String data) {
                if (listener != null) {
                    // Transport failures forward both the code and the response text.
                    listener.onGetFollowFailed(code, data);
                }
            }
        });
    }

    /**
     * Callbacks for getFollowOfficialAccountsStatus. isFollow is the server's unlocked value for
     * the device.
     */
    public interface OnFollowOfficialAccountsListener {
        /**
         * 获取公众号关注状态成功
         *
         * @param isFollow  是否已经关注
         */
        void OnGetFollowSuccess(boolean isFollow);

        /***
         *
         * 获取公众号关注状态失败
         *
         * @param code       状态码
         * @param message    操作结果
         */
        void onGetFollowFailed(int code, String message);
    }
}

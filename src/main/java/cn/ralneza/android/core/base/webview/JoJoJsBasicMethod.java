/*
 * Provides the built-in native methods that each bridge view registers on init: app and device
 * details, opening a link or another app, checking whether a package is installed, and checking
 * whether a method name is registered. Each method is asynchronous: it fills a status/message/data
 * bean, whose data is itself a JSON string of a map. It hands the bean's JSON to the supplied
 * callback from a finally block, so a reply is sent even when the work fails. The helper later
 * unwraps that JSON in parsingCocosData. All Android access goes through the context the helper
 * singleton stored during init.
 */
package cn.ralneza.android.core.base.webview;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import cn.ralneza.android.core.base.webview.annotation.JoJoJsCallBack;
import cn.ralneza.android.core.base.webview.annotation.JoJoJsMethod;
import cn.ralneza.android.core.base.webview.annotation.JoJoJsParameter;
import cn.ralneza.android.core.base.webview.bean.JoJoJsDataBean;
import cn.ralneza.android.core.base.webview.bean.ReflectTargetInfo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class JoJoJsBasicMethod implements JoJoJsInterface {

    /**
     * serializeNulls keeps null map values, such as a missing channel or the deviceName entry, as
     * explicit nulls in the JSON.
     */
    private Gson gson = new GsonBuilder().serializeNulls().create();

    /**
     * 获取App信息
     *
     * @param callBackFunction 回调方法
     */
    @JoJoJsMethod
    public void appInfo(@JoJoJsCallBack(value = "jojoJsCallBack") JoJoJsAsyncCallBack callBackFunction) {
        JoJoJsDataBean dataBean = new JoJoJsDataBean();
        Map<String, String> map = new HashMap<>();
        // The fields default to empty strings, so a failure midway keeps the values already read
        // and leaves empty strings for the rest.
        String bundleID = "";
        String appName = "";
        String version = "";
        String build = "";
        String channel = "";
        try {
            Context context = JoJoBridgeWebViewHelper.getInstance().getContext();
            PackageManager pm = context.getPackageManager();
            bundleID = context.getPackageName();
            PackageInfo packageInfo = pm.getPackageInfo(bundleID, PackageManager.GET_META_DATA);
            int labelRes = packageInfo.applicationInfo.labelRes;
            // labelRes is 0 when the label is not a string resource; getString then throws and the
            // catch runs.
            appName = context.getResources().getString(labelRes);
            version = packageInfo.versionName;
            build = String.valueOf(packageInfo.versionCode);
            ApplicationInfo applicationInfo = pm.getApplicationInfo(bundleID, PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                // metaData is null when the manifest declares no meta-data, so this line then
                // throws and the reply carries a null channel.
                channel = applicationInfo.metaData.getString("channelName");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The reply still reports 200 "success" after an exception, with channel set to null.
            channel = null;
        } finally {
            map.put("bundleID", bundleID);
            map.put("appName", appName);
            map.put("version", version);
            map.put("build", build);
            map.put("channel", channel);
            dataBean.setMsg("success");
            dataBean.setStatus(200);
            dataBean.setData(gson.toJson(map));
            returnCallBackData(gson.toJson(dataBean), callBackFunction);
        }
    }

    /**
     * 获取设备信息
     *
     * @param callBackFunction 回调方法
     */
    @JoJoJsMethod
    public void deviceInfo(@JoJoJsCallBack(value = "jojoJsCallBack") JoJoJsAsyncCallBack callBackFunction) {
        Map<String, String> map = new HashMap<>();
        JoJoJsDataBean jsDataBean = new JoJoJsDataBean();
        try {
            String platform = "Android";
            // The release string follows "Android" with no space between them; for example,
            // release "13" gives "Android13".
            String osVersion = "Android" + Build.VERSION.RELEASE;
            String deviceBrand = Build.MANUFACTURER;
            String deviceModel = Build.MODEL;
            String product = Build.PRODUCT;
            String uuid = getUUID();
            map.put("platform", platform);
            map.put("osVersion", osVersion);
            map.put("deviceBrand", deviceBrand);
            map.put("deviceModel", deviceModel);
            map.put("product", product);
            map.put("UUID", uuid);
            // Always null, but the key still appears in the JSON because of serializeNulls.
            map.put("deviceName", null);
            jsDataBean.setData(gson.toJson(map));
            jsDataBean.setMsg("success");
            jsDataBean.setStatus(200);
        } catch (Exception e) {
            // On failure the data stays unset and the status is 603.
            jsDataBean.setMsg("获取设备信息失败");
            jsDataBean.setStatus(603);
        } finally {
            returnCallBackData(gson.toJson(jsDataBean), callBackFunction);
        }
    }

    /**
     * 打开浏览器
     *
     * @param url url地址
     * @param callBackFunction 回调方法
     */
    @JoJoJsMethod
    public void openBrowser(
            @JoJoJsParameter(value = "url") String url,
            @JoJoJsCallBack(value = "jojoJsCallBack") JoJoJsAsyncCallBack callBackFunction) {
        JoJoJsDataBean dataBean = new JoJoJsDataBean();
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            // The intent uses the standard VIEW action, so the system picks the app that opens the
            // URL; any exception, such as no app able to handle it, yields 603.
            JoJoBridgeWebViewHelper.getInstance().getContext().startActivity(intent);
            dataBean.setData(null);
            dataBean.setStatus(200);
            dataBean.setMsg("success");
        } catch (Exception e) {
            dataBean.setStatus(603);
            dataBean.setMsg("浏览器打开失败");
        } finally {
            returnCallBackData(gson.toJson(dataBean), callBackFunction);
        }
    }

    /**
     * 检测微信是否安装
     *
     * @param callBackFunction 回调数据
     */
    @JoJoJsMethod
    public void isWechatInstalled(@JoJoJsCallBack(value = "jojoJsCallBack") JoJoJsAsyncCallBack callBackFunction) {
        // Delegates to isAppInstalled with a fixed package name.
        isAppInstalled("com.tencent.mm", callBackFunction);
    }

    /**
     * 检测App是否安装
     *
     * @param bundleId app包名
     * @param callBackFunction 回调数据
     */
    @JoJoJsMethod
    public void isAppInstalled(@JoJoJsParameter(value = "packageName") String bundleId,
                               @JoJoJsCallBack(value = "jojoJsCallBack") JoJoJsAsyncCallBack callBackFunction) {
        JoJoJsDataBean dataBean = new JoJoJsDataBean();
        Map<String, Object> map = new HashMap<>();
        // Defaults to false, so both a missing match and a null list report the package as not
        // installed.
        map.put("isInstalled", false);
        try {
            List<PackageInfo> mPackageInfoList;
            PackageManager packageManager = JoJoBridgeWebViewHelper.getInstance().getContext().getPackageManager();
            mPackageInfoList = packageManager.getInstalledPackages(0);
            if (mPackageInfoList != null) {
                for (int i = 0; i < mPackageInfoList.size(); i++) {
                    // The comparison is exact and case-sensitive; a null bundleId never matches
                    // and reports false.
                    if (mPackageInfoList.get(i).packageName.equals(bundleId)) {
                        map.put("isInstalled", true);
                        break;
                    }
                }
            } else {
                map.put("isInstalled", false);
            }
            dataBean.setData(gson.toJson(map));
            dataBean.setMsg("success");
            dataBean.setStatus(200);
        } catch (Exception e) {
            dataBean.setStatus(605);
            dataBean.setMsg("检测发生异常且失败");
        } finally {
            returnCallBackData(gson.toJson(dataBean), callBackFunction);
        }
    }

    /**
     * 检测原生是否实现某方法
     *
     * @param methodName 方法名
     * @param callBackFunction 回调数据
     */
    @JoJoJsMethod
    public void hasApi(@JoJoJsParameter(value = "methodName") String methodName,
                       @JoJoJsCallBack(value = "jojoJsCallBack") JoJoJsAsyncCallBack callBackFunction) {
        JoJoJsDataBean dataBean = new JoJoJsDataBean();
        Map<String, Object> maps = new HashMap<>();
        try {
            // 获取所有方法
            Map<String, ReflectTargetInfo> map = JoJoBridgeWebViewHelper.getInstance().getMap();
            // The lookup uses the same name key that register stores, so any registered method,
            // including this one, reports true.
            if (map.size() <= 0) {
                maps.put("hasApi", false);
            } else {
                ReflectTargetInfo reflectTargetInfo = map.get(methodName);
                if (reflectTargetInfo == null) {
                    maps.put("hasApi", false);
                } else {
                    maps.put("hasApi", true);
                }
            }
            dataBean.setData(gson.toJson(maps));
            dataBean.setMsg("success");
            dataBean.setStatus(200);
        } catch (Exception e) {
            dataBean.setStatus(605);
            dataBean.setMsg("检测发生异常且失败");
        } finally {
            returnCallBackData(gson.toJson(dataBean), callBackFunction);
        }
    }

    /**
     * 打开另一App
     *
     * @param packName packageName
     * @param uri 跳转的打开地址
     * @param page 要打开的页面
     * @param callBackFunction 回调数据
     */
    @JoJoJsMethod
    public void openApp(
            @JoJoJsParameter(value = "packageName") String packName,
            @JoJoJsParameter(value = "urlScheme") String uri,
            @JoJoJsParameter(value = "page") String page,
            @JoJoJsCallBack(value = "jojoJsCallBack") JoJoJsAsyncCallBack callBackFunction) {
        JoJoJsDataBean dataBean = new JoJoJsDataBean();
        try {
            Context context = JoJoBridgeWebViewHelper.getInstance().getContext();
            // getLaunchIntentForPackage returns null when the package is not installed or has no
            // launch entry; startActivity then throws and the catch replies with 603.
            context.startActivity(
                    context.getPackageManager().getLaunchIntentForPackage(packName)
            );
            dataBean.setStatus(200);
            dataBean.setMsg("success");
        } catch (Exception e) {
            dataBean.setStatus(603);
            dataBean.setMsg("success");
        } finally {
            returnCallBackData(gson.toJson(dataBean), callBackFunction);
        }
    }

    /**
     * 获取UUID
     *
     * @return UUID
     */
    private String getUUID() {
        String androidId = Settings.Secure.getString(
                JoJoBridgeWebViewHelper.getInstance().getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // When the secure id equals this fixed value, each call returns a new random UUID.
        // Otherwise the UUID is also random below KITKAT, and from KITKAT on it is a name-based
        // UUID of the id's UTF-8 bytes, so the same id always yields the same UUID. A null id
        // throws here, and deviceInfo then replies 603.
        if (!"9774d56d682e549c".equals(androidId)) {
            UUID deviceUuid =
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
                            ? UUID.randomUUID()
                            : UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8));
            return deviceUuid.toString();
        } else {
            return UUID.randomUUID().toString();
        }
    }

    /**
     * 返回数据
     *
     * @param result 返回的数据
     * @param callBackFunction 异步回调接口
     */
    private void returnCallBackData(String result, JoJoJsAsyncCallBack callBackFunction) {
        // The helper's async path always passes a non-null callback; a null one would throw from
        // inside the caller's finally block.
        callBackFunction.result(result);
    }

}

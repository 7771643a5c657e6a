/*
 * Wraps the Umeng and Sensors Data analytics SDKs behind one singleton. Umeng is pre-initialized,
 * initialized and asked for the OAID. Sensors is started at most once, guarded by saInit, with
 * full auto-tracking and data collection disabled. initSensors later turns collection on once the
 * user has agreed, then uses the OAID to record an install activation and register super
 * properties. Every other method forwards to SensorsDataAPI.sharedInstance(), so it expects one of
 * the two Sensors init methods to have run first.
 */
package com.jaltetro.biz.statisitic

import android.content.Context
import android.text.TextUtils
import com.blankj.utilcode.util.Utils
import com.sensorsdata.analytics.android.sdk.SAConfigOptions
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.umeng.commonsdk.UMConfigure
import com.umeng.commonsdk.listener.OnGetOaidListener
import org.json.JSONObject
import timber.log.Timber

object StatisticHelper {

    // 手机
    const val DEVICE_TYPE_PHONE = 1
    // 盒子
    const val DEVICE_TYPE_BOX = 2

    /**
     * Set after the first SDK start so that either init method starts Sensors only once; later
     * initSensors calls skip straight to reconfiguring the running instance.
     */
    @Volatile
    private var saInit = false

    /**
     * 友盟预初始化
     */
    fun initUmengPreInit(context: Context, appKey: String, channel: String) {
        // Only pre-initializes; initUmeng must still follow before Umeng is fully set up.
        UMConfigure.preInit(context, appKey, channel)
    }
    /**
     * 友盟初始化
     */
    fun initUmeng(context: Context, appKey: String, channel: String, deviceType: Int, pushSecret: String = "") {
        // deviceType is passed through unchanged, so callers must supply a value UMConfigure
        // accepts.
        UMConfigure.init(
                context,
                appKey,
                channel,
                deviceType,  // 手机(UMConfigure.DEVICE_TYPE_PHONE)或盒子(UMConfigure.DEVICE_TYPE_BOX)
                pushSecret // 推送的密钥
        )
    }

    /**
     * 获取友盟的 oaid
     */
    fun getOaidWithUmeng(context: Context, get: (oaid: String?) -> Unit) {
        // Adapts the SDK listener to a Kotlin lambda; the OAID reaches the caller only through
        // this callback and may be null.
        UMConfigure.getOaid(context, object : OnGetOaidListener {
            override fun onGetOaid(oaid: String?) {
                get(oaid)
            }
        })
    }

    /**
     * 采集行为数据
     * enableLog:调试日志
     */
    fun initSensorsPreInit(context: Context, serverUrl: String, enableLog: Boolean) {
        // Starting here leaves data collection disabled; it stays off until initSensors is called
        // with isAgree true.
        if (!saInit) {
            // 开启全埋点及配置（15：全部全埋点事件类型）
            val saConfigOptions = SAConfigOptions(serverUrl)
                    .setAutoTrackEventType(15)
                    .enableLog(enableLog)
            // 禁止收集信息
            saConfigOptions.disableDataCollect()
            // 单例初始化
            SensorsDataAPI.startWithConfigOptions(context, saConfigOptions)
            saInit = true
        }
    }

    /**
     * Can follow initSensorsPreInit or replace it; when starting Sensors itself it uses the
     * application context from Utils.getApp().
     */
    fun initSensors(serverUrl: String, isAgree: Boolean, enableLog: Boolean = false, initJson: JSONObject? = null) {
        if (!saInit) {
            // 开启全埋点及配置（15：全部全埋点事件类型）
            val saConfigOptions = SAConfigOptions(serverUrl)
                    .setAutoTrackEventType(15)
                    .enableLog(enableLog)
            // 禁止收集信息
            saConfigOptions.disableDataCollect()
            // 单例初始化
            SensorsDataAPI.startWithConfigOptions(Utils.getApp(), saConfigOptions)
            saInit = true
        }

        // An empty serverUrl keeps the URL the SDK was started with, while a different non-empty
        // one replaces it, so a later call can redirect uploads.
        if (!TextUtils.isEmpty(serverUrl)) {
            if (SensorsDataAPI.sharedInstance().serverUrl != serverUrl) {
                SensorsDataAPI.sharedInstance().serverUrl = serverUrl
            }
        }

        // 调试模式
        SensorsDataAPI.sharedInstance().enableLog(enableLog)

        // With isAgree false nothing is enabled here, so collection stays in whatever state the
        // SDK already had.
        if (isAgree) {
            // 开启数据收集：同意隐私政策协议后调用
            SensorsDataAPI.sharedInstance().enableDataCollect()

            // 采集应用崩溃信息
            SensorsDataAPI.sharedInstance().trackAppCrash()
        }

        // 采集重要信息
        val app = Utils.getApp()
        // Install tracking and super-property registration happen only inside this callback,
        // whenever Umeng delivers the OAID.
        getOaidWithUmeng(app) {
            Timber.e("获取到的oaid:$it")
            // initJson is used as is, so the caller's own object receives phone_device_id and is
            // then registered as super properties.
            val jsonObject = initJson ?: JSONObject()
            //  SA 设备ID 为 oaid
            if (!jsonObject.has("phone_device_id")) {
                jsonObject.put("phone_device_id", JSONObject().apply { put("oaid", it) }.toString())
            }
            Timber.e("获取到的oaid后的JSON字符串:$jsonObject")
            // 安装激活
            trackAppInstall(jsonObject)

            // 注册公共属性
            registerSuperProperties(jsonObject)
        }
    }

    /**
     * 开启或关闭日志
     */
    fun setLogEnabled(isEnabled: Boolean){
        SensorsDataAPI.sharedInstance().enableLog(isEnabled)
    }
    /**
     * 设置用户的id
     */
    fun setUserId(userId:String){
        // Logging in and registering uid as a super property attaches the id to every later event;
        // clearUserId undoes both.
        SensorsDataAPI.sharedInstance().login(userId)
        SensorsDataAPI.sharedInstance().registerSuperProperties(
            JSONObject().apply {
                put("uid",userId)
            }
        )
    }
    /**
     * 清空用户的id
     */
    fun clearUserId(){
        SensorsDataAPI.sharedInstance().unregisterSuperProperty("uid")
        SensorsDataAPI.sharedInstance().logout()
    }
    /**
     * 设置用户的object标签
     * 【不要使用注册邮箱、注册手机号等】
     */
    fun setUserTag(context: Context, tag: JSONObject) {
        // Tags are merged into the same super properties that hold uid and the initSensors
        // properties.
        SensorsDataAPI.sharedInstance().registerSuperProperties(tag)
    }
    /**
     * 清空用户的标签
     */
    fun clearUserTag(context: Context) {
        // Removes all super properties, including uid from setUserId and those registered by
        // initSensors, not just tags.
        SensorsDataAPI.sharedInstance().clearSuperProperties()
    }
    /**
     * 事件埋点
     * @参数 eventId 事件id
     * @参数 properties 事件参数（可无）
     */
    fun trackEvent(eventId: String, properties: JSONObject? = null) {
        SensorsDataAPI.sharedInstance().track(eventId, properties)
    }
    /**
     * 事件计时器 【开始计时】
     * @param eventId 事件id
     */
    fun eventTimerStart(eventId: String) {
        SensorsDataAPI.sharedInstance().trackTimerStart(eventId)
    }
    /**
     * 事件计时器 【结束计时】
     * @param eventId 事件id
     * @param properties 事件参数
     */
    fun eventTimerEnd(eventId: String, properties: JSONObject? = null) {
        SensorsDataAPI.sharedInstance().trackTimerEnd(eventId, properties)
    }

    /**
     * @param pageName 页面名称（全局唯一）
     * 页面计时器 【开始计时】
     */
    fun pageTimerStart(pageName: String) {
        // Shares the SDK's name-keyed timer with eventTimerStart, so a page name equal to an event
        // id would use the same timer.
        SensorsDataAPI.sharedInstance().trackTimerStart(pageName)
    }

    /**
     * 页面计时器 【结束计时】
     * @param pageName 页面名称（全局唯一）
     * @param properties 页面属性参数
     */
    fun pageTimerEnd(pageName: String, properties: JSONObject? = null) {
        SensorsDataAPI.sharedInstance().trackTimerEnd(pageName, properties)
    }

    /**
     * 事件全局属性设置
     * @参数 properties 添加全局属性
     */
    fun registerSuperProperties(properties: JSONObject?) {
        SensorsDataAPI.sharedInstance().registerSuperProperties(properties)
    }

    /**
     * 移除 事件全局属性
     * @参数 superPropertyName 属性参数的key
     */
    fun unregisterSuperProperty(superPropertyName: String) {
        SensorsDataAPI.sharedInstance().unregisterSuperProperty(superPropertyName)
    }

    /**
     * 特殊事件 ：安装激活
     */
    fun trackAppInstall(properties: JSONObject?) {
        SensorsDataAPI.sharedInstance().trackAppInstall(properties)
    }

    /**
     * 特殊事件 ：应用程序打开
     */
    fun trackAppStart(properties: JSONObject?) {
        // The dollar sign is escaped so Kotlin does not treat it as a string template; the event
        // name is the literal $AppStart.
        trackEvent("\$AppStart", properties)
    }

    /**
     * App Link（空实现）
     */
    fun handleSchemeUrl(url: String) {
    }

}

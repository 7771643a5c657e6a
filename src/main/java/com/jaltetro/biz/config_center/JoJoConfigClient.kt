/*
 * Holds the process-wide settings of a remote configuration client and turns each public query
 * into an HTTP GET whose JSON result is delivered through OnConfigCallback. init must succeed
 * first, because every query method checks isInit and otherwise reports the "-1024" failure at
 * once on the caller's thread. Each public getX and getXNew pair differs only in the API path it
 * passes to a private Real method, which builds the query map and hands it to a ConfigRequest.
 * ConfigRequest launches on the shared jojoConfigScope, calls onStart, fetches through configApi
 * at the switcher's URL plus the path, then reports to onFail, or to onCache followed by onResult.
 */
package com.jaltetro.biz.config_center

import android.accounts.NetworkErrorException
import com.google.gson.JsonElement
import com.jaltetro.biz.config_center.api.JoJoConfigApi
import com.jaltetro.biz.config_center.bean.VersionInfoBean
import com.jaltetro.biz.config_center.bean.VersionInfoV2Bean
import com.jaltetro.biz.config_center.switcher.ServiceConfigEnvironmentSwitcher
import com.jaltetro.lib.net.RetrofitManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object JoJoConfigClient {
    private var isDebug: Boolean = false
    /**
     * Turned true only by a successful init and never reset in this object; every query entry
     * point reads it before doing any work.
     */
    private var isInit: Boolean = false
    /**
     * After a successful init this holds a non-empty value, because init rejects null or empty
     * input before assigning it.
     */
    internal var appId: String = ""
    internal var appSecretKey: String = ""
    /**
     * The setters below store these three exactly as given, with no checks, and may be called
     * before or after init.
     */
    internal var appChannel: String? = null
    internal var userToken: String? = null
    internal var thirdPartyId: String? = null

    /**
     * The client is built on first access, by RetrofitManagerInitializer.
     */
    internal val _configRetrofit: RetrofitManager by lazy {
        RetrofitManagerInitializer()
    }
    /**
     * Built on the first read through configApi, so ConfigApiInitializer runs no earlier than the
     * first request.
     */
    private val _configApi: JoJoConfigApi by lazy {
        ConfigApiInitializer()
    }

    /**
     * GlobalScope carries no Job, so the lookup yields null and the SupervisorJob has no parent.
     * Because it is a supervisor, one failed request coroutine does not cancel the others, and
     * Dispatchers.Main makes each launched block start on the main thread.
     */
    private val jojoConfigScope by lazy {
        val jojoConfigJob = SupervisorJob(
            GlobalScope.coroutineContext[Job]
        )
        CoroutineScope(jojoConfigJob + Dispatchers.Main)
    }

    /**
     * @param appId 应用分配的 appId
     * @param appSecretKey 应用分配的密钥
     * @param log 是否需要输出日志
     */
    @JvmStatic
    fun init(appId: String?, appSecretKey: String?, log: Boolean) {
        // isNullOrEmpty also smart-casts both values to non-null String, which lets the
        // assignments below compile; a blank value such as " " still passes this check.
        if (appId.isNullOrEmpty() || appSecretKey.isNullOrEmpty()) {
            throw IllegalArgumentException("参数错误，appId & appSecretKey 不能为空")
        }
        // Calling init again just overwrites the credentials and the log flag.
        isInit = true
        isDebug = log
        JoJoConfigClient.appId = appId
        JoJoConfigClient.appSecretKey = appSecretKey
    }

    /**
     * @param channel 应用市场、运营渠道等
     */
    @JvmStatic
    fun setAppChannel(channel: String?) {
        JoJoConfigClient.appChannel = channel
    }

    /**
     * @param userToken 用户唯一标识
     */
    @JvmStatic
    fun setUserToken(userToken: String?) {
        JoJoConfigClient.userToken = userToken
    }

    /**
     * @param thirdPartyId 第三方投放等渠道ID
     */
    @JvmStatic
    fun setThirdPartyId(thirdPartyId: String) {
        JoJoConfigClient.thirdPartyId = thirdPartyId
    }

    /**
     * 全局请求添加的Header
     */
    internal var globalHeader: Map<String, String>? = null

    /**
     * The passed map replaces any previous one as a whole rather than merging keys into it.
     */
    @JvmStatic
    fun setGlobalHeader(globalHeader: Map<String, String>) {
        JoJoConfigClient.globalHeader = globalHeader
    }

    /**
     * 切换环境
     */
    @JvmStatic
    fun switcherEnvironment(evn: Int) {
        // ConfigRequest reads ServiceConfigEnvironmentSwitcher.getUrl() when each request's flow
        // runs, so whatever URL it returns at that moment is the one used.
        ServiceConfigEnvironmentSwitcher.switcherEnvironment(evn)
    }

    /**
     * @return 返回用于发送请求的Api
     */
    internal val configApi: JoJoConfigApi
        get() = _configApi

    /**
     * 获取版本更新信息
     * @param onConfigCallback 通知回调接口
     */
    @Deprecated("使用v2接口")
    @JvmStatic
    fun getVersionUpdate(
        onConfigCallback: OnConfigCallback<VersionInfoBean>,
        showDialog: Boolean
    ) {
        // Before init the callback gets onFail synchronously on the calling thread, and onStart is
        // never called.
        if (!isInit) {
            onConfigCallback.onFail(
                "-1024 程序未注册",
                Exception("-1024 程序未注册")
            )
        } else {
            // Work runs in the shared scope, so this call returns before any result arrives.
            jojoConfigScope.launch {
                collectVersionUpdate(onConfigCallback, showDialog)
            }
        }
    }

    /**
     * 获取版本更新信息V2
     * @param onConfigCallback 通知回调接口
     */
    @JvmStatic
    fun getVersionUpdateV2(
        onConfigCallback: OnConfigCallback<VersionInfoV2Bean>,
        showDialog: Boolean
    ) {
        if (!isInit) {
            onConfigCallback.onFail(
                "-1024 程序未注册",
                Exception("-1024 程序未注册")
            )
        } else {
            jojoConfigScope.launch {
                fetchVersionUpdateV2(onConfigCallback, showDialog)
            }
        }
    }

    /**
     * 根据配置组key获取配置组数据
     * @param key 单个Key
     * @param ruleAmount
     * @param expandParams 扩展参数
     * @param onConfigCallback 通知回调接口 [OnConfigCallback]
     */
    @JvmStatic
    fun getRuleListWithKey(
        key: String,
        ruleAmount: Int,
        expandParams: Map<String, String>?,
        onConfigCallback: OnConfigCallback<JsonElement>
    ) {
        // Uses the config path; getRuleListWithKeyNew below is identical except that it uses the
        // content path.
        getRuleListWithKeyReal(
            "/api/nuwa/config/getRuleList",
            key,
            ruleAmount,
            expandParams,
            onConfigCallback
        )
    }

    /**
     * 根据配置组key获取配置组数据New
     * @param key 单个Key
     * @param ruleAmount
     * @param expandParams 扩展参数
     * @param onConfigCallback 通知回调接口 [OnConfigCallback]
     */
    @JvmStatic
    fun getRuleListWithKeyNew(
        key: String,
        ruleAmount: Int,
        expandParams: Map<String, String>?,
        onConfigCallback: OnConfigCallback<JsonElement>
    ) {
        getRuleListWithKeyReal(
            "/api/nuwa/content/getMultipleAdContent",
            key,
            ruleAmount,
            expandParams,
            onConfigCallback
        )
    }

    /**
     * 根据配置组key获取配置组数据Real
     * @param apiPath
     * @param key 单个Key
     * @param ruleAmount
     * @param expandParams 扩展参数
     * @param onConfigCallback 通知回调接口 [OnConfigCallback]
     */
    private fun getRuleListWithKeyReal(
        apiPath: String,
        key: String,
        ruleAmount: Int,
        expandParams: Map<String, String>?,
        onConfigCallback: OnConfigCallback<JsonElement>
    ) {
        if (!isInit) {
            onConfigCallback.onFail(
                "-1024 程序未注册",
                Exception("-1024 程序未注册")
            )
        } else {
            addCallback(onConfigCallback)
            // ruleAmount is sent as its decimal string, for example 3 becomes "3".
            val queryParams = mutableMapOf(
                "configKey" to key,
                "ruleAmount" to "$ruleAmount"
            )
            // expandParams is merged after the fixed entries, so a clashing key overrides them:
            // key "home" with expandParams of configKey to "x" sends configKey=x.
            expandParams?.let {
                queryParams.putAll(it)
            }
            // request() only launches a coroutine and returns at once; every callback comes later
            // from that coroutine.
            ConfigRequest(queryParams, apiPath, onConfigCallback).request()
        }
    }

    /**
     * 根据配置项key获取配置项数据（多个）
     * @param keys 多个Key
     * @param expandParams 扩展参数
     * @param onConfigCallback 通知回调接口 [OnConfigCallback]
     */
    @JvmStatic
    fun getConfigListWithKeys(
        keys: String,
        expandParams: Map<String, String>?,
        onConfigCallback: OnConfigCallback<JsonElement>
    ) {
        getConfigListWithKeysReal(
            "/api/nuwa/config/getConfigList",
            keys,
            expandParams,
            onConfigCallback
        )
    }

    /**
     * 根据配置项key获取配置项数据（多个）New
     * @param keys 多个Key
     * @param expandParams 扩展参数
     * @param onConfigCallback 通知回调接口 [OnConfigCallback]
     */
    @JvmStatic
    fun getConfigListWithKeysNew(
        keys: String,
        expandParams: Map<String, String>?,
        onConfigCallback: OnConfigCallback<JsonElement>
    ) {
        getConfigListWithKeysReal(
            "/api/nuwa/content/getPositionsAdContent",
            keys,
            expandParams,
            onConfigCallback
        )
    }

    /**
     * 根据配置项key获取配置项数据（多个）Real
     * @param apiPath
     * @param keys 多个Key
     * @param expandParams 扩展参数
     * @param onConfigCallback 通知回调接口 [OnConfigCallback]
     */
    private fun getConfigListWithKeysReal(
        apiPath: String,
        keys: String,
        expandParams: Map<String, String>?,
        onConfigCallback: OnConfigCallback<JsonElement>
    ) {
        if (!isInit) {
            onConfigCallback.onFail(
                "-1024 程序未注册",
                Exception("-1024 程序未注册")
            )
        } else {
            addCallback(onConfigCallback)
            // keys is sent as one string under configKey and is not split here.
            val queryParams = mutableMapOf(
                "configKey" to keys
            )
            expandParams?.let {
                queryParams.putAll(it)
            }
            ConfigRequest(queryParams, apiPath, onConfigCallback).request()
        }
    }

    /**
     * 根据配置项key获取配置项数据（单个）
     * @param key 单个Key
     * @param expandParams 扩展参数
     * @param onConfigCallback 通知回调接口 [OnConfigCallback]
     */
    @JvmStatic
    fun getConfigInfoWithKey(
        key: String,
        expandParams: Map<String, String>?,
        onConfigCallback: OnConfigCallback<JsonElement>
    ) {
        getConfigInfoWithKeyReal("/api/nuwa/config/getConfig", key, expandParams, onConfigCallback)
    }

    /**
     * 根据配置项key获取配置项数据（单个）New
     * @param key 单个Key
     * @param expandParams 扩展参数
     * @param onConfigCallback 通知回调接口 [OnConfigCallback]
     */
    @JvmStatic
    fun getConfigInfoWithKeyNew(
        key: String,
        expandParams: Map<String, String>?,
        onConfigCallback: OnConfigCallback<JsonElement>
    ) {
        getConfigInfoWithKeyReal(
            "/api/nuwa/content/getSingleAdContent",
            key,
            expandParams,
            onConfigCallback
        )
    }

    /**
     * 根据配置项key获取配置项数据（单个）Real
     * @param apiPath
     * @param key 单个Key
     * @param expandParams 扩展参数
     * @param onConfigCallback 通知回调接口 [OnConfigCallback]
     */
    private fun getConfigInfoWithKeyReal(
        apiPath: String,
        key: String,
        expandParams: Map<String, String>?,
        onConfigCallback: OnConfigCallback<JsonElement>
    ) {
        if (!isInit) {
            onConfigCallback.onFail(
                "-1024 程序未注册",
                Exception("-1024 程序未注册")
            )
        } else {
            addCallback(onConfigCallback)
            // Same shape as the multi-key query, just one key and no ruleAmount.
            val queryParams = mutableMapOf(
                "configKey" to key
            )
            expandParams?.let {
                queryParams.putAll(it)
            }
            ConfigRequest(queryParams, apiPath, onConfigCallback).request()
        }
    }

    private fun addCallback(onConfigCallback: OnConfigCallback<*>) {
    }

    @JvmStatic
    fun removeCallback(onConfigCallback: OnConfigCallback<*>) {

    }

    /**
     * Each instance serves one request; the callback sits in a mutable field so the request can
     * drop it once onCache intercepts.
     */
    internal class ConfigRequest(
        val queryParams: Map<String, String>,
        val apiPath: String,
        onConfigCallback: OnConfigCallback<JsonElement>,
    ) {
        /**
         * 回调
         */
        @JvmField
        var onConfigCallbackReference: OnConfigCallback<JsonElement>? = onConfigCallback

        /**
         * 请求配置数据
         */
        fun request() {
            // onStart runs on the main thread before the fetch, and the flow emits at most one
            // response.
            jojoConfigScope.launch {
                var intercept = false
                var value: JsonElement? = null
                // Once the reference is cleared, these safe calls become no-ops.
                onConfigCallbackReference?.onStart()
                flow {
                    // The full URL is the switcher URL with apiPath appended directly, so apiPath
                    // carries the leading slash, as in "/api/nuwa/config/getConfig".
                    emit(
                        configApi.getGlobalApi(
                            "${ServiceConfigEnvironmentSwitcher.getUrl()}$apiPath",
                            queryParams
                        )
                    )
                }.map {
                    // A failed response goes to onFail, like a failed request.
                    if (it?.isSuccess() != true) throw NetworkErrorException(it?.message)
                    // Past the check the response is non-null and successful, so only its data
                    // moves on, and that data may itself be null.
                    it.data
                }.catch {
                    onConfigCallbackReference?.onFail(it.message, it)
                }.collect {
                    // Kept in a var because both the withContext block and the later onResult call
                    // read it.
                    value = it
                    // onCache 返回 true 时拦截，之后不再回调
                    withContext(Dispatchers.Main) {
                        // A callback using the default onCache returns false, so onResult follows;
                        // returning true clears the reference, so this request never calls
                        // onResult, and an already-null reference yields false through the elvis.
                        intercept = onConfigCallbackReference?.onCache(value) ?: false
                        if (intercept) {
                            onConfigCallbackReference = null
                        }
                    }
                    if (!intercept) {
                        onConfigCallbackReference?.onResult(value)
                    }
                }
            }
        }
    }

    /**
     * For one request, callbacks arrive in this order: onStart, then either onFail, or onCache
     * followed by onResult unless onCache returned true.
     */
    interface OnConfigCallback<T> {
        fun onResult(data: T?)
        fun onFail(msg: String?, e: Throwable)

        /**
         * 回调缓存数据
         * @return 返回true时拦截，不再接收后续回调
         */
        fun onCache(data: T?) = false

        /**
         * 请求启动回调
         */
        fun onStart()
    }
}

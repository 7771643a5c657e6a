/*
 * Loads a remote config for one request and reports it through the request's callback, making
 * every callback call on the main thread. A cached value, keyed by config key and API path, is
 * offered first through fetchCacheHit, which can clear the callback so later events are dropped.
 * The remote call then runs as a flow through fetchRemote, and a non-success response becomes an
 * exception handled by the catch step. A successful result is cached when a config key was given,
 * then passed to the callback, which is then removed from the client.
 */
package com.jaltetro.biz.config_center

import android.accounts.NetworkErrorException
import com.google.gson.JsonElement
import com.jaltetro.biz.config_center.bean.ConfigResponseBean
import com.jaltetro.biz.config_center.cache.ConfigMemoryCache
import kotlinx.coroutines.Dispatchers
import com.jaltetro.biz.config_center.switcher.ServiceConfigEnvironmentSwitcher
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

/**
 * 拉取远程配置数据
 */
internal suspend fun fetchConfig(request: JoJoConfigClient.ConfigRequest) {
    val queryConfigKey = request.queryParams["configKey"] ?: ""
    // Example: configKey "home" with apiPath "/v1/cfg" gives "home:/v1/cfg"; without a configKey
    // the key starts with a colon, and such results are never stored below.
    val cacheKey = "$queryConfigKey:${request.apiPath}"
    val cache = ConfigMemoryCache.get<JsonElement>(cacheKey)
    var needFetchRemoteConfig = Ref.BooleanRef()
    if (cache != null) {
        withContext(Dispatchers.Main) {
            fetchCacheHit(request, needFetchRemoteConfig, cache)
        }
    }
    // flowOn moves only the fetchRemote emission to IO; map, the callbacks and collect run in the
    // caller's context.
    val httpFlow = flow { fetchRemote(this, request) }.flowOn(Dispatchers.IO)
    httpFlow
        .map { httpResponseData ->
            if (!httpResponseData.isSuccess()) {
                // Throwing here routes a failed response to the catch step, so onFail receives the
                // server message.
                throw NetworkErrorException(httpResponseData.message)
            }
            httpResponseData.data
        }
        .onStart {
            withContext(Dispatchers.Main) {
                request.onConfigCallbackReference?.onStart()
            }
        }
        .catch { throwable ->
            withContext(Dispatchers.Main) {
                // Exceptions thrown by the callback's onFail are swallowed so they do not escape
                // fetchConfig.
                try {
                    request.onConfigCallbackReference?.onFail(throwable.message, throwable)
                } catch (_: Exception) {
                }
            }
        }
        .collect { jsonElement ->
            withContext(Dispatchers.Main) {
                if (queryConfigKey.isNotEmpty()) {
                    // need cache result
                    ConfigMemoryCache.put("${queryConfigKey}:${request.apiPath}", jsonElement)
                }
                request.onConfigCallbackReference?.onResult(jsonElement)
                request.onConfigCallbackReference?.let {
                    JoJoConfigClient.removeCallback(it)
                }
            }
        }
}

/**
 * 缓存命中：onCache 返回 true 时拦截，之后不再回调
 */
internal fun fetchCacheHit(
    request: JoJoConfigClient.ConfigRequest,
    needFetchRemoteConfig: Ref.BooleanRef,
    cache: JsonElement,
) {
    // When onCache returns true, the callback is cleared, so the remote fetch still runs and can
    // fill the cache but fires no onStart, onFail or onResult.
    if (request.onConfigCallbackReference?.onCache(cache) == true) {
        request.onConfigCallbackReference = null
    }
    needFetchRemoteConfig.element = request.onConfigCallbackReference != null
}

/**
 * 请求远程配置，结果交给 collector
 */
internal suspend fun fetchRemote(
    collector: FlowCollector<ConfigResponseBean<JsonElement>>,
    request: JoJoConfigClient.ConfigRequest,
) {
    collector.emit(
        JoJoConfigClient.configApi.getGlobalApi(
            "${ServiceConfigEnvironmentSwitcher.getUrl()}${request.apiPath}",
            request.queryParams
        )!!
    )
}

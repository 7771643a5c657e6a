/*
 * Builds one OkHttpClient and one Retrofit when constructed, through the given INetworkClient. It
 * exposes both and creates service proxies from that Retrofit.
 */
package com.jaltetro.lib.net

import com.jaltetro.lib.net.switcher.EnvironmentSwitcher
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

class RetrofitManager constructor(
    switcher: EnvironmentSwitcher?,
    header: IHttpHeader,
    networkClient: INetworkClient,
    logger: HttpLoggingInterceptor.Logger? = null
) {
    private val _okHttpClient: OkHttpClient = networkClient.createOkHttpClient(header, logger)

    /**
     * The client must be initialized first because initializers run in order. The base URL falls
     * back to the fixed default when the switcher, or its release URL, is null.
     */
    private val _retrofit: Retrofit = networkClient.createRetrofit(switcher?.getReleaseUrl() ?: "https://api.service.example", _okHttpClient)

    val okHttpClient = _okHttpClient
    val retrofit = _retrofit

    /**
     * Returns a Retrofit proxy for the interface clz, bound to this manager's base URL and client.
     */
    fun <T> createService(clz: Class<T>): T {
        return _retrofit.create(clz)
    }
}

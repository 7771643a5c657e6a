/*
 * Builds the OkHttp client and Retrofit instance for the network layer. The common-header
 * interceptor is always added first; a body-level logging interceptor follows only when both the
 * log flag and a logger are given. Retrofit is bound to that client with a Gson converter.
 */
package com.jaltetro.lib.net

import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 默认网络客户端：公共头部拦截器，log 为 true 时输出请求日志；Retrofit 使用 Gson 解析
 */
class DefaultNetWorkClient(private val log: Boolean) : INetworkClient {

    override fun createOkHttpClient(httpHeader: IHttpHeader, logger: HttpLoggingInterceptor.Logger?): OkHttpClient {
        val builder = OkHttpClient.Builder().addInterceptor(JoJoCommonHeaderInterceptor(httpHeader))
        if (log && logger != null) {
            // Added after the header interceptor, so the logged request already carries the common
            // headers; BODY level logs full request and response bodies.
            builder.addInterceptor(HttpLoggingInterceptor(logger).setLevel(HttpLoggingInterceptor.Level.BODY))
        }
        return builder.build()
    }

    override fun createRetrofit(baseUrl: String, httpClient: OkHttpClient): Retrofit {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().disableHtmlEscaping().create()))
            .build()
    }
}

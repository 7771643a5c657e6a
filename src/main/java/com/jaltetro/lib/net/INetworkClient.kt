/*
 * Factory contract for building an OkHttpClient from header values and an optional logger, then a
 * Retrofit on top of that client.
 */
package com.jaltetro.lib.net

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

interface INetworkClient {
    fun createOkHttpClient(httpHeader: IHttpHeader, logger: HttpLoggingInterceptor.Logger?):OkHttpClient

    fun createRetrofit(baseUrl: String, httpClient:OkHttpClient): Retrofit
}

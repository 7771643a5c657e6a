/*
 * Lets an OkHttp builder take both the socket factory and its matching trust manager from one
 * initializer.
 */
package cn.ralneza.jaltetro.android.base.network.ssl

import okhttp3.OkHttpClient

fun OkHttpClient.Builder.applySSLSocketFactoryInitializer(initializer: SSLSocketFactoryInitializer) {
    sslSocketFactory(initializer.sslSocketFactory(), initializer.trustManager())
}

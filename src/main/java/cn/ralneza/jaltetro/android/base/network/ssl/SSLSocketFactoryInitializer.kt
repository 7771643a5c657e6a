/*
 * Pairs an SSL socket factory with the X509 trust manager that OkHttp needs alongside it.
 */
package cn.ralneza.jaltetro.android.base.network.ssl

import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

interface SSLSocketFactoryInitializer {

    fun sslSocketFactory(): SSLSocketFactory

    fun trustManager(): X509TrustManager
}

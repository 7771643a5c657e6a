/*
 * Supplies the TLS parts an HTTP client needs: a socket factory, a trust manager and the
 * platform's default hostname verifier. The socket factory's context and getTrustManager each
 * build a new MyTrustManager. That trust manager passes client and server chain checks to the
 * platform's default X509 trust manager, which is initialised from the default trust store, so
 * certificate validation follows system trust.
 */
package com.jaltetro.lib.net.ssl

import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.X509Certificate
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

object SSLSocketClient {
    /**
     * 获取SSLSocketFactory
     */
    fun getSSLSocketFactory(): SSLSocketFactory {
        try {
            // The "SSL" protocol name is resolved by the installed provider. Passing null key
            // managers means no client certificate is offered.
            val sslContext = SSLContext.getInstance("SSL")
            sslContext.init(null, getTrustManagers(), SecureRandom())
            return sslContext.socketFactory
        } catch (e: Exception) {
            // Any setup failure is rethrown unchecked, so callers get an exception rather than a
            // partly configured factory.
            throw RuntimeException(e)
        }
    }

    /**
     * 获取TrustManagers
     */
    private fun getTrustManagers(): Array<TrustManager> {
        return arrayOf<TrustManager>(getTrustManager())
    }

    /**
     * 获取HostnameVerifier
     */
    fun getHostnameVerifier(): HostnameVerifier {
        return HttpsURLConnection.getDefaultHostnameVerifier()
    }

    /**
     * 获取TrustManager
     */
    fun getTrustManager(): X509TrustManager {
        return MyTrustManager()
    }

    /**
     * 继承X509TrustManager，证书校验交由系统默认的TrustManager
     */
    @Suppress("CustomX509TrustManager")
    private class MyTrustManager : X509TrustManager {
        /**
         * This is resolved once per instance, at construction. first throws NoSuchElementException
         * if the factory offers no X509TrustManager.
         */
        private val systemTrustManager: X509TrustManager = run {
            val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            factory.init(null as KeyStore?)
            factory.trustManagers.first { it is X509TrustManager } as X509TrustManager
        }

        override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
            systemTrustManager.checkClientTrusted(chain, authType)
        }

        override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
            systemTrustManager.checkServerTrusted(chain, authType)
        }

        override fun getAcceptedIssuers(): Array<X509Certificate> {
            return arrayOf()
        }
    }
}

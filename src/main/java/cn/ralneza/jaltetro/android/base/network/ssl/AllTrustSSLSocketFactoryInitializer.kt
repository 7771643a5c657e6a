/*
 * Supplies an SSL socket factory and an X509 trust manager whose checks all go to the platform's
 * default trust manager, which is found through TrustManagerFactory with no explicit key store.
 * Each call builds a fresh TrustManager instance.
 */
package cn.ralneza.jaltetro.android.base.network.ssl

import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.X509Certificate
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

class AllTrustSSLSocketFactoryInitializer: SSLSocketFactoryInitializer {
    override fun sslSocketFactory(): SSLSocketFactory {
        val sc = SSLContext.getInstance("SSL")
        // Null key managers mean no client certificate is offered; the trust manager passed here
        // is a different instance from the one trustManager() returns.
        sc.init(null, arrayOf(TrustManager()), java.security.SecureRandom())
        return sc.socketFactory
    }

    override fun trustManager(): X509TrustManager {
        return TrustManager()
    }


    class TrustManager : X509TrustManager {
        /**
         * Resolved once per instance at construction, so failing to find a default X509 manager
         * surfaces when TrustManager is created.
         */
        private val delegate: X509TrustManager = defaultTrustManager()

        override fun checkClientTrusted(chain: Array<X509Certificate>?, authType: String?) {
            delegate.checkClientTrusted(chain, authType)
        }

        override fun checkServerTrusted(chain: Array<X509Certificate>?, authType: String?) {
            delegate.checkServerTrusted(chain, authType)
        }

        override fun getAcceptedIssuers(): Array<X509Certificate> {
            return delegate.acceptedIssuers
        }

        private fun defaultTrustManager(): X509TrustManager {
            val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            // A null KeyStore makes the factory load the system's default trusted certificates.
            factory.init(null as KeyStore?)
            // first() throws NoSuchElementException if the factory yields no X509TrustManager.
            return factory.trustManagers.filterIsInstance<X509TrustManager>().first()
        }

    }
}

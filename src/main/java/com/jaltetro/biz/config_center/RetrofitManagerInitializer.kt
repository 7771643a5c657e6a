/*
 * Builds a RetrofitManager from the environment switcher, a header provider backed by
 * JoJoConfigClient, a DefaultNetWorkClient created with true, and a logger that sends HTTP log
 * lines to Timber at debug level. The object is itself a no-argument function, and each call
 * constructs a new manager.
 */
package com.jaltetro.biz.config_center

import com.jaltetro.biz.config_center.switcher.ServiceConfigEnvironmentSwitcher
import com.jaltetro.lib.net.DefaultNetWorkClient
import com.jaltetro.lib.net.IHttpHeader
import com.jaltetro.lib.net.RetrofitManager
import okhttp3.logging.HttpLoggingInterceptor
import timber.log.Timber

@Suppress("unused")
internal object RetrofitManagerInitializer : () -> RetrofitManager {
    override fun invoke(): RetrofitManager = RetrofitManager(
        ServiceConfigEnvironmentSwitcher, object : IHttpHeader {
            // The getters read JoJoConfigClient on every access rather than once at construction.
            // A null global header map becomes an empty map, while the other values pass null
            // straight through.
            override val globalHeader: Map<String, String>
                get() = JoJoConfigClient.globalHeader ?: emptyMap()
            override val appChannel: String?
                get() = JoJoConfigClient.appChannel
            override val userToken: String?
                get() = JoJoConfigClient.userToken
            override val thirdPartyId: String?
                get() = JoJoConfigClient.thirdPartyId
            override val appId: String?
                get() = JoJoConfigClient.appId
            override val appSecretKey: String?
                get() = JoJoConfigClient.appSecretKey
        }, DefaultNetWorkClient(true), HttpLoggingInterceptor.Logger { message: String -> Timber.d(message) })
}

/*
 * Supplies the config API by having the shared config Retrofit wrapper create a JoJoConfigApi
 * service on each call.
 */
package com.jaltetro.biz.config_center

import com.jaltetro.biz.config_center.api.JoJoConfigApi

object ConfigApiInitializer : () -> JoJoConfigApi {

    override fun invoke(): JoJoConfigApi {
        return JoJoConfigClient._configRetrofit.createService(JoJoConfigApi::class.java)
    }
}

/*
 * Declares Retrofit suspend GET calls for the config center, with endpoint path constants in the
 * companion object. The caller passes each call's whole target through @Url.
 */
package com.jaltetro.biz.config_center.api

import com.google.gson.JsonElement
import com.jaltetro.biz.config_center.bean.ConfigResponseBean
import com.jaltetro.biz.config_center.bean.VersionInfoBean
import com.jaltetro.biz.config_center.bean.VersionInfoV2Bean
import retrofit2.http.GET
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface JoJoConfigApi {

    @GET
    suspend fun getGlobalApi(
        @Url url: String,
        @QueryMap map: Map<String, String>
    ): ConfigResponseBean<JsonElement>?

    @GET
    suspend fun getVersionUpdate(@Url url: String): ConfigResponseBean<VersionInfoBean>?

    @GET
    suspend fun getVersionUpdateV2(@Url url: String): ConfigResponseBean<VersionInfoV2Bean>?

    companion object {
        //接口路径
        const val GET_CONFIG_PATH = "/api/nuwa/config/getConfig"

        const val GET_RULE_LIST_PATH = "/api/nuwa/config/getRuleList"

        const val GET_CONFIG_LIST_PATH = "/api/nuwa/config/getConfigList"

        const val GET_VERSION_UPDATE = "/api/nuwa/config/getVersionUpdate"

        const val GET_VERSION_UPDATE_V2 = "/api/nuwa/version/checkUpdate"

        // 新接口地址
        const val GET_CONFIG_PATH_NEW = "/api/nuwa/content/getSingleAdContent"
        const val GET_RULE_LIST_PATH_NEW = "/api/nuwa/content/getMultipleAdContent"
        const val GET_CONFIG_LIST_PATH_NEW = "/api/nuwa/content/getPositionsAdContent"
    }
}

/*
 * Rebuilds every outgoing request's headers as one flat map and signs the result.
 * addCommonHeaderInfo seeds the map from IHttpHeader and device and app utilities. intercept then
 * layers the request's own headers and globalHeader over it. It computes the signature, drops the
 * secret and proceeds with the rewritten request. Because later writes win, a request can replace
 * any default by sending the same header name.
 */
package com.jaltetro.lib.net

import android.net.Uri
import android.os.Build
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.google.gson.JsonObject
import com.jaltetro.lib.base.core.JoJoDevicesUtils
import com.jaltetro.lib.net.constant.JoJoHeaderConstants
import com.jaltetro.lib.net.encrypt.JoJoHttpEncrypt
import com.jaltetro.lib.net.utils.DeviceInfoUtils
import java.io.IOException
import java.util.Locale
import okhttp3.Headers.Companion.toHeaders
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 公共头部拦截器
 *
 * 先写入公共头部，再用请求自带的头部和全局头部覆盖（键统一转为小写），最后签名
 */
class JoJoCommonHeaderInterceptor(private val httpHeader: IHttpHeader) : Interceptor {

	override fun intercept(chain: Interceptor.Chain): Response {
		val request = chain.request()
		val headersMap = mutableMapOf<String, String>()
		addCommonHeaderInfo(headersMap)
		// Names are lowercased so they collide with the lowercase constants. For example,
		// TM-UserAgent-ProductKey: abc replaces appId and the signature uses abc. A header
		// repeated with several values collapses to its last value.
		for (i in 0 until request.headers.size) {
			headersMap[request.headers.name(i).lowercase(Locale.CHINA)] = request.headers.value(i)
		}
		// Anything thrown from here on (globalHeader, signing, toHeaders rejecting an invalid name
		// or value, or proceed itself) is wrapped in an IOException, so OkHttp reports it as a
		// failed call.
		return try {
            httpHeader.globalHeader.forEach {e->
                headersMap[e.key.lowercase(Locale.CHINA)] = e.value
            }
            //由最终的productKey和productSecretKey生成的请求校验标识，productSecretKey本身不发送
            headersMap[JoJoHeaderConstants.HEAD_SIGN] = JoJoHttpEncrypt.simpleEncrypt(
                headersMap[JoJoHeaderConstants.HEAD_PRODUCT_KEY] ?:"",
                headersMap.remove(JoJoHeaderConstants.HEAD_PRODUCT_SECRET_KEY) ?:""
            )
			// headers() replaces the whole header set, so only what is in the map is sent.
			chain.proceed(
                chain.request().newBuilder().headers(headersMap.toHeaders()).build())
		} catch (e: Exception) {
			throw IOException(e)
		}
	}

	private fun addCommonHeaderInfo(headersMap: MutableMap<String, String>) {
		//产品渠道
        headersMap[JoJoHeaderConstants.HEAD_APP_CHANNEL] = httpHeader.appChannel ?: "ralneza"
        //用户登录token
        if (headersMap[JoJoHeaderConstants.HEAD_APP_USER_AUTH_TOKEN].isNullOrEmpty()) {
            headersMap[JoJoHeaderConstants.HEAD_APP_USER_AUTH_TOKEN] = httpHeader.userToken?:""
        }
        //第三方id
        if (headersMap[JoJoHeaderConstants.HEAD_THIRD_PARTY_ID].isNullOrEmpty()) {
            headersMap[JoJoHeaderConstants.HEAD_THIRD_PARTY_ID] = httpHeader.thirdPartyId?:""
        }
        //应用版本号
        headersMap[JoJoHeaderConstants.HEAD_APP_IDENTITY_VERSION] = AppUtils.getAppVersionCode().toString()
        //App的包名
        val packageName = AppUtils.getAppPackageName()
        headersMap[JoJoHeaderConstants.HEAD_PACKAGE_NAME] = packageName
        //操作系统
        headersMap[JoJoHeaderConstants.HEAD_DEVICE_OS] = "Android"
        //机型，品牌
        headersMap[JoJoHeaderConstants.HEAD_DEVICE_MODEL] = Uri.encode(Build.MODEL)
        //操作系统版本，sdk版本
        headersMap[JoJoHeaderConstants.HEAD_DEVICE_OS_VERSION] = Uri.encode(DeviceUtils.getSDKVersionName())
        //设备唯一标识
        headersMap[JoJoHeaderConstants.HEAD_DEVICE_UNIQUE_IDENTIFIER] = JoJoDevicesUtils.getUniqueDeviceId()
        // 客户端版本
        headersMap[JoJoHeaderConstants.HEAD_PRODUCT_VERSION] = AppUtils.getAppVersionName()
        //当前user-agent字符串
        headersMap[JoJoHeaderConstants.HEAD_USER_AGENT] = DeviceInfoUtils.getDefaultUA()
        // When appId is null the key becomes empty, and the signature is then computed over an
        // empty key unless the request or globalHeader supplies one.
        if (headersMap[JoJoHeaderConstants.HEAD_PRODUCT_KEY].isNullOrEmpty()) {
            headersMap[JoJoHeaderConstants.HEAD_PRODUCT_KEY] = httpHeader.appId?:""
        }
        if (headersMap[JoJoHeaderConstants.HEAD_PRODUCT_SECRET_KEY].isNullOrEmpty()) {
            headersMap[JoJoHeaderConstants.HEAD_PRODUCT_SECRET_KEY] = httpHeader.appSecretKey?:""
        }
    }

    /**
     * Serializes the unique device id as a one-field JSON object, such as {"DEVICE_ID":"<id>"}.
     */
    private fun getDeviceInfo(): String {
        val jsonObject = JsonObject().apply {
            addProperty("DEVICE_ID", JoJoDevicesUtils.getUniqueDeviceId())
        }
        return jsonObject.toString()
    }
}

/*
 * Builds the Retrofit instance used by the uploader. It converts bodies with scalars and then
 * Gson, uses RxJava2 call adapters, and uses an OkHttpClient that is either built fresh or derived
 * from one the caller passes. checkHttpCodeSuccess turns a non-2xx Response<Void> into an
 * HttpException.
 */
package cn.ralneza.jaltetro.android.base.uploader.network.repository

import cn.ralneza.jaltetro.android.base.network.log.DefaultFormatPrinter
import cn.ralneza.jaltetro.android.base.network.log.LogLevel
import cn.ralneza.jaltetro.android.base.network.log.RequestInterceptor
import cn.ralneza.jaltetro.android.base.network.ssl.AllTrustSSLSocketFactoryInitializer
import cn.ralneza.jaltetro.android.base.network.ssl.applySSLSocketFactoryInitializer
import cn.ralneza.jaltetro.android.base.uploader.network.UploaderHeaderInterceptor

import com.blankj.utilcode.util.AppUtils

import java.util.concurrent.TimeUnit

import kotlin.jvm.JvmStatic

import okhttp3.OkHttpClient

import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * 网络层初始化.
 */
object RetrofitManager {

  /**
   * Retrofit 初始化，使用 Gson 解析，Rx 回调.
   */
  @JvmStatic
  fun provideRetrofit(
    timeoutMilliseconds: Long? = null,
    baseUrl: String? = null,
    okHttpClient: OkHttpClient? = null
  ): Retrofit {
    // Scalars is registered before Gson so that String and primitive bodies are handled by it,
    // because Retrofit uses the first factory that accepts a type. Without a baseUrl, the
    // placeholder default is used.
    val retrofitBuilder = Retrofit.Builder()
      .baseUrl(baseUrl ?: "https://api.example/")
      .addConverterFactory(ScalarsConverterFactory.create())
      .addConverterFactory(GsonConverterFactory.create())
      .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
      .client(provideDefaultOkHttp(timeoutMilliseconds, okHttpClient))
    return retrofitBuilder.build()
  }

  /**
   * 默认 OkHttpClient.
   * 1. 未传入 OkHttpClient 时新建，调试版本附加日志输出和全信任证书.
   * 2. 传入 OkHttpClient 时在其基础上设置超时.
   *
   * @return OkHttpClient
   */
  private fun provideDefaultOkHttp(
    timeoutMilliseconds: Long? = null,
    okHttpClient: OkHttpClient? = null
  ): OkHttpClient {
    // Only a freshly built client gets the debug-only setup and UploaderHeaderInterceptor; a
    // client passed in by the caller keeps just its own interceptors.
    if (null == okHttpClient) {
      val okHttpBuilder = OkHttpClient.Builder()
        .readTimeout(8 * 1000L, TimeUnit.MILLISECONDS)
        .writeTimeout(8 * 1000L, TimeUnit.MILLISECONDS)

      // callTimeout is set only when a timeout is given; otherwise only the 8 s read and write
      // timeouts apply.
      timeoutMilliseconds?.let { okHttpBuilder.callTimeout(it, TimeUnit.MILLISECONDS) }

      // Debug builds apply the SSL socket factory initializer and add a network interceptor that
      // logs requests at LogLevel.ALL.
      if (AppUtils.isAppDebug()) {
        okHttpBuilder.applySSLSocketFactoryInitializer(AllTrustSSLSocketFactoryInitializer())
        okHttpBuilder.addNetworkInterceptor(
          RequestInterceptor().apply {
            printLogLevel = LogLevel.ALL
            mPrinter = DefaultFormatPrinter()
          },
        )
      }

      return okHttpBuilder.addInterceptor(UploaderHeaderInterceptor()).build()
    }

    // newBuilder leaves the passed client unchanged and returns a builder copying its
    // configuration, and the timeouts are then applied to that builder.
    val okHttpBuilder = okHttpClient.newBuilder()

    // 公共配置.
    timeoutMilliseconds?.let { okHttpBuilder.callTimeout(it, TimeUnit.MILLISECONDS) }

    return okHttpBuilder
      .readTimeout(8 * 1000L, TimeUnit.MILLISECONDS)
      .writeTimeout(8 * 1000L, TimeUnit.MILLISECONDS)
      .build()
  }

  /**
   * 响应码非 [200, 300) 抛出异常.
   *
   * @param response Response
   * @throws HttpException
   */
  fun checkHttpCodeSuccess(response: Response<Void>): Response<Void> {

    // 请求成功，但是HttpCode需在200-299 范围内, 否则抛异常.
    if (!response.isSuccessful) throw HttpException(response)

    return response
  }
}

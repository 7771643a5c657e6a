/*
 * Adds a client_name header of DirectUploader to every request. The existing headers are copied
 * into a map first, so a name that appears more than once keeps only its last value, and any
 * existing client_name is replaced.
 */
package cn.ralneza.jaltetro.android.base.uploader.network

import android.util.ArrayMap

import java.io.IOException

import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Response

class UploaderHeaderInterceptor : Interceptor {
  @Throws(IOException::class)
  override fun intercept(chain: Interceptor.Chain): Response {
    val headers = chain.request().headers
    val map: MutableMap<String, String> = ArrayMap()
    if (headers.size > 0) {
      var i = 0
      val size = headers.size
      if (size > 0) {
        do {
          map[headers.name(i)] = headers.value(i)
        } while (i++ + 1 < size)
      }
    }
    map["client_name"] = "DirectUploader"
    return chain.proceed(chain.request().newBuilder().headers(Headers.of(map)).build())
  }
}

/*
 * Requests a DNS-detection endpoint once and emits the response body as a string. The request runs
 * on the IO scheduler, and every failure is turned into a fixed message rather than an error, so
 * subscribers always get exactly one string.
 */
package cn.ralneza.android.core.base.logger.okhttp

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit

object AliNetworkUtils {
    const val ali = "https://YOUR_DETECT_ID.dns-detect.alicdn.com/api/detect/DescribeDNSLookup"

    @JvmStatic
    fun getDnsInfo(): Observable<String> {
        return Observable.just(ali)
            .map {
                val request: Request = Request.Builder().url(ali).build()
                // Each call builds a fresh client with a 2000 ms limit for the whole call; a
                // timeout throws, and onErrorReturn below turns that into its fixed message.
                val client = OkHttpClient.Builder()
                    .callTimeout(2000, TimeUnit.MILLISECONDS)
                    .build()
                val call: Call = client.newCall(request)
                // A status other than 2xx or a null body yields a fixed placeholder instead of null.
                return@map call.execute().use { if (it.isSuccessful) it.body?.string() else null }?:"获取失败"
            }
            .onErrorReturn { "请求解析失败" }
            .subscribeOn(
                Schedulers.io()
            )
    }
}

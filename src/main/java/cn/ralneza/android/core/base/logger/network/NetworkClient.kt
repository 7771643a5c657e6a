/*
 * Lazily built, process-wide HTTP client that exposes a Retrofit OSSApi and builds multipart
 * upload bodies from an UploadSignInfo. getInstance uses double-checked locking on a volatile
 * field, so the OkHttp client and Retrofit are built once, in init, on first use. Callers get the
 * instance and use ossApi for requests. To upload, they pass a signed result and a file to
 * createUploadRequestBody.
 */
package cn.ralneza.android.core.base.logger.network

import cn.ralneza.android.core.base.logger.entity.UploadSignInfo
import cn.ralneza.android.core.base.logger.network.api.OSSApi

import java.io.File
import java.util.concurrent.TimeUnit

import kotlin.jvm.JvmStatic

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class NetworkClient {

    companion object {
        @Volatile
        private var instance: NetworkClient? = null

        @JvmStatic
        fun getInstance(): NetworkClient {
            if (instance == null) {
                synchronized(NetworkClient::class) {
                    // The second check under the lock stops two threads that both saw null from
                    // each building a client.
                    if (instance == null) {
                        instance = NetworkClient()
                    }
                }
            }
            return instance!!
        }

    }


    val ossApi: OSSApi
    private val okHttpClient: OkHttpClient
    private val retrofit: Retrofit

    init {
        val okHttpClientBuild: OkHttpClient.Builder = OkHttpClient.Builder()
            .readTimeout(30, TimeUnit.SECONDS)
            .connectTimeout(10, TimeUnit.SECONDS)
        val loggingInterceptor = HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC)
        okHttpClientBuild.addInterceptor(loggingInterceptor)
        okHttpClient = okHttpClientBuild.build()
        // Scalars is registered before Gson, so Retrofit tries it first; String and primitive
        // bodies take the scalar path, and everything else goes to Gson.
        retrofit = Retrofit.Builder()
            .baseUrl("https://api.example")
            .client(okHttpClient)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
        ossApi = retrofit.create(OSSApi::class.java)
    }


    /**
     * Any null field in signInfo.result becomes an empty form value. The file part takes the same
     * key as its filename and is sent as text/plain.
     */
    fun createUploadRequestBody(signInfo: UploadSignInfo, file: File): RequestBody {
        return MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("OSSAccessKeyId", signInfo.result?.accessKeyId ?: "")
            .addFormDataPart("policy", signInfo.result?.policy ?: "")
            .addFormDataPart("Signature", signInfo.result?.sign ?: "")
            .addFormDataPart("key", signInfo.result?.key ?: "")
            .addFormDataPart("file", signInfo.result?.key ?: "",
                file.asRequestBody("text/plain".toMediaTypeOrNull()))
            .build();
    }


}

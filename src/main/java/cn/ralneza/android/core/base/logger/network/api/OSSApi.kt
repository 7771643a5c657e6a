/*
 * Retrofit interface for the logger's HTTP calls. Two methods fetch an upload signature from fixed
 * endpoints. The other two send data to whatever URL that signature supplies: one sends a single
 * JSON log record by PUT with signed Date and Authorization headers, the other posts a raw request
 * body. Every call returns an RxJava Observable, so nothing is sent until it is subscribed.
 */
package cn.ralneza.android.core.base.logger.network.api

import cn.ralneza.android.core.base.logger.entity.BaseResponse
import cn.ralneza.android.core.base.logger.entity.LogBean
import cn.ralneza.android.core.base.logger.entity.UploadSignInfo
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Url

interface OSSApi {
    @Headers("Content-Type: application/json")
    @PUT
    fun uploadLog(
        @Url url: String?,
        @Header("Date") date: String?,
        @Header("Authorization") authorization: String?,
        @Body body: LogBean
    ): Observable<Response<Void>>

    @POST
    fun upload(@Url url: String?, @Body requestBody: RequestBody): Observable<Response<Void>>

    @POST("https://api.example/api/common/portal/aliyunLogUploadSign")
    fun aliyunLogUploadSign(): Observable<BaseResponse<UploadSignInfo>>

    @POST("https://api.example/api/common/portal/aliyunLogFileUploadSign")
    fun aliyunLogFileUploadSign(): Observable<BaseResponse<UploadSignInfo>>
}

/*
 * Declares Retrofit calls that send a file to a full URL given by the caller, either as a raw PUT
 * body or as a multipart POST form, with extra headers.
 */
package cn.ralneza.jaltetro.android.base.uploader.network.repository.api

import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Url

interface UploadService {

    /**
     * Only the HTTP response matters here, because the response body is read as Void.
     */
    @PUT
    fun uploadFile(
        @Url url: String,
        @Body body: RequestBody,
        @HeaderMap headers: Map<String, String>?
    ): Observable<Response<Void?>>

    @Multipart
    @POST
    fun uploadFileWithForm(
        @Url url: String,
        @Part parts: List<MultipartBody.Part>,
        @HeaderMap headers: Map<String, String>?
    ): Observable<Response<Void?>>
}

/*
 * Sends one file, plus optional text fields, as a multipart request through UploadService and
 * returns the HTTP response as an Observable. upload builds the parts inside the stream,
 * getUploadFileBody checks the file and assembles the parts, and realUpload sends them on a
 * Retrofit built on first use, mapping the response through RetrofitManager.checkHttpCodeSuccess.
 */
package cn.ralneza.jaltetro.android.base.uploader.engine

import cn.ralneza.jaltetro.android.base.uploader.ProgressCallBack
import cn.ralneza.jaltetro.android.base.uploader.Uploader
import cn.ralneza.jaltetro.android.base.uploader.network.ProgressRequestBody
import cn.ralneza.jaltetro.android.base.uploader.network.repository.RetrofitManager
import cn.ralneza.jaltetro.android.base.uploader.network.repository.api.UploadService
import io.reactivex.Observable
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.Response
import retrofit2.Retrofit
import java.io.File
import java.net.URLEncoder

class DirectFormUploader private constructor(
    timeoutMilliseconds: Long? = null,
    okHttpClient: OkHttpClient? = null
) : Uploader {

    companion object {
        private const val FILE_NOT_EXIT_EXCEPTION = "file not exit"
        private const val FILE_CAN_NOT_READ_EXCEPTION = "file can not read"

        /**
         * Each call builds a separate uploader, so the lazily created Retrofit below is never
         * shared between instances.
         */
        @JvmStatic
        fun instance(timeoutMilliseconds: Long?, okHttpClient: OkHttpClient?) =
            DirectFormUploader(timeoutMilliseconds, okHttpClient)
    }

    /**
     * Built when the first upload reaches realUpload, from the constructor's timeout and client,
     * and reused by later uploads on this instance.
     */
    private val retrofit: Retrofit by lazy {
        RetrofitManager.provideRetrofit(timeoutMilliseconds, okHttpClient = okHttpClient)
    }

    /**
     * Starting from a dummy item keeps the file checks inside map, so an unreadable or missing
     * file reaches the subscriber as onError instead of being thrown here, and the parts are
     * rebuilt on every subscription.
     */
    fun upload(
        file: File,
        uploadUrl: String,
        progressCallBack: ProgressCallBack,
        formField: HashMap<String, String>?,
        fileFieldName: String,
        headerField: HashMap<String, String>?
    ): Observable<Response<Void>> = Observable.just(Any())
            .map { getUploadFileBody(file, fileFieldName, formField, progressCallBack) }
            .flatMap { realUpload(uploadUrl, it, headerField) }

    private fun realUpload(
        uploadUrl: String,
        requestBody: List<MultipartBody.Part>,
        headerField: HashMap<String, String>?
    ): Observable<Response<Void>> = retrofit.create(UploadService::class.java)
            .uploadFileWithForm(uploadUrl, requestBody, headerField)
            .map { RetrofitManager.checkHttpCodeSuccess(it) }

    private fun getUploadFileBody(
        file: File,
        fileFieldName: String,
        formField: HashMap<String, String>?,
        progressCallBack: ProgressCallBack
    ): List<MultipartBody.Part> {
        if (!file.canRead()) {
            throw RuntimeException(FILE_CAN_NOT_READ_EXCEPTION)
        }
        if (!file.exists()) {
            throw RuntimeException(FILE_NOT_EXIT_EXCEPTION)
        }
        val requestFile = file.asRequestBody("multipart/form-data".toMediaTypeOrNull())
        val fileBody = ProgressRequestBody(requestFile, progressCallBack)
        // The file name is form-URL-encoded before it goes into the part header, so "my photo.jpg"
        // is sent as "my+photo.jpg".
        val filePart = MultipartBody.Part.createFormData(
            fileFieldName, URLEncoder.encode(file.name, "UTF-8"),
            fileBody
        )

        // A null map gives no form parts and an empty map gives an empty list; either way the
        // returned list holds only the file part.
        val formParts = formField?.map {
            it.let { entry ->
                MultipartBody.Part.createFormData(entry.key, entry.value)
            }
        }

        // Form fields come first, the file part last
        return formParts?.let {
            mutableListOf<MultipartBody.Part>().apply {
                addAll(it)
                add(filePart)
            }
        } ?: mutableListOf(filePart)
    }
}

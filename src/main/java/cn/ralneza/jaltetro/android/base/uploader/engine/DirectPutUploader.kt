/*
 * Uploads one file as the raw request body through UploadService.uploadFile and returns the
 * response as an Observable. upload builds the body inside the stream, getUploadFileBody checks
 * the file and picks its media type, and realUpload sends the body with the given headers on a
 * Retrofit built on first use, mapping the response through RetrofitManager.checkHttpCodeSuccess.
 */
package cn.ralneza.jaltetro.android.base.uploader.engine

import cn.ralneza.android.core.base.util.ktx.getMimeType
import cn.ralneza.jaltetro.android.base.uploader.ProgressCallBack
import cn.ralneza.jaltetro.android.base.uploader.Uploader
import cn.ralneza.jaltetro.android.base.uploader.network.ProgressRequestBody
import cn.ralneza.jaltetro.android.base.uploader.network.repository.RetrofitManager
import cn.ralneza.jaltetro.android.base.uploader.network.repository.api.UploadService
import io.reactivex.Observable
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.Response
import retrofit2.Retrofit
import java.io.File

class DirectPutUploader private constructor(
    timeoutMilliseconds: Long? = null,
    okHttpClient: OkHttpClient? = null
) : Uploader {

    companion object {
        private const val FILE_NOT_EXIT_EXCEPTION = "file not exit"
        private const val FILE_CAN_NOT_READ_EXCEPTION = "file can not read"
        private const val MINE_TYPE_IS_ERROR_EXCEPTION = "mineType is error"

        /**
         * Every call returns a new uploader with its own lazily built Retrofit.
         */
        @JvmStatic
        fun instance(timeoutMilliseconds: Long?, okHttpClient: OkHttpClient?) =
            DirectPutUploader(timeoutMilliseconds, okHttpClient)
    }

    /**
     * Created on first use from the constructor's timeout and client, then reused for later
     * uploads on this instance.
     */
    private val retrofit: Retrofit by lazy {
        RetrofitManager.provideRetrofit(timeoutMilliseconds, okHttpClient = okHttpClient)
    }

    /**
     * Work begins only on subscription; exceptions from getUploadFileBody, including one for a
     * missing media type, reach the subscriber as onError.
     */
    fun upload(
        file: File,
        uploadUrl: String,
        progressCallBack: ProgressCallBack,
        mimeContentType: String?,
        headerField: HashMap<String, String>?
    ): Observable<Response<Void>> = Observable.just(Any())
            .map { getUploadFileBody(file, progressCallBack, mimeContentType) }
            .flatMap { realUpload(uploadUrl, it, headerField) }

    private fun realUpload(
        uploadUrl: String,
        requestBody: RequestBody,
        headerField: HashMap<String, String>?
    ): Observable<Response<Void>> = retrofit.create(UploadService::class.java)
            .uploadFile(uploadUrl, requestBody, headerField)
            .map { RetrofitManager.checkHttpCodeSuccess(it) }

    private fun getUploadFileBody(
        file: File,
        progressCallBack: ProgressCallBack,
        mimeContentType: String?
    ): RequestBody {
        if (!file.canRead()) {
            throw RuntimeException(FILE_CAN_NOT_READ_EXCEPTION)
        }
        if (!file.exists()) {
            throw RuntimeException(FILE_NOT_EXIT_EXCEPTION)
        }

        // Fall back to the type derived from the file when none is given
        val mineType = mimeContentType ?: file.getMimeType() ?: throw RuntimeException(MINE_TYPE_IS_ERROR_EXCEPTION)

        // If the chosen string cannot be parsed, toMediaTypeOrNull returns null and the body
        // carries no content type; the body is then wrapped in ProgressRequestBody with the
        // caller's callback.
        return file.asRequestBody(mineType.toMediaTypeOrNull()).run {
            ProgressRequestBody(this, progressCallBack)
        }
    }
}

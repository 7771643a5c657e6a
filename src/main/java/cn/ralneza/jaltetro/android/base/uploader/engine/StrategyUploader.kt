/*
 * Uploads a file as a chain of RxJava stages. First it checks the UploadInfo fields. Then it asks
 * the repository for an upload strategy and turns the first returned policy into an
 * UploadInfoWithStrategy. Finally it uploads by form post or PUT and verifies the result. The two
 * uploaders and the repository are created lazily on first use and then reused by later calls on
 * the same instance. Verification compares the local crc64 with a response header the policy
 * names, then optionally asks the server to confirm the checksum for the object storage URL; any
 * failed step reaches the subscriber as an UploadException.
 */
package cn.ralneza.jaltetro.android.base.uploader.engine

import android.net.Uri
import cn.ralneza.android.core.base.logger.log.local.LocalLogger
import cn.ralneza.android.core.base.logger.log.network.NetWorkLogger
import cn.ralneza.jaltetro.android.base.uploader.ProgressCallBack
import cn.ralneza.jaltetro.android.base.uploader.Uploader
import cn.ralneza.jaltetro.android.base.uploader.bean.FormUploadBean
import cn.ralneza.jaltetro.android.base.uploader.bean.PutUploadBean
import cn.ralneza.jaltetro.android.base.uploader.bean.HttpUploadResult
import cn.ralneza.jaltetro.android.base.uploader.bean.UploadCheckInfo
import cn.ralneza.jaltetro.android.base.uploader.bean.UploadEnvironment
import cn.ralneza.jaltetro.android.base.uploader.bean.UploadInfo
import cn.ralneza.jaltetro.android.base.uploader.bean.UploadInfoWithStrategy
import cn.ralneza.jaltetro.android.base.uploader.bean.UploadPolicyItem
import cn.ralneza.jaltetro.android.base.uploader.bean.UploadResult
import cn.ralneza.jaltetro.android.base.uploader.bean.UploadStrategyInfo
import cn.ralneza.jaltetro.android.base.uploader.bean.UploadStrategyRequestInfo
import cn.ralneza.jaltetro.android.base.uploader.exception.UploadException
import cn.ralneza.jaltetro.android.base.uploader.network.repository.UploadStrategyRepository
import com.blankj.utilcode.util.GsonUtils
import io.reactivex.Observable
import okhttp3.OkHttpClient

/**
 * 根据服务端下发的上传策略选择上传方式（form 表单或 put），并对上传结果进行校验。
 */
class StrategyUploader private constructor(
    timeoutMilliseconds: Long? = null,
    @UploadEnvironment environment: String,
    okHttpClient: OkHttpClient? = null
) : Uploader {

    companion object {
        // 云空间里用于比较上传一致性的参数名称
        const val VALIDATION_PARAMETER_NAME = "checksumV2"

        /**
         * Forwards its arguments to the private constructor, whose parameters come in a different
         * order (timeout first), so it passes them positionally in that order.
         */
        fun instance(
            @UploadEnvironment environment: String,
            timeoutMilliseconds: Long? = null,
            okHttpClient: OkHttpClient? = null
        ): StrategyUploader {
            return StrategyUploader(timeoutMilliseconds, environment, okHttpClient)
        }
    }

    /**
     * The lazy initializer captures the constructor's timeout and client, so the form uploader is
     * built only when a strategy first yields a form policy.
     */
    private val directFormUploader: DirectFormUploader by lazy {
        DirectFormUploader.instance(timeoutMilliseconds, okHttpClient)
    }

    /**
     * Built on first use, like the form uploader; only reached when the policy has a presigned PUT
     * URL.
     */
    private val directPutUploader: DirectPutUploader by lazy {
        DirectPutUploader.instance(timeoutMilliseconds, okHttpClient)
    }

    /**
     * Bound to the constructor's environment; serves both the strategy request and the remote
     * consistency check.
     */
    private val uploadStrategyRepository by lazy {
        UploadStrategyRepository.instance(environment, okHttpClient)
    }

    /**
     * 上传文件入口
     * step 1 检查上传信息（文件、ext、mimeContentType、spaceKey），并获取上传策略
     * step 2 按策略上传文件，并生成属于本次上传的一些数据，比如本次上传的结果链接
     * step 3 通过校验CRC，进一步确保上传安全可靠，通过本地结果数据的crc和服务器的crc，进行比较，也可以通过调用校验接口进行比较
     */
    override fun upload(
        uploadInfo: UploadInfo,
        progressCallBack: ProgressCallBack
    ): Observable<UploadResult> {
        // Starting from just() puts the checks inside map, so an UploadException from
        // checkUploadInfo becomes an onError on the returned Observable instead of escaping
        // upload() directly.
        return Observable.just(uploadInfo)
            .map { uploadInfo1 ->
                // 检查参数
                checkUploadInfo(uploadInfo1)
                // This is the outer parameter, the same object just() emitted, so the checked
                // value passes on unchanged.
                uploadInfo
            }
            // 获取上传策略
            .flatMap {
                // Emits one UploadInfoWithStrategy, or an error if the strategy response lacks a
                // URL or a usable policy.
                generateStrategy(it)
            }.flatMap {
                // 上传并校验
                strategyUploadWithCheck(it, progressCallBack)
            }
    }

    private fun strategyUploadWithCheck(
        uploadInfoWithStrategy: UploadInfoWithStrategy,
        progressCallBack: ProgressCallBack?
    ): Observable<UploadResult> {
        // Validation runs only on an emitted upload result; an upload error skips validation and
        // propagates as is.
        return strategyUpload(uploadInfoWithStrategy, progressCallBack)
            .flatMap { uploadResult ->
                // 校验
                validation(uploadInfoWithStrategy, uploadResult)
            }
    }

    /**
     * A null key means the policy named no crc64 header; otherwise the value is whatever the
     * response holds under that key, which may also be null.
     */
    private fun getRemoteCrc64(
        uploadInfoWithStrategy: UploadInfoWithStrategy,
        httpUploadResult: HttpUploadResult
    ): String? {
        return if (uploadInfoWithStrategy.crc64HeaderKey == null) {
            null
        } else {
            httpUploadResult.getValueHeaderWithKey(uploadInfoWithStrategy.crc64HeaderKey)
        }
    }

    // 移除结果链接中的校验参数 checksumV2，其余参数保留
    private fun removeCheckSum(
        uploadResult: UploadResult
    ): UploadResult {
        val uri = Uri.parse(uploadResult.ralnezaPath)
        val uriBuilder = Uri.Builder().scheme(uri.scheme).path(uri.path).authority(uri.authority)
        uri.queryParameterNames.forEach {
            if (it != VALIDATION_PARAMETER_NAME) {
                uriBuilder.appendQueryParameter(it, uri.getQueryParameter(it))
            }
        }
        // The file is kept; only the path changes.
        return UploadResult(uriBuilder.build().toString(), uploadResult.file)
    }

    private fun validation(
        uploadInfoWithStrategy: UploadInfoWithStrategy,
        httpUploadResult: HttpUploadResult
    ): Observable<UploadResult> {
        // Local validation runs first and may return a result with checksumV2 removed; remote
        // validation then receives that output, not the original.
        return Observable.just(httpUploadResult).flatMap {
            localValidation(uploadInfoWithStrategy, httpUploadResult)
        }.flatMap {
            remoteValidation(uploadInfoWithStrategy, it)
        }
    }

    // 比较本地 crc64 与上传响应头中返回的 crc64
    private fun localValidation(
        uploadInfoWithStrategy: UploadInfoWithStrategy,
        httpUploadResult: HttpUploadResult
    ): Observable<UploadResult> {
        // Cases: both crc values present and equal passes; unequal throws; no local crc passes
        // unchanged; no remote crc with needCheck false strips checksumV2; no remote crc with
        // needCheck true passes unchanged and leaves the decision to remoteValidation. Example:
        // local "123" with header "123" passes, with header "456" throws.
        return Observable.just(uploadInfoWithStrategy).map {
            val localCrc64 = uploadInfoWithStrategy.uploadInfo.crc64
            val putCrc64 = getRemoteCrc64(uploadInfoWithStrategy, httpUploadResult)
            if (localCrc64 != null && putCrc64 != null) {
                // 比较 crc
                if (localCrc64 == putCrc64) {
                    httpUploadResult.uploadResult
                } else {
                    throw UploadException("upload validation is fail,localCrc64:$localCrc64,remoteCrc64:$putCrc64")
                }
            } else if (localCrc64 == null) {
                // 没有本地crc64，不进行校验，直接返回
                httpUploadResult.uploadResult
            } else if (putCrc64 == null && !uploadInfoWithStrategy.needCheck) {
                // 获取不到远程crc64，且不需要远程校验，移除checksumV2后返回
                removeCheckSum(httpUploadResult.uploadResult)
            } else {
                // 需要远程校验，由远程校验决定结果
                httpUploadResult.uploadResult
            }
        }
    }

    // 通过调用接口进行校验， 比较是对象存储地址
    private fun remoteValidation(
        uploadInfoWithStrategy: UploadInfoWithStrategy,
        uploadResult: UploadResult
    ): Observable<UploadResult> {
        val needCheck = uploadInfoWithStrategy.needCheck
        val objectStorageUrl = uploadInfoWithStrategy.objectStorageUrl
        // Without a required consistency check the local result is final.
        if (!needCheck) {
            return Observable.just(uploadResult)
        }
        return Observable.just(uploadInfoWithStrategy)
            .map {
                // The check request carries only this upload's object storage URL.
                UploadCheckInfo(listOf(objectStorageUrl))
            }.flatMap {
                uploadStrategyRepository.checkUpload(it)
            }.map {
                // A null response list fails. Otherwise only entries whose URL equals the
                // requested one count, and having none also fails.
                val result = it.checkRespList
                    ?: throw UploadException("upload validation is fail result is null or empty")
                val filter = result.filter { uploadCheckResult ->
                    uploadCheckResult.objectStorageUrl == objectStorageUrl
                }
                if (filter.isNullOrEmpty()) {
                    throw UploadException("upload validation is fail filter is null or empty")
                }
                // Only the first matching entry decides; a null checksumMatch counts as a
                // mismatch.
                filter.first().checksumMatch == true
            }.map {
                if (it) {
                    // 返回结果
                    uploadResult
                } else {
                    throw UploadException("upload validation is fail")
                }
            }
    }

    // 按照策略，进行上传
    private fun strategyUpload(
        uploadInfoWithStrategy: UploadInfoWithStrategy,
        progressCallBack: ProgressCallBack?
    ): Observable<HttpUploadResult> {
        // Both Observables are assembled up front, but no upload starts until subscription. With
        // both present, form runs first and onErrorResumeNext subscribes to PUT only if form
        // fails, so the shared progress callback can see a second upload. With one present, that
        // one is used; with neither, the stream fails.
        val formUploadObservable = getFormUploadObservable(uploadInfoWithStrategy, progressCallBack)
        val putUploadObservable = getPutUploadObservable(uploadInfoWithStrategy, progressCallBack)
        if (formUploadObservable != null && putUploadObservable != null) {
            return formUploadObservable.onErrorResumeNext(
                putUploadObservable
            )
        }
        if (formUploadObservable != null && putUploadObservable == null) {
            return formUploadObservable
        }
        return if (formUploadObservable == null && putUploadObservable != null) {
            putUploadObservable
        } else {
            Observable.error(UploadException("strategy is empty"))
        }
    }

    private fun getFormUploadObservable(
        uploadInfoWithStrategy: UploadInfoWithStrategy,
        progressCallBack: ProgressCallBack?
    ): Observable<HttpUploadResult>? {

        // Form upload is offered only when the strategy built a FormUploadBean.
        return if (uploadInfoWithStrategy.formUploadBean == null) {
            null
        } else {
            val file = uploadInfoWithStrategy.uploadInfo.file
            val uploadUrl = uploadInfoWithStrategy.formUploadBean.url
            val fileFieldName = uploadInfoWithStrategy.formUploadBean.fileFieldName
            val textField = uploadInfoWithStrategy.formUploadBean.textField
            val headerField = uploadInfoWithStrategy.formUploadBean.headerField
            directFormUploader.upload(
                file,
                uploadUrl,
                progressCallBack,
                textField,
                fileFieldName,
                headerField
            ).map {
                // The result path is the strategy's object storage URL, not anything read from the
                // response; the response headers are kept for the crc64 comparison.
                val uploadResult = UploadResult(
                    ralnezaPath = uploadInfoWithStrategy.objectStorageUrl,
                    file = uploadInfoWithStrategy.uploadInfo.file
                )
                HttpUploadResult(uploadResult, it.headers())
            }.doOnError { err ->
                val msg = "form表单上传失败," + err.message
                NetWorkLogger.e(msg)
                LocalLogger.d(msg)
            }.doOnNext {
                val msg = "form表单上传成功"
                LocalLogger.d(msg)
            }
        }
    }

    private fun getPutUploadObservable(
        uploadInfoWithStrategy: UploadInfoWithStrategy,
        progressCallBack: ProgressCallBack?
    ): Observable<HttpUploadResult>? {
        // PUT needs both the bean and its presigned URL; otherwise null is returned and
        // strategyUpload treats PUT as unavailable.
        return if (uploadInfoWithStrategy.putUploadBean?.preSignedUrlUpload == null) {
            null
        } else {
            val file = uploadInfoWithStrategy.uploadInfo.file
            val putUploadBean = uploadInfoWithStrategy.putUploadBean
            val uploadUrl = putUploadBean.preSignedUrlUpload
            val headerField = putUploadBean.headerField
            // The caller's content type goes into the PUT request alongside the policy's headers.
            val mimeContentType = uploadInfoWithStrategy.uploadInfo.mimeContentType
            directPutUploader.upload(
                file,
                uploadUrl,
                progressCallBack,
                mimeContentType,
                headerField
            ).map {
                val uploadResult = UploadResult(
                    ralnezaPath = uploadInfoWithStrategy.objectStorageUrl,
                    file = uploadInfoWithStrategy.uploadInfo.file
                )
                HttpUploadResult(uploadResult, it.headers())
            }.doOnError { err ->
                val msg = "put上传失败," + err.message
                NetWorkLogger.e(msg)
                LocalLogger.d(msg)
            }.doOnNext {
                val msg = "put上传成功"
                LocalLogger.d(msg)
            }
        }
    }

    private fun checkUploadInfo(
        uploadInfo: UploadInfo
    ) {
        // Checks run in this order and the first failure throws, so its message is the one
        // reported.
        checkFile(uploadInfo)
        checkExt(uploadInfo)
        checkMimeContentType(uploadInfo)
        checkSpaceKey(uploadInfo)
    }

    /**
     * 生成策略，同时创建 obj 地址
     */
    private fun generateStrategy(
        uploadInfo: UploadInfo
    ): Observable<UploadInfoWithStrategy> {

        return Observable.just(uploadInfo).map {
            // The request is derived from the UploadInfo alone; the repository returns the
            // server's strategy for it.
            UploadStrategyRequestInfo.generateUploadStrategyRequestInfo(it)
        }.flatMap {
            uploadStrategyRepository.genUploadStrategy(it)
        }.map {
            // The first policy's preview URL, when present, is only logged.
            it.uploadPolicyItemList?.firstOrNull()?.previewUrl?.let { it1 -> LocalLogger.d(it1) }
            generateUploadInfoWithStrategy(uploadInfo, it)
        }
    }

    private fun generateUploadInfoWithStrategy(
        uploadInfo: UploadInfo,
        uploadStrategyInfo: UploadStrategyInfo
    ): UploadInfoWithStrategy {
        // A strategy without an object storage URL cannot be uploaded or verified, so it fails
        // here.
        val objectStorageUrl = uploadStrategyInfo.objectStorageUrl
            ?: throw UploadException("objectStorageUrl is null")
        val requireCheckConsistency = uploadStrategyInfo.requireCheckConsistency
        // Only the value 1 turns on remote checking; any other value, including null, disables it.
        val checkConsistency = requireCheckConsistency == 1
        val uploadPolicyItemList = uploadStrategyInfo.uploadPolicyItemList
        if (uploadPolicyItemList.isNullOrEmpty()) {
            throw UploadException("objectStorageUrl is null")
        }
        // Every policy is converted, so an unusable policy anywhere in the list throws even if the
        // first is valid; only the first result is used, and a list of more than one is merely
        // logged.
        val uploadInfoWithStrategyList =
            uploadPolicyItemList.map { uploadPolicy ->
                uploadStrategyInfo2UploadInfoWithStrategy(
                    uploadInfo, uploadPolicy, objectStorageUrl, checkConsistency,
                    uploadPolicy.uploadRespHeader?.crc64ecma
                )
            }
        if (uploadInfoWithStrategyList.size > 1) {
            NetWorkLogger.i("上传策略个数大于1")
        }
        return uploadInfoWithStrategyList.first()
    }

    private fun uploadStrategyInfo2UploadInfoWithStrategy(
        uploadInfo: UploadInfo,
        uploadPolicy: UploadPolicyItem,
        objectStorageUrl: String,
        needCheck: Boolean,
        crc64HeaderKey
        : String?
    ): UploadInfoWithStrategy {
        var formUploadBean: FormUploadBean? = null
        var putUploadBean: PutUploadBean? = null

        val formUploadPolicy = uploadPolicy.formUploadPolicy
        // A form policy counts only with both a file field name and a URL; its text and header
        // maps are cast to HashMap for FormUploadBean.
        if (formUploadPolicy?.fileFieldName != null && formUploadPolicy.url != null) {
            formUploadBean = FormUploadBean(
                fileFieldName = formUploadPolicy.fileFieldName,
                textField = formUploadPolicy.textField as HashMap<String, String>,
                headerField = formUploadPolicy.headerField as HashMap<String, String>,
                url = formUploadPolicy.url
            )
        }

        // A presigned policy counts only with a URL.
        uploadPolicy.preSignedUrlUploadPolicy?.let {
            if (it.url != null) {
                putUploadBean = PutUploadBean(
                    preSignedUrlUpload = it.url,
                    headerField = it.headerField as HashMap<String, String>
                )
            }
        }
        
        // When neither method is usable the error carries the policy as JSON; if serialisation
        // itself throws, its message is used instead.
        if (formUploadBean == null && putUploadBean == null) {
            val errMsg = try {
                GsonUtils.toJson(uploadPolicy)
            } catch (e: Throwable) {
                e.message
            }
            throw UploadException("strategy err is null $errMsg")
        }
        
        return UploadInfoWithStrategy(
            uploadInfo,
            objectStorageUrl, needCheck, formUploadBean, putUploadBean, crc64HeaderKey = crc64HeaderKey
        )
    }

    private fun checkFile(uploadInfo: UploadInfo) {
        val file = uploadInfo.file
        // isFile is checked before canRead and exists, so a missing path is reported as not a
        // file.
        if (!file.isFile) {
            throw UploadException("file is not a file")
        }
        if (!file.canRead()) {
            throw UploadException("file can not read")
        }
        if (!file.exists()) {
            throw UploadException("file is not exists")
        }
    }

    private fun checkMimeContentType(uploadInfo: UploadInfo) {
        // Only an empty string fails; a blank value such as " " passes this and the other two
        // field checks.
        if (uploadInfo.mimeContentType.isEmpty()) {
            throw UploadException("mimeContentType is empty")
        }
    }

    private fun checkSpaceKey(uploadInfo: UploadInfo) {
        if (uploadInfo.spaceKey.isEmpty()) {
            throw UploadException("spaceKey is empty")
        }
    }

    private fun checkExt(uploadInfo: UploadInfo) {
        if (uploadInfo.ext.isEmpty()) {
            throw UploadException("ext is empty")
        }
    }
}

/*
 * Declares Retrofit POST calls that request an upload strategy and a consistency check of an
 * upload, each result wrapped in BaseResponse.
 */
package cn.ralneza.jaltetro.android.base.uploader.network.repository.api

import cn.ralneza.jaltetro.android.base.domainswitcher.annotation.ServiceMarker
import cn.ralneza.jaltetro.android.base.uploader.bean.BaseResponse
import cn.ralneza.jaltetro.android.base.uploader.bean.UploadCheckInfo
import cn.ralneza.jaltetro.android.base.uploader.bean.UploadCheckResult
import cn.ralneza.jaltetro.android.base.uploader.bean.UploadStrategyInfo
import cn.ralneza.jaltetro.android.base.uploader.bean.UploadStrategyRequestInfo
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * genUploadStrategy uses a relative path, which is resolved under the base URL's path.
 * checkUpload's path starts with a slash, so Retrofit resolves it from the host root and drops any
 * path segment of the base URL.
 */
interface UploadStrategyService {
    /*
    * 生成上传策略
    * */
    @ServiceMarker(serviceName = "jojobs")
    @POST("api/ds/cs/objectStorage/v2/genUploadStrategy")
    fun genUploadStrategy(@Body uploadStrategyRequestInfo: UploadStrategyRequestInfo): Observable<BaseResponse<UploadStrategyInfo>>

    /*
    * 检验上传结果
    * */
    @ServiceMarker(serviceName = "jojobs")
    @POST("/api/ds/cs/objectStorage/v2/checkConsistency")
    fun checkUpload(@Body checkUploadInfo: UploadCheckInfo): Observable<BaseResponse<UploadCheckResult>>
}

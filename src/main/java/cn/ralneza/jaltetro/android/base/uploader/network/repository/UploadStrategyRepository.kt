/*
 * Fetches upload strategies and checks whether a signature already exists, calling a service whose
 * host depends on the environment. instance builds a new repository on each call. The base URL and
 * the Retrofit service are created lazily on first use and are then reused by that repository.
 * Each response is unwrapped by BaseResponseRxMapper, so failures reach the Observable as
 * UploadException or TokenErrorException.
 */
package cn.ralneza.jaltetro.android.base.uploader.network.repository

import cn.ralneza.jaltetro.android.base.uploader.bean.UploadCheckInfo
import cn.ralneza.jaltetro.android.base.uploader.bean.UploadCheckResult
import cn.ralneza.jaltetro.android.base.uploader.bean.UploadEnvironment
import cn.ralneza.jaltetro.android.base.uploader.bean.UploadStrategyInfo
import cn.ralneza.jaltetro.android.base.uploader.bean.UploadStrategyRequestInfo
import cn.ralneza.jaltetro.android.base.uploader.network.BaseResponseRxMapper
import cn.ralneza.jaltetro.android.base.uploader.network.repository.api.UploadStrategyService

import io.reactivex.Observable

import okhttp3.OkHttpClient

/**
 * 端到端秒传信息存储策略远程获取.
 */
class UploadStrategyRepository private constructor(
  @UploadEnvironment environment: String,
  okHttpClient: OkHttpClient?
) {

  companion object {

    private const val RELEASE_BASE_URL: String = "https://bs.api.example"

    private const val UAT_BASE_URL: String = "https://bs.uat.api.example"

    private const val FAT_BASE_URL: String = "https://bs.fat.api.example"

    private const val DEV_BASE_URL: String = "https://bs.dev.api.example"

    /**
     * @param environment String
     * @param okHttpClient OkHttpClient?
     * @return UploadStrategyRepository
     */
    fun instance(
      @UploadEnvironment environment: String,
      okHttpClient: OkHttpClient? = null,
    ) = UploadStrategyRepository(environment, okHttpClient)
  }

  /**
   * [uploadStrategyService] 接口服务域名.
   */
  private val baseUrl: String by lazy {
    // Matching is exact and case-sensitive: any value other than UAT, FAT or DEV, such as "uat",
    // selects the release host.
    when (environment) {
      "UAT" -> UAT_BASE_URL
      "FAT" -> FAT_BASE_URL
      "DEV" -> DEV_BASE_URL
      else -> RELEASE_BASE_URL
    }
  }

  /**
   * 端到端秒传信息存储策略远程获取.
   */
  private val uploadStrategyService: UploadStrategyService by lazy {
    // Built on the first call to genUploadStrategy or checkUpload. A passed OkHttpClient only has
    // its timeouts changed and does not receive UploaderHeaderInterceptor.
    RetrofitManager.provideRetrofit(
      baseUrl = baseUrl,
      okHttpClient = okHttpClient,
    )
      .create(UploadStrategyService::class.java)
  }

  /**
   * 生成文本秒传存储策略.
   *
   * @param uploadStrategyRequestInfo UploadStrategyRequestInfo
   * @return Observable<UploadStrategyInfo>
   */
  fun genUploadStrategy(uploadStrategyRequestInfo: UploadStrategyRequestInfo): Observable<UploadStrategyInfo> =
    uploadStrategyService.genUploadStrategy(uploadStrategyRequestInfo)
      .map(BaseResponseRxMapper())

  /**
   * 查询签名是否已存在.
   *
   * @param info UploadCheckInfo
   * @return Observable<UploadCheckResult>
   */
  fun checkUpload(info: UploadCheckInfo): Observable<UploadCheckResult> =
    uploadStrategyService.checkUpload(info)
      .map(BaseResponseRxMapper())

}

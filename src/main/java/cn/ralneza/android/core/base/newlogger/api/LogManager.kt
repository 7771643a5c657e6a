/*
 * Configures and drives the native xlog file logger. On first access it loads the native libraries
 * and builds the log, cache and upload directory paths from the app's external files and cache
 * directories. initXLog stores device and upload settings, passes the HTTP client to WorkLogger,
 * normalizes retention and the real-time upload interval, deletes expired files, and only then
 * opens the appender, so it must run before logs are written to file. flush, closeLog and
 * uploadLogFile act on that opened appender, and its public mutable properties hold the shared
 * configuration.
 */
package cn.ralneza.android.core.base.newlogger.api

import cn.ralneza.android.core.base.newlogger.logger.WorkLogger
import cn.ralneza.android.core.base.newlogger.upload.IAutoUploadLogListener
import cn.ralneza.android.core.base.newlogger.upload.UploadConstant
import cn.ralneza.android.core.base.newlogger.utils.LogFileUtils

import com.blankj.utilcode.util.Utils
import com.tencent.mars.xlogjojo.Log
import com.tencent.mars.xlogjojo.Xlog

import java.io.File

import okhttp3.OkHttpClient

/**
 * 日志管理
 */
object LogManager {

    /**
     * Runtime class name, used as the tag for this object's Android log calls.
     */
    private val TAG: String by lazy { this::class.java.name }

    /**
     * Key string passed as the last argument to Xlog.appenderOpen in initAndOpenLog.
     */
    private const val PUB_KEY =
        "a64f83f1e5cd7cee31801baf53a104ff2a427a085428c18f8c85045574bc14d4d65a8b9f499cf7bc5bf64e12db1c82bef8ed421cc81a4de0d3d7929eef894a99"
    /**
     * Default retention in days; setMaxAliveTime turns 14 into 14 × 86400 = 1209600 seconds.
     */
    private const val MAX_ALIVE_TIME = 14

    /**
     * Default interval in seconds; setUploadRealTimeUploadInterval turns 60 into 60000
     * milliseconds.
     */
    private const val DEFAULT_REAL_TIME_UPLOAD_INTERVAL = 60L


    /**
     * 设备id
     */
    var deviceId: String = ""

    /**
     * Empty until initXLog or updateFileKeyPrefix assigns it.
     */
    var fileKeyPrefix: String = ""

    var uploadEnv = UploadConstant.UploadEnv.ENV_RELEASE

    /**
     * These paths have no initializer and are assigned in the init block below.
     */
    var logPath: String
    private var logCachePath: String
    var uploadPath: String
    var uploadIngPath: String
    var uploadFinishedPath: String
    var realTimeUploadPath: String

    /**
     * 日志保存的最大生存时间
     */
    var maxAliveTime = 1209600L

    /**
     * 实时日志上传的时间间隔
     */
    var realTimeUploadInterval = 60 * 1000L

    /**
     * 额外信息
     */
    var extraData: HashMap<String, String> = hashMapOf()

    init {
        // The libraries must be loaded before any Xlog call, and this block runs on the first
        // reference to LogManager; a missing library makes System.loadLibrary throw
        // UnsatisfiedLinkError.
        System.loadLibrary("c++_shared")
        System.loadLibrary("marsxlogjojo")
        val externalFilesDir = Utils.getApp().getExternalFilesDir("")
        // If getExternalFilesDir returns null, concatenating the nullable path produces the text
        // "null/xlog".
        logPath = externalFilesDir?.path + "/xlog"
        val cacheFilesDir = Utils.getApp().cacheDir
        logCachePath = cacheFilesDir?.path + "/xlog"
        // Upload folders sit inside logPath: upload, upload/uploading, upload/uploadfinish and
        // upload_realtime.
        uploadPath = "$logPath/upload"
        uploadIngPath = "$uploadPath/uploading"
        uploadFinishedPath = "$uploadPath/uploadfinish"
        realTimeUploadPath = "$logPath/upload_realtime"
    }

    /**
     * 初始化
     */
    fun initXLog(
        deviceId: String,
        fileKeyPrefix: String,
        env: UploadConstant.UploadEnv = UploadConstant.UploadEnv.ENV_RELEASE,
        maxAliveTime: Int = MAX_ALIVE_TIME,
        uploadRealTimeUploadInterval: Long = DEFAULT_REAL_TIME_UPLOAD_INTERVAL,
        okHttpClient: OkHttpClient? = null,
    ) {
        this.deviceId = deviceId
        this.fileKeyPrefix = fileKeyPrefix
        this.uploadEnv = env
        // The client may be null, and it is handed to WorkLogger unchanged.
        WorkLogger.injectOkHttpClient(okHttpClient)
        setMaxAliveTime(maxAliveTime)
        setUploadRealTimeUploadInterval(uploadRealTimeUploadInterval)
        // 保证初始化日志库前删除过期文件
        LogFileUtils.autoDeleteExpiredFiles()
        // The appender is opened last, so it starts after expired files are removed and uses the
        // retention value just set.
        initAndOpenLog()
    }

    /**
     * 初始化Xlog相关配置
     *
     */
    internal fun initAndOpenLog() {
        Xlog.setConsoleLogOpen(false)
        Xlog.setMaxFileSize(0)
        // Retention is given to Xlog in seconds, as set by setMaxAliveTime.
        Xlog.setMaxAliveTime(maxAliveTime)
        Xlog.appenderOpen(
            1,
            0,
            logCachePath,
            logPath,
            LogFileUtils.getXLogFileName(),
            0,
            PUB_KEY
        )
        // Routes later Log calls to the Xlog implementation once the appender is open.
        Log.setLogImp(Xlog())
    }

    /**
     * appender_flush刷新到LogFile里面，  appender_flush_sync同步执行
     */
    fun flush() {
        Log.appenderFlush(false)
    }

    /**
     * appender_close方法包含了flush操作并且会完全释放xlog
     */
    fun closeLog() {
        Log.appenderClose()
    }

    /**
     * 上传日志文件
     *
     */
    fun uploadLogFile(autoUploadLogListener: IAutoUploadLogListener) {
        // Flushing first lets buffered entries reach the log file before the upload runner
        // collects files.
        flush()
        WorkLogger.loggerRunner.loggerUpload(autoUploadLogListener)
    }

    /**
     * 更新file_key的前缀
     */
    fun updateFileKeyPrefix(fileKeyPrefix: String) {
        // Only the property changes; the open appender and any files already written are left as
        // they are.
        this.fileKeyPrefix = fileKeyPrefix
        android.util.Log.d(TAG, "更换唯一标识")
    }

    fun getShareZipFiles(): File? {
        return LogFileUtils.getShareZipFiles()
    }

    /**
     * 日志上传成功后处理，将 zip 文件移动到指定目录
     *
     */
    internal fun handleUploadSuccess(sourceZipFile: File) {
        // A missing source file is only logged, and nothing is moved.
        if (!sourceZipFile.exists()) {
            android.util.Log.d(TAG, ">>move .zip failed, source .zip file not exist!")
            return
        }
        // 移动 .zip 到日志上传完成目录
        LogFileUtils.moveToUploadFinishDir(sourceZipFile)
    }

    /**
     * 设置日志保留时长（天）
     */
    private fun setMaxAliveTime(day: Int) {
        // Values below 1, including 0 and negative values, become one day (86400 seconds); for
        // example, 7 becomes 604800.
        if (day < 1) {
            maxAliveTime = (1 * 24 * 60 * 60).toLong()
        } else {
            maxAliveTime = (day * 24 * 60 * 60).toLong()
        }
    }

    private fun setUploadRealTimeUploadInterval(interval: Long) {
        // Seconds are turned into milliseconds, and values below 1 become 1000; for example, 0
        // gives 1000 and 60 gives 60000.
        realTimeUploadInterval = interval.let {
            if (it < 1) {
                1 * 1000
            } else {
                it * 1000
            }
        }
    }
}

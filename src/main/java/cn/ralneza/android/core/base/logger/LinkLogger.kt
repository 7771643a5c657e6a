/*
 * Keeps one process-wide logger that stamps each LogBean with a level, the current device id and
 * the current user id, then passes it to a LoggerRunner. Each level method sets the level string
 * and calls save. ERROR and FATAL records are saved with force on, while fbi sends the record to
 * loggerUpload instead. Callers get the instance from me() and must call init before logging,
 * because records are dropped while deviceId is null.
 */
package cn.ralneza.android.core.base.logger

import cn.ralneza.android.core.base.logger.entity.LogBean
import cn.ralneza.android.core.base.logger.runner.LoggerRunner
import com.blankj.utilcode.util.LogUtils
import java.io.IOException

class LinkLogger @Throws(IOException::class)
constructor() {

    /**
     * Null until init or updateDeviceId runs; while it is null, save and upload drop every record.
     */
    private var deviceId: String? = null
    private var userId = 0L
    var tempBridge: LinkLogger.NewLogBridgeListener? =null

    private val loggerRunner: LoggerRunner


    /**
     * Sets both ids before starting the runner, so records logged after this call are no longer
     * dropped.
     */
    fun init(deviceId: String, userId: Long) {
        this.userId = userId
        this.deviceId = deviceId
        LogUtils.d(deviceId)
        loggerRunner.start()
    }

    /**
     * 更新用户id
     *
     * @param userId
     */
    fun updateUserId(userId: Long) {
        this.userId = userId
    }

    /**
     * 重新赋值设备ID
     *
     * @param deviceId
     */
    fun updateDeviceId(deviceId: String) {
        this.deviceId = deviceId
    }

    /**
     * Only INFO is forwarded to tempBridge, and it is forwarded even when save dropped the record
     * for lack of a deviceId.
     */
    fun i(log: LogBean) {
        log.level = "INFO"
        save(log)
        tempBridge?.logI(log)
    }

    fun d(log: LogBean) {
        log.level = "DEBUG"
        save(log)
    }

    fun w(log: LogBean) {
        log.level = "WARN"
        save(log)
    }

    fun e(log: LogBean) {
        log.level = "ERROR"
        // ERROR and FATAL pass isForce = true; the other levels use the default false.
        save(log, true)
    }

    fun f(log: LogBean) {
        log.level = "FATAL"
        save(log, true)

    }

    /**
     * error日志上传
     */
    fun fbi(log: LogBean) {
        // Marked ERROR like e, but it goes to loggerUpload rather than loggerSave.
        log.level = "ERROR"
        upload(log)
    }

    // 保存数据
    private fun save(log: LogBean, isForce: Boolean = false) {
        if (null == deviceId) {
            LogUtils.d("未初始化 deviceId 不能统计")
            return
        }
        log.deviceId = deviceId!!
        // The ids are copied onto the bean when it is logged, so updateUserId changes only later
        // records.
        log.userId = userId
        loggerRunner.loggerSave(log, isForce)
    }

    private fun upload(log: LogBean) {
        if (null == deviceId) {
            LogUtils.d("未初始化 deviceId 不能统计")
            return
        }
        log.deviceId = deviceId!!
        log.userId = userId
        loggerRunner.loggerUpload(log)
    }

    /**
     * INFO 日志的桥接回调
     */
    interface NewLogBridgeListener {
        fun logI(log: LogBean)
    }

    companion object {
        /**
         * 单例
         */
        @Volatile
        private var instance: LinkLogger? = null

        /**
         * 获取实例
         * @return LinkLogger
         */
        @JvmStatic
        @Throws(IOException::class)
        fun me(): LinkLogger {
            // Double-checked locking: the @Volatile field lets the unlocked check skip the lock
            // once an instance exists.
            if (null == instance) {
                synchronized(LinkLogger::class.java) {
                    if (null == instance) {
                        instance = LinkLogger()
                    }
                }
            }
            return instance!!
        }
    }

    init {
        loggerRunner = LoggerRunner()
    }
}

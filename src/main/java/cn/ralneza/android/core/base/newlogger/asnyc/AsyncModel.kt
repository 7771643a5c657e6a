/*
 * Runs logging work on its own HandlerThread. start() launches the thread, and once its looper is
 * ready onPrepared builds a Handler that passes messages to onHandleMessage and schedules the
 * upload runnable to repeat every LogManager.realTimeUploadInterval. stop() ends the thread.
 */
package cn.ralneza.android.core.base.newlogger.asnyc

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import cn.ralneza.android.core.base.newlogger.api.LogManager

abstract class AsyncModel(name: String) {

    protected var currRealTimeLogFileCreateTime: Long? = null
    protected var needCreateNewRealTimeLogFile = true

    /**
     * Stays null until the looper is prepared, so safe-call posts made earlier are silently
     * skipped.
     */
    protected var asyncHandler: Handler? = null

    // Periodically marks a new real-time log file as needed, uploads the current one and reschedules itself
    private var runnable: Runnable = object : Runnable {
        override fun run() {
            needCreateNewRealTimeLogFile = true
            uploadRealTimeFile()
            asyncHandler?.postDelayed(this, LogManager.realTimeUploadInterval)
        }
    }
    internal val asyncThread = object : HandlerThread(name) {
        override fun onLooperPrepared() {
            onPrepared()
        }
    }

    /**
     * Overrides must call super, or asyncHandler stays null and periodic uploads never start.
     */
    open fun onPrepared() {
        asyncHandler = object : Handler(asyncThread.looper) {
            override fun handleMessage(msg: Message) {
                onHandleMessage(msg)
            }
        }
        asyncHandler?.postDelayed(runnable, LogManager.realTimeUploadInterval)
    }

    open fun start() {
        asyncThread.start()
    }

    open fun stop() {
        // quitSafely finishes messages already due but drops pending delayed ones, which ends the
        // upload cycle.
        asyncThread.quitSafely()
    }

    open fun onHandleMessage(msg: Message?) {

    }

    open fun uploadRealTimeFile() {

    }
}

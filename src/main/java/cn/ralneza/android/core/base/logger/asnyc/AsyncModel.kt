/*
 * Runs work on its own named HandlerThread. Calling start launches the thread, and once its looper
 * is ready onPrepared builds asyncHandler, which passes each message to onHandleMessage. Reading
 * asyncHandler before that point throws, because it is lateinit.
 */
package cn.ralneza.android.core.base.logger.asnyc

import android.os.Handler
import android.os.HandlerThread
import android.os.Message

abstract class AsyncModel(name: String) {

    lateinit var asyncHandler: Handler
    internal val asyncThread: HandlerThread =
        object : HandlerThread(name) {
            override fun onLooperPrepared() {
                onPrepared()
            }
        }

    open fun start() {
        asyncThread.start()
    }

    open fun stop() {
        // quitSafely still delivers messages that are already due, then ends the looper.
        asyncThread.quitSafely()
    }

    open fun onHandleMessage(msg: Message?) {

    }

    /**
     * An override must call super, or asyncHandler is never set.
     */
    open fun onPrepared() {
        asyncHandler = object : Handler(asyncThread.looper) {
            override fun handleMessage(msg: Message) {
                this@AsyncModel.onHandleMessage(msg)
            }
        }
    }

}

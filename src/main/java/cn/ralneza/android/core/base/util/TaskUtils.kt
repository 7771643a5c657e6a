package cn.ralneza.android.core.base.util

import android.os.Handler

class TaskUtils {
    /**
     * Handler() binds to the Looper of the constructing thread, so that thread needs one.
     */
    var handler: Handler = Handler()
    var time: Long = 0
    var runnable: MyRunnable? = null


    inner class MyRunnable : Runnable {
        lateinit var task: () -> Unit
        override fun run() {
            task()
            // Each run reschedules itself after time ms, so the loop continues until cancelTask
            // removes it, also when cancelTask is called from the task itself.
            if (runnable === this) handler.postDelayed(this, time)
        }
    }

    companion object {
        fun Create(): TaskUtils {
            return TaskUtils()
        }
    }


    fun starDelayTask(method: () -> Unit, time: Long) {
        handler.postDelayed({
            method()
        }, time)
    }


    fun starLoopTask(
        method: () -> Unit,
        time: Long
    ) {
        if (runnable == null) {
            runnable = MyRunnable()
        }
        this.time = time
        runnable?.task = method
        runnable?.apply {
            handler.removeCallbacks(this)
            handler.postDelayed(this, 0)
        }
    }

    fun cancelTask() {
        // Clears every callback on this handler, both loop and delayed tasks.
        handler.removeCallbacksAndMessages(null)
        runnable = null
    }


}

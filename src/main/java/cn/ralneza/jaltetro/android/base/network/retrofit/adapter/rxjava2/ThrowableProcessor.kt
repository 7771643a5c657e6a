/*
 * Appends the failing call's request URL to a throwable's message by overwriting its detailMessage
 * field through reflection; a null message becomes "null | url:..." and any reflection failure is
 * only printed, leaving the message as it was.
 */
package cn.ralneza.jaltetro.android.base.network.retrofit.adapter.rxjava2

import com.blankj.utilcode.util.ReflectUtils
import retrofit2.Call

class ThrowableProcessor {
    companion object {
        @JvmStatic
        fun <T> changeMessage(throwable: Throwable, call: Call<T>) {
            try {
                val message = "${throwable.message} | url:${call.request().url}"
                ReflectUtils.reflect(throwable).field("detailMessage", message)
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
            }
        }
    }
}

/*
 * Provides a reusable transformer that subscribes the upstream on the IO scheduler and delivers
 * its emissions on the Android main thread.
 */
package cn.ralneza.jaltetro.android.base.network.retrofit.adapter.rxjava2

import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object RxJava2Util {

    fun <T> io2main(): ObservableTransformer<T, T>? {
        return ObservableTransformer {
            it.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        }
    }
}

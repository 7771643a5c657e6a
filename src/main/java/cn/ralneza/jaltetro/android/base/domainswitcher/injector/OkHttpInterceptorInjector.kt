/*
 * Rewrites an OkHttpClient.Builder so the domain-switching interceptors run ahead of those already
 * added. convertSwitcherBuilder reads the builder's interceptor list by reflection and builds a
 * new list with the two switcher interceptors first. It then writes that list back into the same
 * field, and only tries the write after the read has succeeded.
 */
package cn.ralneza.jaltetro.android.base.domainswitcher.injector

import cn.ralneza.android.core.base.logger.log.local.LocalLogger
import cn.ralneza.jaltetro.android.base.domainswitcher.interceptor.ChangeDomainWhenNetworkErrInterceptor
import cn.ralneza.jaltetro.android.base.domainswitcher.interceptor.DomainSwitcherInterceptor
import cn.ralneza.jaltetro.android.base.domainswitcher.interface_.OkHttpClientInjector
import okhttp3.Interceptor
import okhttp3.OkHttpClient

object OkHttpInterceptorInjector : OkHttpClientInjector {

    private const val INTERCEPTORS_NAME = "interceptors"

    override fun convertSwitcherBuilder(okHttpBuilder: OkHttpClient.Builder): OkHttpClient.Builder {
        // 获取原始 interceptor 列表
        val originInterceptors = getOkHttpInterceptor(okHttpBuilder)
        // If the field can't be read, the builder is returned untouched and nothing is injected.
        if (originInterceptors == null) {
            return okHttpBuilder
        }
        // 注入必要的 interceptor 到所有 interceptor 的前面 ==> 优先执行
        val injectedInterceptors = generateInjectedInterceptors(originInterceptors)

        // 重新设置 interceptor
        val injected = setOkHttpInterceptor(injectedInterceptors, okHttpBuilder)

        // A false result here means the builder keeps its original interceptors.
        LocalLogger.d("DomainSwitcher 是否注入成功 $injected")

        return okHttpBuilder
    }

    /**
     * The order matters: DomainSwitcherInterceptor rewrites the URL first, so
     * ChangeDomainWhenNetworkErrInterceptor sees the rewritten request and the IOExceptions thrown
     * by the rest of the chain.
     */
    private fun generateInjectedInterceptors(originInterceptors: List<Interceptor>): MutableList<Interceptor> {
        val interceptors = mutableListOf<Interceptor>()
        // 地址转换注入
        interceptors.add(DomainSwitcherInterceptor())
        // 自动切换地址注入
        interceptors.add(ChangeDomainWhenNetworkErrInterceptor())

        interceptors.addAll(originInterceptors)
        return interceptors
    }

    fun getOkHttpInterceptor(okHttpBuilder: OkHttpClient.Builder): List<Interceptor>? {
        return try {
            // Reads the builder's declared field by name; any Throwable, such as a missing field,
            // yields null.
            val field = OkHttpClient.Builder::class.java.getDeclaredField(INTERCEPTORS_NAME)
            field.isAccessible = true
            @Suppress("UNCHECKED_CAST")
            return field.get(okHttpBuilder) as List<Interceptor>
        } catch (e: Throwable) {
            null
        }
    }

    fun setOkHttpInterceptor(
        interceptors: List<Interceptor>, builder: OkHttpClient.Builder
    ): Boolean {
        return try {
            val field = OkHttpClient.Builder::class.java.getDeclaredField(INTERCEPTORS_NAME)
            field.isAccessible = true
            field.set(builder, interceptors)
            true
        } catch (e: Throwable) {
            false
        }
    }

}

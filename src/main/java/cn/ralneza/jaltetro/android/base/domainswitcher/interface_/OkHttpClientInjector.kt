package cn.ralneza.jaltetro.android.base.domainswitcher.interface_

import okhttp3.OkHttpClient

/**
 * 处理 OkHttpClient 的注入
 */
interface OkHttpClientInjector {
    /**
     * 地址开关管理器改造 Builder
     */
    fun convertSwitcherBuilder(okHttpBuilder: OkHttpClient.Builder): OkHttpClient.Builder
}

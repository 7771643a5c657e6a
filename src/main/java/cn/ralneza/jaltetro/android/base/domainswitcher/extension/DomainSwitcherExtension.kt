/*
 * Extension form of the builder conversion; it delegates to ServiceDomainSwitcher and returns its
 * result.
 */
package cn.ralneza.jaltetro.android.base.domainswitcher.extension

import cn.ralneza.jaltetro.android.base.domainswitcher.ServiceDomainSwitcher
import okhttp3.OkHttpClient

fun OkHttpClient.Builder.convertSwitcherBuilder(): OkHttpClient.Builder {
    return ServiceDomainSwitcher.convertSwitcherBuilder(this)
}

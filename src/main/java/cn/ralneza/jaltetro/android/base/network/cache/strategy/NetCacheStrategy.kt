/*
 * Keeps a registry of named strategy factories and turns a name into a fresh strategy instance,
 * falling back to OnlyRemote for names that were never registered.
 */
package cn.ralneza.jaltetro.android.base.network.cache.strategy

import okhttp3.Request
import okhttp3.Response

interface NetCacheStrategy {

    companion object {
        private val customStrategyMap: MutableMap<String, () -> NetCacheStrategy> =
                mutableMapOf()

        fun registerStrategy(key: String, strategy: () -> NetCacheStrategy) {
            // Registering an existing key replaces its factory.
            customStrategyMap[key] = strategy
        }

        fun factory(string: String): NetCacheStrategy {
            if (customStrategyMap.containsKey(string)) {
                return customStrategyMap[string]?.invoke() ?: OnlyRemote()
            } else {
                return OnlyRemote()
            }
        }
    }

    /**
     * cache and remote are passed as functions so a strategy runs only the sources it needs.
     */
    fun proceed(request: Request, cache: () -> Response, remote: () -> Response): Response
}

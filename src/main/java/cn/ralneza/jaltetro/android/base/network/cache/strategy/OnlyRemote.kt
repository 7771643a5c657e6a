/*
 * A strategy that always calls the remote source and never invokes the cache function.
 */
package cn.ralneza.jaltetro.android.base.network.cache.strategy

import okhttp3.Request
import okhttp3.Response

class OnlyRemote: NetCacheStrategy {
    override fun proceed(
            request: Request,
            cache: () -> Response,
            remote: () -> Response
    ): Response {
        return remote.invoke()
    }
}

/*
 * Open IHttpHeader that returns empty strings and no global headers; subclasses override only what
 * they need.
 */
package com.jaltetro.lib.net

open class SimpleHttpHeader : IHttpHeader  {
    override val globalHeader: Map<String, String>
        get() = emptyMap()

    /**
     * Empty rather than null, so the interceptor sends an empty channel instead of its fallback.
     */
    override val appChannel: String?
        get() = ""
    override val userToken: String?
        get() = ""

    override val thirdPartyId: String?
        get() = ""

    /**
     * With empty appId and secret, requests are signed over empty strings unless they carry their
     * own keys.
     */
    override val appId: String?
        get() = ""

    override val appSecretKey: String?
        get() = ""
}

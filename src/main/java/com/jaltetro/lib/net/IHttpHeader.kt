/*
 * Declares the per-app values that the common header interceptor writes into every request.
 */
package com.jaltetro.lib.net

interface IHttpHeader {

    val appChannel:String?

    val userToken:String?

    val thirdPartyId:String?

    val appId:String?

    val appSecretKey:String?

    val globalHeader:Map<String,String>
}

/*
 * Resolves the app's distribution channel. A text file named after the package under
 * /data/etc/appchannel takes priority, then the UMENG_CHANNEL manifest meta-data, then a fixed
 * default.
 */
package com.jaltetro.lib.base.core

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.MetaDataUtils

object ChannelUtils {

    @JvmStatic
    fun getChannel(): String {
        val inChannel = getInternalChannel()
        if (inChannel.isNotEmpty()) {
            return inChannel
        }
        return getUmRuleChannel()
    }

    /**
     * 友盟规则
     */
    private fun getUmRuleChannel(): String {
        return MetaDataUtils.getMetaDataInApp("UMENG_CHANNEL")
            .let {
                // The literal text "null" counts as missing as well, so both cases fall back to
                // the default.
                if (it.isNullOrEmpty() || it == "null") return "Ralneza" else return it
            }
    }

    /**
     * 内部渠道
     */
    private fun getInternalChannel(): String {
        return try {
            val appPackageName = AppUtils.getAppPackageName()
            // For example, com.example.app becomes comexampleapp and is read from
            // /data/etc/appchannel/comexampleapp.txt.
            val channelKey = appPackageName.replace(".", "", false)
            val channelFile = "/data/etc/appchannel/$channelKey.txt"
            LogUtils.d(channelFile)
            FileIOUtils.readFile2String(channelFile)
        } catch (ignore: Throwable) {
            ""
        }
    }
}

/*
 * Builds an intent for an app's details page in an app store, or returns null when no installed
 * app can open it.
 */
package com.jaltetro.biz.config_center.utils

import android.content.Intent
import android.net.Uri
import com.blankj.utilcode.util.Utils

object MarketUtils {

    /**
     * 打开应用市场详情页的 Intent，没有应用市场能处理时返回 null
     */
    fun getAppStoreIntent(packageName: String): Intent? {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
        // resolveActivity returns null when no activity matches, so callers never start an intent
        // that nothing can handle.
        return if (intent.resolveActivity(Utils.getApp().packageManager) == null) null else intent
    }
}

/*
 * Shows a version-update prompt over the top activity that sends the user to an app-store page or
 * to the update URL in a browser. When the bean marks the update as forced, the dialog cannot be
 * cancelled and has no cancel button, and either update button ends the whole app after launching
 * the external page. Each button reports its click to Sensors Data tracking, and any failure while
 * building or showing the dialog is swallowed.
 */
package com.jaltetro.biz.config_center.ui

import android.content.Intent
import android.net.Uri

import androidx.appcompat.app.AlertDialog

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.Utils
import com.jaltetro.biz.config_center.bean.IVersionBean
import com.jaltetro.biz.config_center.utils.MarketUtils
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import kotlin.system.exitProcess

object VersionUpdateDialog {

    fun showDialog(versionInfoBean: IVersionBean) {
        try {
            val builder = AlertDialog.Builder(ActivityUtils.getTopActivity())
                .setTitle("版本更新")
                .setMessage(versionInfoBean.desc ?: "检查有新版本")
                .setPositiveButton("应用市场更新") { dialog, which ->

                    try {
                        // 前往应用市场
                        val goToMarket = MarketUtils.getAppStoreIntent(AppUtils.getAppPackageName())
                        // With no store intent for this package the browser URL is used, and an
                        // exception from starting the store activity falls back the same way.
                        if (null == goToMarket) {
                            // 应用市场访问失败，打开浏览器
                            goToUrl(versionInfoBean.updateUrl)
                        } else {
                            // NEW_TASK is required because the activity is started from the
                            // application context rather than from an activity.
                            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            Utils.getApp().startActivity(goToMarket)
                        }
                    } catch (ex: Exception) {
                        // 应用市场访问失败，打开浏览器
                        goToUrl(versionInfoBean.updateUrl)
                    }

                    // 是否强制退出
                    if (versionInfoBean.isForceUpdate) {
                        killApp()
                    }
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which)
                }
                .setNegativeButton("浏览器更新") { dialog, which ->
                    // 打开网址
                    goToUrl(versionInfoBean.updateUrl)
                    // 是否强制退出
                    if (versionInfoBean.isForceUpdate) {
                        killApp()
                    }
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which)
                }

            if (versionInfoBean.isForceUpdate) {
                builder.setCancelable(false)
            } else {
                builder.setCancelable(true)
                builder.setNeutralButton("取消") { dialog, which ->
                    dialog.dismiss()
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which)
                }
            }
            builder.show()
        } catch (e: Exception) {
            // ignore
        }
    }

    /**
     * Finishes every activity, kills this process by pid, and calls exitProcess as a further stop
     * in case killProcess returns.
     */
    private fun killApp() {
        // 结束界面
        ActivityUtils.finishAllActivities()
        // 结束进程
        android.os.Process.killProcess(android.os.Process.myPid())
        // 终止虚拟机
        exitProcess(0)
    }

    private fun goToUrl(url: String?) {
        // A null or empty URL opens nothing, so a forced update with no URL simply exits the app
        // after the click.
        if (url.isNullOrEmpty()) {
            return
        }
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            Utils.getApp().startActivity(intent)
        } catch (e: Exception) {
            // ignore
        }
    }
}

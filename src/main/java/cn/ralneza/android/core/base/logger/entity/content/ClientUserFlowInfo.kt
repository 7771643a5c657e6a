package cn.ralneza.android.core.base.logger.entity.content

import com.blankj.utilcode.util.DeviceUtils

/**
 * 上报行为：包括页面访问以及任意按钮等的点击事件
 */
data class ClientUserFlowInfo(

    /**
     * 设备 OS：iOS、Android 等
     */
    var deviceOS: String? = "Android ${DeviceUtils.getSDKVersionName()}",

    /**
     * 客户端用户流向的操作类型：
     * - 1: 页面访问
     * - 2: 点击
     */
    var operateType: Int = 0,

    /**
     * 客户端用户流向的操作内容：
     * - 页面访问：具体的路由，如：资产负债表 `/asset/balance`
     * - 点击：详细的点击按钮描述，如：新增抬头 - 保存
     */
    var operateContent: String? = null


) {
    /**
     * operateType defaults to 0, which matches neither constant, so set it to TYPE_PAGE_ENTER or
     * TYPE_CLICK. deviceOS is read from DeviceUtils on every construction.
     */
    companion object {
        /**
         * 页面访问
         */
        const val TYPE_PAGE_ENTER = 1

        /**
         * 点击事件
         */
        const val TYPE_CLICK = 2
    }
}

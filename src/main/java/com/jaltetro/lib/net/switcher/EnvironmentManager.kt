/*
 * Keeps a registry of environment switchers keyed by name and routes environment changes to them.
 * A change for a name that is not yet registered is parked in switcherNameMap and applied when
 * that name registers. Otherwise a newly registered switcher takes the global environment. A
 * global switch updates every registered switcher and sets the default for later registrations,
 * but it leaves parked per-name codes in place, so those still win.
 */
package com.jaltetro.lib.net.switcher

import java.util.concurrent.ConcurrentHashMap

/**
 * 环境切换器管理器
 */
object EnvironmentManager {
    // 未单独指定模块环境时使用的全局环境
    @Volatile
    private var globalEnv = EnvironmentEnum.ENVIRONMENT_TYPE_RELEASE

    private val switcherMap = ConcurrentHashMap<String, EnvironmentSwitcher>()

    /**
     * 处理未注册时调用切换环境
     */
    private val switcherNameMap = ConcurrentHashMap<String, Int>()

    /**
     * 注册环境切换器
     */
    fun register(environmentSwitcher: EnvironmentSwitcher) {
        val switcherName = environmentSwitcher.getSwitcherName()
        require(!(switcherName.isNullOrEmpty())) { "网络环境选择模块Name参数不能为空" }
        // Registering a name that is already present replaces the earlier switcher.
        switcherMap[switcherName] = environmentSwitcher
        // remove both reads and clears the parked code, so it is applied only once.
        val find = switcherNameMap.remove(switcherName)
        if (find != null) {
            environmentSwitcher.switcherEnvironment(find)
            return
        }
        environmentSwitcher.switcherEnvironment(globalEnv)
    }

    /**
     * 解绑注册的环境选择模块
     */
    fun unregister(switcherName: String?): Boolean {
        if (switcherName != null) {
            return switcherMap.remove(switcherName) != null
        }
        return false
    }

    /**
     * 切换全局环境
     */
    fun switcherGlobalEnvironment(env: Int) {
        globalEnv = env
        for ((_, switcher) in switcherMap) {
            switcher.switcherEnvironment(env)
        }
    }

    /**
     * 切换指定环境选择模块环境
     */
    fun switcherEnvironment(
            name: String?,
            env: Int
    ) {
        if (name != null) {
            val switcher = switcherMap[name]
            if (switcher != null) {
                switcher.switcherEnvironment(env)
            } else {
                switcherNameMap[name] = env
            }
        }
    }
}

/*
 * Stores the environment number and maps it to the REST base address; the moershu.baseUrl system
 * property, when set, wins over the number.
 */
package iot.moershu.com.datalib.utils

import android.content.Context

/**
 * 环境：1 开发，2 测试，3 正式（与 TSmartEnvironment 的 HOST_DEVELOP/HOST_TEST/HOST_RELEASE 一致）。
 * 系统属性 moershu.baseUrl（以 / 结尾）设置时，替代内置的地址。
 */
object EnvUtils {
    private var envType = 3

    fun init(context: Context, envType: Int) {
        this.envType = envType
    }

    fun setEnv(envType: Int) {
        this.envType = envType
    }

    fun getEnvType(): Int {
        return envType
    }

    fun getEnvBaseUrl(): String {
        // Any value other than 1 or 2, including the default 3, picks the release address.
        return System.getProperty("moershu.baseUrl") ?: when (envType) {
            1 -> "https://inner-dev.iot-cloud.example:743/"
            2 -> "https://inner.iot-cloud.example:743/"
            else -> "https://base.iot-cloud.example/"
        }
    }
}

/*
 * Process-wide holder of the logged-in user and device list, read by the TCP manager and cleared
 * when the account is kicked.
 */
package iot.moershu.com.datalib.utils

import iot.moershu.com.datalib.entity.TBDevice
import iot.moershu.com.datalib.entity.User

/**
 * 当前登录用户与设备列表
 */
object GlobalInfoManager {
    /**
     * JvmName renames the accessors to user(), so they don't clash with the explicit getUser and
     * setUser.
     */
    @get:JvmName("user")
    @set:JvmName("user")
    var user: User? = null

    @get:JvmName("deviceList")
    val deviceList = ArrayList<TBDevice>()

    fun getUser(): User? {
        return user
    }

    fun setUser(user: User?) {
        this.user = user
    }

    fun getDeviceList(): ArrayList<TBDevice> {
        return deviceList
    }

    fun getDeviceByDeviceUid(deviceUid: String?): TBDevice? {
        return deviceList.firstOrNull { it.deviceUid == deviceUid }
    }

    fun getDeviceByDeviceId(deviceId: String?): TBDevice? {
        return deviceList.firstOrNull { it.deviceId == deviceId }
    }
}

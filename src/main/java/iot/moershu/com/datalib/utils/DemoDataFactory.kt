/*
 * Fixed sample data for demo mode: two help questions, one article, one device with only a name,
 * and a user built fresh on each getUser call. The lists are created once and shared.
 */
package iot.moershu.com.datalib.utils

import iot.moershu.com.datalib.entity.HelpQuestion
import iot.moershu.com.datalib.entity.Refer
import iot.moershu.com.datalib.entity.TBDevice
import iot.moershu.com.datalib.entity.User

/**
 * 演示数据（只给演示用的 Runnable 使用）
 */
object DemoDataFactory {

    val userHelpList: ArrayList<HelpQuestion>? = arrayListOf(
        HelpQuestion().apply { id = "1"; title = "如何添加设备？" },
        HelpQuestion().apply { id = "2"; title = "如何分享设备？" }
    )

    val referList: ArrayList<Refer> = arrayListOf(
        Refer().apply { title = "健康资讯"; releaseTime = "2020-01-01 00:00:00" }
    )

    val deviceList: ArrayList<TBDevice> = arrayListOf(TBDevice().apply { deviceName = "智能马桶" })

    fun getUser(): User {
        return User().apply {
            userName = "demo"
            userId = "1"
            phone = "13800000000"
        }
    }
}

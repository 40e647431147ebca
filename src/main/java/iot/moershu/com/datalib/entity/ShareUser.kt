/*
 * One person a device is shared with: id, phone and optional email.
 */
package iot.moershu.com.datalib.entity

/**
 * 设备的被分享者
 */
class ShareUser {
    var userId = ""
    var phone = ""
    var email: String? = null
}

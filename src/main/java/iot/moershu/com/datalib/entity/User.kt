/*
 * Holds user account fields; userType starts at 2, registerType at 0, and phone and email may be
 * null.
 */
package iot.moershu.com.datalib.entity

class User {
    var userName: String? = null
    var userId = ""
    var phone: String? = null
    var email: String? = null
    var userType = 2
    var registerType = 0
    var companyId = ""
}

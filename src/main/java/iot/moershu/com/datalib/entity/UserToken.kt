/*
 * Holds the access token and refresh token, both null until set.
 */
package iot.moershu.com.datalib.entity

class UserToken {
    var token: String? = null
    var refresh_token: String? = null
}

package iot.moershu.com.commonlib.wx

/**
 * WeChat's reply to oauth2/access_token and oauth2/refresh_token (Gson). A failed call carries
 * errcode and errmsg instead; errcode stays -1 when the reply has none.
 */
class WxToken {
    var access_token: String? = null
    /**
     * Stays 0 when the reply has none.
     */
    var expires_in: Long = 0
    var refresh_token: String? = null
    var openid: String? = null
    var scope: String? = null
    var unionid: String? = null
    var errcode: Int = -1
    var errmsg: String? = null

    /**
     * Either code means the stored access token can't be used as it is.
     */
    companion object {
        // WeChat's error codes for an invalid and an expired access_token
        const val ACCESS_TOKEN_INVALID = 40014
        const val ACCESS_TOKEN_TIME_OUT = 42001
    }
}

package iot.moershu.com.commonlib.wx

/**
 * WeChat's reply to userinfo (Gson). A failed call carries errcode and errmsg instead; errcode
 * stays -1 when the reply has none.
 */
class WxUser {
    var openid: String? = null
    var nickname: String? = null
    var headimgurl: String? = null
    var unionid: String? = null
    /**
     * Check this first: on a failed call the other fields stay null.
     */
    var errcode: Int = -1
    var errmsg: String? = null
}

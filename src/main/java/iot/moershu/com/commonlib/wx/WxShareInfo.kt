package iot.moershu.com.commonlib.wx

/**
 * A web page to share to WeChat: its link, title, thumbnail drawable and the tag that starts the
 * request's transaction id.
 */
class WxShareInfo {
    var url = ""
    var title = ""
    /**
     * A drawable resource id; toShare scales it to 120 x 120 px for the thumbnail.
     */
    var imageRes = 0
    /**
     * Prefix of the transaction id; toShare appends the current time in ms.
     */
    var reqTag = ""
}

package iot.moershu.com.datalib.net

/**
 * 接口返回的公共外层：status 为 0 表示成功，data 由 HttpFormatCallback 再按调用方的类型解析
 */
class HttpResponse {
    var status = 0
    var message: String? = null
    /**
     * Declared as Any, data arrives as Gson's generic maps, lists, strings or numbers.
     */
    var data: Any? = null
}

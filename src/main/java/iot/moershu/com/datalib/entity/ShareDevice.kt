/*
 * Shareable device data; name, model and version are nullable, while ids default to empty.
 */
package iot.moershu.com.datalib.entity

class ShareDevice {
    var deviceName: String? = null
    var model: String? = null
    var version: String? = null
    var gatewayUid = ""
    var productId = ""
    var id = ""
}

/*
 * Holds a third-party id and name, both null until set.
 */
package iot.moershu.com.datalib.entity

class ThirdInfo {
    var thirdId: String? = null
    var thirdName: String? = null
}

/*
 * Holds title, releaseTime and url; releaseTime stays a string, unlike HealthRecord's numeric
 * createTime.
 */
package iot.moershu.com.datalib.entity

class Refer : BaseEntity() {
    var title = ""
    var releaseTime = ""
    var url = ""
}

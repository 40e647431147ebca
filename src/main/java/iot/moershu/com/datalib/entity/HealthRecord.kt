/*
 * Holds a health record's creation time, id, v and hasUserId, printing as JSON.
 */
package iot.moershu.com.datalib.entity

class HealthRecord: BaseEntity() {
    var createTime = 0L
    var id = ""
    var v = ""
    var hasUserId = true
}

/*
 * Holds a help question's id, title and url, all defaulting to empty strings.
 */
package iot.moershu.com.datalib.entity

class HelpQuestion : BaseEntity() {
    var id = ""
    var title = ""
    var url = ""
}

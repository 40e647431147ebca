/*
 * Holds one page of typed rows and a total, defaulting to empty and 1.
 */
package iot.moershu.com.datalib.entity

import java.util.ArrayList

class CommonPageList<T : Any> : BaseEntity() {
    var rows: ArrayList<T> = arrayListOf()
    var total = 1
}

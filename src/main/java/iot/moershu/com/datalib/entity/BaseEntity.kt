/*
 * Subclasses print as JSON text, serialized with the Gson that GsonFactory creates.
 */
package iot.moershu.com.datalib.entity

import iot.moershu.com.datalib.utils.GsonFactory

open class BaseEntity {
    override fun toString(): String {
        return GsonFactory.getInstance().create().toJson(this)
    }
}

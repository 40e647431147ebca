/*
 * Makes a new Gson on each create call. Its rule skips fields by declaring class, so fields a
 * subclass of Observable declares are still written.
 */
package iot.moershu.com.datalib.utils

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import java.util.Observable

class GsonFactory private constructor() {

    companion object {
        @JvmField
        val instance = GsonFactory()

        @JvmStatic
        fun getInstance(): GsonFactory = instance
    }

    /**
     * java.util.Observable 的字段（观察者列表）不参与序列化，TBDevice 继承自它
     */
    fun create(): Gson {
        return GsonBuilder().setExclusionStrategies(object : ExclusionStrategy {
            override fun shouldSkipField(f: FieldAttributes): Boolean = f.declaringClass == Observable::class.java

            // No whole class is skipped; only the field check applies.
            override fun shouldSkipClass(clazz: Class<*>): Boolean = false
        }).create()
    }
}

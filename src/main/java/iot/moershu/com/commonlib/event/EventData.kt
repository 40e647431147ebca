/*
 * Carries an event's action name plus optional int, float, boolean, string and object arguments,
 * and can be written to and rebuilt from a Parcel. The parcel constructor reads the fields in
 * exactly the order writeToParcel writes them, so the two must change together.
 */
package iot.moershu.com.commonlib.event

import android.os.Parcel
import android.os.Parcelable

class EventData() : Parcelable{

    var action: String = ""
        set(value) {
            field = value
        }

    var intArg: Int? = null

    var floatArg :Float? = null

    var booleanArg: Boolean? = null

    var stringArg: String? = null

    var objArg: Any? = null

    constructor(parcel: Parcel) : this() {
        // A null string read back becomes the text "null" through the template, so action is never
        // null.
        this.action = "${parcel.readString()}"
        // readValue returns null for a null that writeValue wrote, and as? gives null on a type
        // mismatch instead of throwing.
        intArg = parcel.readValue(Int::class.java.classLoader) as? Int
        floatArg = parcel.readValue(Float::class.java.classLoader) as? Float
        booleanArg = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        stringArg = parcel.readString()
    }


    companion object CREATOR : Parcelable.Creator<EventData> {
        override fun createFromParcel(parcel: Parcel): EventData {
            return EventData(parcel)
        }

        override fun newArray(size: Int): Array<EventData?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(action)
        parcel.writeValue(intArg)
        parcel.writeValue(floatArg)
        parcel.writeValue(booleanArg)
        parcel.writeString(stringArg)
    }

    override fun describeContents(): Int {
        return 0
    }
}

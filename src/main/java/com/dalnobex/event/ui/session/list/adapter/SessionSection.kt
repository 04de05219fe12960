/*
 * Models a section header for the session list, adding start and end date and time strings to the
 * position and title that Section holds, so it can pass through a Parcel. writeToParcel and the
 * Parcel constructor use the same field order: firstPosition, sectionedPosition, title, then the
 * four UI strings. CREATOR rebuilds instances through that constructor.
 */
package com.dalnobex.event.ui.session.list.adapter

import android.os.Parcel
import android.os.Parcelable

import com.dalnobex.event.helper.recyclerview.section.Section

class SessionSection : Section, Parcelable {

    var startUIDate: String? = null
    var startUITime: String? = null
    var endUIDate: String? = null
    var endUITime: String? = null

    constructor() : super() {}

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Reordering either side
     * shifts every later value into the wrong field.
     */
    constructor(parcel: Parcel) : super() {
        firstPosition = parcel.readInt()
        sectionedPosition = parcel.readInt()
        title = parcel.readString()
        startUIDate = parcel.readString()
        startUITime = parcel.readString()
        endUIDate = parcel.readString()
        endUITime = parcel.readString()
    }

    /**
     * Leaves the four UI strings null until the caller sets them.
     */
    constructor(firstPosition: Int, title: String) : super(firstPosition, title) {}

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(firstPosition)
        dest.writeInt(sectionedPosition)
        dest.writeString(title)
        dest.writeString(startUIDate)
        dest.writeString(startUITime)
        dest.writeString(endUIDate)
        dest.writeString(endUITime)
    }

    override fun describeContents(): Int {
        // Zero, because no file descriptors are written to the Parcel.
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SessionSection> = object : Parcelable.Creator<SessionSection> {
            override fun createFromParcel(source: Parcel): SessionSection {
                return SessionSection(source)
            }

            // Every slot starts as null.
            override fun newArray(size: Int): Array<SessionSection?> {
                return arrayOfNulls<SessionSection>(size)
            }
        }
    }
}

/*
 * Extends Section with a flag URL and makes it Parcelable, so a section can be written into a
 * Parcel and rebuilt from it. writeToParcel writes firstPosition, sectionedPosition, count,
 * flagUrl and title, and the private Parcel constructor reads them back in that same order.
 * CREATOR is the entry point the platform uses to rebuild instances.
 */
package com.dalnobex.event.ui.exhibitor.list.adapter

import android.os.Parcel
import android.os.Parcelable

import com.dalnobex.event.helper.recyclerview.section.Section

class ExhibitorSection : Section, Parcelable {

    var flagUrl: String? = null

    constructor() : super()

    constructor(firstPosition: Int, title: String, count: Int) : super(firstPosition, title) {
        this.firstPosition = firstPosition
        this.title = title
        this.count = count
    }

    /**
     * The read order must match writeToParcel: firstPosition, sectionedPosition, count, flagUrl, title.
     */
    private constructor(parcel: Parcel) {
        this.firstPosition = parcel.readInt()
        this.sectionedPosition = parcel.readInt()
        this.count = parcel.readInt()
        this.flagUrl = parcel.readString()
        // A null title read from the parcel becomes an empty string.
        this.title = parcel.readString() ?: ""
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(super.firstPosition)
        dest.writeInt(super.sectionedPosition)
        dest.writeInt(super.count)
        dest.writeString(flagUrl)
        dest.writeString(super.title)
    }

    override fun describeContents(): Int {
        // Returns 0 because no file descriptors are written.
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ExhibitorSection> = object : Parcelable.Creator<ExhibitorSection> {

            override fun createFromParcel(`in`: Parcel): ExhibitorSection {
                return ExhibitorSection(`in`)
            }

            override fun newArray(size: Int): Array<ExhibitorSection?> {
                // Returns an array of the requested size with every slot null.
                return arrayOfNulls(size)
            }
        }
    }
}

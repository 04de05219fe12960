/*
 * A parcelable Section, so a SparseArray of headers can travel in a Bundle, where
 * LeadListPresenter reads it with getSparseParcelableArray. writeToParcel stores firstPosition,
 * sectionedPosition, count and title, and CREATOR rebuilds the object through the protected Parcel
 * constructor.
 */
package com.dalnobex.event.ui.leads.list.adapter

import android.os.Parcel
import android.os.Parcelable

import com.dalnobex.event.helper.recyclerview.section.Section

class LeadHeaderSection: Section, Parcelable {
    constructor() : super()
    /**
     * count defaults to 0, and sectionedPosition is left to whatever Section assigns.
     */
    constructor(firstPosition: Int, title: String, count: Int = 0): super(firstPosition, title) {
        this.firstPosition = firstPosition
        this.title = title
        this.count = count
    }
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Write order must match the Parcel constructor: three ints, then the title.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(firstPosition)
        dest.writeInt(sectionedPosition)
        dest.writeInt(count)
        dest.writeString(title)
    }

    /**
     * Reads the fields in the same order writeToParcel wrote them; swapping any two reads would
     * put the ints in the wrong fields.
     */
    protected constructor(`in`: Parcel) {
        firstPosition = `in`.readInt()
        sectionedPosition = `in`.readInt()
        count = `in`.readInt()
        title = `in`.readString()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LeadHeaderSection> = object : Parcelable.Creator<LeadHeaderSection> {
            override fun createFromParcel(source: Parcel): LeadHeaderSection {
                return LeadHeaderSection(source)
            }

            override fun newArray(size: Int): Array<LeadHeaderSection?> {
                return arrayOfNulls(size)
            }
        }
    }
}

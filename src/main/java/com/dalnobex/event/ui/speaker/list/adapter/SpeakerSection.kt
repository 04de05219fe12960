/*
 * A Section with an optional flag URL, built either from a first position, title and count or
 * rebuilt from a Parcel through CREATOR. The Parcel constructor reads firstPosition,
 * sectionedPosition, count, flagUrl and title in exactly the order writeToParcel writes them, so
 * both must change together.
 */
package com.dalnobex.event.ui.speaker.list.adapter

import android.os.Parcel
import android.os.Parcelable

import com.dalnobex.event.helper.recyclerview.section.Section

class SpeakerSection : Section, Parcelable {
    var flagUrl: String? = null

    /**
     * sectionedPosition is not set here, so callers assign it after building the section.
     */
    constructor(firstPosition: Int, title: String, count: Int = 0) : super() {
        this.firstPosition = firstPosition
        this.title = title
        this.count = count
    }

    /**
     * Read order must mirror writeToParcel field for field.
     */
    protected constructor(parcel: Parcel) : super() {
        firstPosition = parcel.readInt()
        sectionedPosition = parcel.readInt()
        count = parcel.readInt()
        flagUrl = parcel.readString()
        title = parcel.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(firstPosition)
        dest.writeInt(sectionedPosition)
        dest.writeInt(count)
        dest.writeString(flagUrl)
        dest.writeString(title)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SpeakerSection> = object : Parcelable.Creator<SpeakerSection> {
            override fun createFromParcel(parcel: Parcel): SpeakerSection {
                return SpeakerSection(parcel)
            }

            override fun newArray(size: Int): Array<SpeakerSection?> {
                return arrayOfNulls(size)
            }
        }
    }
}

/*
 * A sponsor list section header that adds an image URL to Section and can be written to a Parcel,
 * so arrays of headers can travel in a Bundle, as the presenter reads them. writeToParcel and the
 * Parcel constructor must keep the same field order: firstPosition, sectionedPosition, title,
 * imageUrl, count.
 */
package com.dalnobex.event.ui.sponsors.list.adapter

import android.os.Parcel
import android.os.Parcelable
import com.dalnobex.event.helper.recyclerview.section.Section
import kotlin.jvm.JvmField

class SponsorHeaderSection : Section, Parcelable {

    var imageUrl: String? = null

    /**
     * Instantiates a new Section.
     *
     * @param firstPosition the first item position
     * @param title         the title
     * @param count         the items count of this section
     */
    constructor(firstPosition: Int, title: String, count: Int = 0) {
        this.firstPosition = firstPosition
        this.title = title
        this.count = count
    }

    /**
     * Used only by CREATOR; unlike the public constructor it also restores sectionedPosition, so a
     * header read back keeps the value it was written with.
     */
    protected constructor(parcel: Parcel) {
        firstPosition = parcel.readInt()
        sectionedPosition = parcel.readInt()
        title = parcel.readString()
        imageUrl = parcel.readString()
        count = parcel.readInt()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(firstPosition)
        dest.writeInt(sectionedPosition)
        dest.writeString(title)
        dest.writeString(imageUrl)
        dest.writeInt(count)
    }

    /**
     * No file descriptors are written, so the flags are zero.
     */
    override fun describeContents(): Int = 0

    companion object {

        @JvmField val CREATOR: Parcelable.Creator<SponsorHeaderSection> = object : Parcelable.Creator<SponsorHeaderSection> {

            override fun createFromParcel(source: Parcel): SponsorHeaderSection = SponsorHeaderSection(source)

            // Parcel fills the null slots afterwards through createFromParcel.
            override fun newArray(size: Int): Array<SponsorHeaderSection?> = arrayOfNulls(size)
        }
    }

}

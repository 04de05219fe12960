/*
 * Describes one section of the product list, holding its first position, title and item count, and
 * makes it Parcelable. That is how the presenter reads the section map out of a message bundle.
 */
package com.dalnobex.event.ui.product.list.adapter

import android.os.Parcel
import android.os.Parcelable
import com.dalnobex.event.helper.recyclerview.section.Section

class ProductSection : Section, Parcelable {

    @JvmOverloads
    constructor(firstPosition: Int, title: String, count: Int = 0) {
        this.firstPosition = firstPosition
        this.title = title
        // count defaults to 0 when omitted, and @JvmOverloads makes the two-argument form callable
        // from Java.
        this.count = count
    }

    /**
     * The three ints are written, then the title.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(firstPosition)
        dest.writeInt(sectionedPosition)
        dest.writeInt(count)
        dest.writeString(title)
    }

    /**
     * No file descriptors are stored, so no content flags are reported.
     */
    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ProductSection> {
            override fun createFromParcel(`in`: Parcel) = ProductSection(`in`)

            override fun newArray(size: Int): Array<ProductSection?> = arrayOfNulls(size)
        }
    }

    /**
     * Reads must stay in the same order as writeToParcel: first position, sectioned position,
     * count, title.
     */
    protected constructor(`in`: Parcel) {
        firstPosition = `in`.readInt()
        sectionedPosition = `in`.readInt()
        count = `in`.readInt()
        title = `in`.readString()
    }
}

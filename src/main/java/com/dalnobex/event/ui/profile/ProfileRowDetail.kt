/*
 * Carries one profile row through a Parcel as id, name and hint.
 */
package com.dalnobex.event.ui.profile

import android.os.Parcel
import android.os.Parcelable

/**
 * One row of the profile screen: a value (name) under its label (hint).
 */
class ProfileRowDetail(val id: Int, val name: String?, val hint: String?) : Parcelable {

    /**
     * The field order here must match the reads in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(hint)
    }

    /**
     * The contents hold no file descriptors, hence 0.
     */
    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<ProfileRowDetail> {
        override fun createFromParcel(parcel: Parcel) = ProfileRowDetail(parcel.readInt(), parcel.readString(), parcel.readString())
        override fun newArray(size: Int) = arrayOfNulls<ProfileRowDetail>(size)
    }
}

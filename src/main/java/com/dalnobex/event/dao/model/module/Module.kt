/*
 * Describes one module by id, name, type and status, filled from JSON via Gson, from a database
 * row via parseCursorDetail, or carried as a Parcelable. The Parcel constructor reads id, name,
 * type and status in the order writeToParcel writes them. It uses readValue for the nullable Ints
 * and readString for the Strings, so the two methods must change together.
 */
package com.dalnobex.event.dao.model.module

import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Module() : Parcelable {

    @Expose
    @SerializedName("id")
    var id: Int? = null

    @Expose
    @SerializedName("name")
    var name: String? = null

    @Expose
    @SerializedName("type")
    var type: String? = null

    @Expose
    @SerializedName("status")
    var status: Int? = null
        get() {
            return field ?: 0
        }

    constructor(name: String) : this() {
        this.name = name
    }

    constructor(parcel: Parcel) : this() {
        id = parcel.readValue(Int::class.java.classLoader) as? Int
        name = parcel.readString()
        type = parcel.readString()
        status = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeString(name)
        parcel.writeString(type)
        parcel.writeValue(status)
    }

    override fun describeContents(): Int {
        return 0
    }

    fun parseCursorDetail(cursor: Cursor) : Module {
        // Reads the app_edition_id, am_name, am_type and am_status columns of the current row, and
        // a missing column throws IllegalArgumentException.
        id        = cursor.getInt(cursor.getColumnIndexOrThrow("app_edition_id"))
        name      = cursor.getString(cursor.getColumnIndexOrThrow("am_name"))
        type      = cursor.getString(cursor.getColumnIndexOrThrow("am_type"))
        status    = cursor.getInt(cursor.getColumnIndexOrThrow("am_status"))
        return this
    }

    companion object CREATOR : Parcelable.Creator<Module> {
        override fun createFromParcel(parcel: Parcel): Module {
            return Module(parcel)
        }

        override fun newArray(size: Int): Array<Module?> {
            return arrayOfNulls(size)
        }
    }
}

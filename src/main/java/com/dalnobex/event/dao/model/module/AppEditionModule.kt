/*
 * Holds one module entry of an app edition. It is filled from JSON through Gson, from a database
 * row through parseCursorDetail, or by the constructors for locally built menu entries, and it
 * moves between Android components as a Parcelable. parseCursorDetail fills its own ids and then
 * builds the nested Module from the same cursor row. The Parcel constructor and writeToParcel move
 * the same seven fields in one fixed order, with the nested Module last.
 */
package com.dalnobex.event.dao.model.module

import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AppEditionModule() : Parcelable {

    @Expose
    @SerializedName("id")
    var id: Int? = null

    @Expose
    @SerializedName("module_order")
    var moduleOrder: Int? = null

    @Expose
    @SerializedName("app_module_id")
    var appModuleId: Int? = null

    var action: String? = null

    var subTitle: String? = null
    var menuIconDrawable: Int = 0

    @Expose
    @SerializedName("app_module")
    var appModule: Module? = null
        get() {
            if (field == null)
                field = Module()
            return field
        }

    constructor(id: Int, module: Module, menuIconDrawable: Int) : this() {
        this.id = id
        this.menuIconDrawable = menuIconDrawable
        this.appModule = module
    }

    constructor(id: Int, module: Module, subTitle: String, menuIconDrawable: Int) : this(id, module, menuIconDrawable) {
        this.subTitle = subTitle
    }

    constructor(parcel: Parcel) : this() {
        id = parcel.readValue(Int::class.java.classLoader) as? Int
        moduleOrder = parcel.readValue(Int::class.java.classLoader) as? Int
        appModuleId = parcel.readValue(Int::class.java.classLoader) as? Int
        // This is a non-null cast; it holds for parcels made by this class because writeToParcel
        // always writes menuIconDrawable as an Int.
        menuIconDrawable = parcel.readValue(Int::class.java.classLoader) as Int
        subTitle = parcel.readValue(String::class.java.classLoader) as? String
        action = parcel.readValue(String::class.java.classLoader) as? String

        appModule = parcel.readParcelable(Module::class.java.classLoader)
    }

    // Must match the read order of the Parcel constructor
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeValue(moduleOrder)
        parcel.writeValue(appModuleId)
        parcel.writeValue(menuIconDrawable)
        parcel.writeValue(subTitle)
        parcel.writeValue(action)
        parcel.writeParcelable(appModule, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    fun parseCursorDetail(cursor: Cursor) : AppEditionModule {
        // Reads the app_module_id and am_order columns of the current row, and a missing column
        // throws IllegalArgumentException.
        id              = cursor.getInt(cursor.getColumnIndexOrThrow("app_module_id"))
        moduleOrder     = cursor.getInt(cursor.getColumnIndexOrThrow("am_order"))
        appModule = Module().parseCursorDetail(cursor)
        return this
    }

    companion object CREATOR : Parcelable.Creator<AppEditionModule> {
        override fun createFromParcel(parcel: Parcel): AppEditionModule {
            return AppEditionModule(parcel)
        }

        override fun newArray(size: Int): Array<AppEditionModule?> {
            return arrayOfNulls(size)
        }
    }
}

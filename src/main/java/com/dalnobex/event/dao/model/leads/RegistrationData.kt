/*
 * Registrant details (id, first and last name, email, entity name, mobile) that Gson can fill from
 * JSON. As a Parcelable, the object can be passed between Android components.
 */
package com.dalnobex.event.dao.model.leads

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RegistrationData() : Parcelable {

    @Expose
    @SerializedName("registration_id")
    var registrationId: Int? = null

    @Expose
    @SerializedName("first_name")
    var firstName: String? = null

    @Expose
    @SerializedName("email")
    var email: String? = null

    @Expose
    @SerializedName("last_name")
    var lastName: String? = null

    @Expose
    @SerializedName("entity_name")
    var entityName: String? = null

    @Expose
    @SerializedName("mobile")
    var mobile: String? = null

    /**
     * Values must be read in exactly the order writeToParcel writes them. Changing either side
     * alone shifts every later field.
     */
    constructor(parcel: Parcel) : this() {
        // readValue/writeValue keep a null id distinct from 0; the "as? Int" cast turns anything
        // else into null.
        registrationId = parcel.readValue(Int::class.java.classLoader) as? Int
        firstName = parcel.readString()
        email = parcel.readString()
        lastName = parcel.readString()
        entityName = parcel.readString()
        mobile = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(registrationId)
        parcel.writeString(firstName)
        parcel.writeString(email)
        parcel.writeString(lastName)
        parcel.writeString(entityName)
        parcel.writeString(mobile)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android locates a Parcelable's creator through the static field named CREATOR, which this
     * named companion object provides.
     */
    companion object CREATOR : Parcelable.Creator<RegistrationData> {
        override fun createFromParcel(parcel: Parcel): RegistrationData {
            return RegistrationData(parcel)
        }

        /**
         * Returns an array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<RegistrationData?> {
            return arrayOfNulls(size)
        }
    }
}

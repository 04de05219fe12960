/*
 * Holds the exhibitor side of a message as Gson maps it from JSON keys. It adds a fullName
 * property that, when not assigned, joins the first, middle and last names with single spaces.
 */
package com.dalnobex.event.dao.model.message

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ExhibitorInfo {
    @SerializedName("registration_id")
    @Expose
    var registrationId: Int? = null
    @SerializedName("first_name")
    @Expose
    var firstName: String? = null
    @SerializedName("last_name")
    @Expose
    var lastName: String? = null
    @SerializedName("middle_name")
    @Expose
    var middleName: String? = null
    @SerializedName("email")
    @Expose
    var email: String? = null

    // Built from the name parts unless set explicitly
    var fullName: String? = null
        get() {
            if (field == null) {
                val sb = StringBuilder()
                sb.append(firstName ?: "")
                // An empty or null middle or last name is skipped along with its space. For
                // example, first "A", middle "" and last "C" gives "A C". A null first name adds
                // nothing, so a last name alone gets a leading space.
                if (middleName != null && middleName!!.isNotEmpty()) {
                    sb.append(" ")
                    sb.append(middleName)
                }
                if (lastName != null && lastName!!.isNotEmpty()) {
                    sb.append(" ")
                    sb.append(lastName)
                }
                // The joined string is not stored back into the field, so every read rebuilds it.
                return sb.toString()
            }
            return field
        }
}

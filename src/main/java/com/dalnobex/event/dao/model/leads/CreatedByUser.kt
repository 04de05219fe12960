/*
 * Gson-mapped user record with separate first, last and combined name fields; a missing id reads
 * back as 0 instead of null.
 */
package com.dalnobex.event.dao.model.leads

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CreatedByUser {

    @SerializedName("first_name")
    @Expose
    var firstName: String? = null

    @SerializedName("last_name")
    @Expose
    var lastName: String? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("id")
    @Expose
    var id: Int? = null
        get() = field ?: 0

    @SerializedName("email")
    @Expose
    var email: String? = null

}

/*
 * Maps an event record from JSON through Gson: numeric id, short and full names, description,
 * website and logo. All fields are nullable and stay null when their key is absent.
 */
package com.dalnobex.event.dao.model.auth

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Event {

    @SerializedName("event_id")
    @Expose
    var eventId: Int? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("full_name")
    @Expose
    var fullName: String? = null

    @SerializedName("description")
    @Expose
    var description: String? = null

    @SerializedName("website")
    @Expose
    var website: String? = null

    @SerializedName("logo")
    @Expose
    var logo: String? = null

}

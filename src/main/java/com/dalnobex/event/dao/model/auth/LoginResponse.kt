/*
 * Gson maps a login reply onto this model: a top-level status code, a token and an error text,
 * plus a Registration that can nest an Exhibitor. Gson writes fields by reflection and skips the
 * property setters. Getters are still used when Kotlin code reads a value, so several ids read as
 * 0, and error reads as a fixed message, when the JSON omitted them. Serializing this object back
 * with Gson would still write the raw nulls, because Gson reads fields, not getters.
 */
package com.dalnobex.event.dao.model.auth

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LoginResponse {


    /**
     * Declared inner, so each instance holds a reference to an enclosing LoginResponse, unlike the
     * nested Registration that contains it. Every field stays nullable, with no fallback getters.
     */
    inner class Exhibitor {
        @Expose
        @SerializedName("booth_number")
        var boothNumber: String? = null

        @Expose
        @SerializedName("catalog_name")
        var catalogName: String? = null

        @Expose
        @SerializedName("country_id")
        var countryId: Int? = null

        @Expose
        @SerializedName("created_at")
        var createdAt: String? = null

        @Expose
        @SerializedName("edition_id")
        var editionId: Int? = null

        @Expose
        @SerializedName("entity_id")
        var entityId: Int? = null

        @Expose
        @SerializedName("event_id")
        var eventId: Int? = null

        @Expose
        @SerializedName("exhibitor_id")
        var exhibitorId: Int? = null

        /**
         * Typed Any, so Gson stores whatever JSON type arrives here (a number, string, map or
         * null), and callers must check the type before using it; xAxis and yAxis below work the
         * same way.
         */
        @Expose
        @SerializedName("floor_plan_id")
        var floorPlanId: Any? = null

        @Expose
        @SerializedName("logo")
        var logo: String? = null

        @Expose
        @SerializedName("profile")
        var profile: String? = null

        @Expose
        @SerializedName("short_name")
        var shortName: String? = null

        @Expose
        @SerializedName("status")
        var status: Int? = null

        @Expose
        @SerializedName("updated_at")
        var updatedAt: String? = null

        @Expose
        @SerializedName("x_axis")
        var xAxis: Any? = null

        @Expose
        @SerializedName("y_axis")
        var yAxis: Any? = null
    }


    /**
     * The getters on editionId, eventId, exhibitorAppAccess, exhibitorId and registrationId turn a
     * null field into 0. A reply without "event_id" therefore reads eventId as 0, so 0 cannot be
     * told apart from a missing key.
     */
    class Registration {
        @Expose
        @SerializedName("edition_id")
        var editionId: Int? = null
            get() = field ?: 0

        @Expose
        @SerializedName("email")
        var email: String? = null

        @Expose
        @SerializedName("entity_address")
        var entityAddress: String? = null

        @Expose
        @SerializedName("entity_city_id")
        var entityCityId: Int? = null

        @Expose
        @SerializedName("entity_country_id")
        var entityCountryId: Int? = null

        @Expose
        @SerializedName("entity_email")
        var entityEmail: String? = null

        @Expose
        @SerializedName("entity_fax")
        var entityFax: Any? = null

        @Expose
        @SerializedName("entity_id")
        var entityId: Int? = null

        @Expose
        @SerializedName("entity_name")
        var entityName: String? = null

        @Expose
        @SerializedName("entity_phone")
        var entityPhone: String? = null

        @Expose
        @SerializedName("entity_state_id")
        var entityStateId: Int? = null

        @Expose
        @SerializedName("entity_website")
        var entityWebsite: String? = null

        @Expose
        @SerializedName("event_id")
        var eventId: Int? = null
            get() = field ?: 0

        @Expose
        @SerializedName("exhibitor")
        var exhibitor: Exhibitor? = null

        @Expose
        @SerializedName("exhibitor_app_access")
        var exhibitorAppAccess: Int? = null
            get() = field ?: 0

        @Expose
        @SerializedName("exhibitor_id")
        var exhibitorId: Int? = null
            get() = field ?: 0

        @Expose
        @SerializedName("first_name")
        var firstName: String? = null

        @Expose
        @SerializedName("gender")
        var gender: String? = null

        @Expose
        @SerializedName("last_name")
        var lastName: String? = null

        @Expose
        @SerializedName("middle_name")
        var middleName: String? = null

        @Expose
        @SerializedName("mobile")
        var mobile: String? = null

        @Expose
        @SerializedName("phone")
        var phone: String? = null

        @Expose
        @SerializedName("registration_category_id")
        var registrationCategoryId: Int? = null

        @Expose
        @SerializedName("registration_id")
        var registrationId: Int? = null
            get() = field ?: 0
    }

    /**
     * Any reply without an "error" key reads as "Registration not found", whatever status_code
     * says, so this text alone does not show that the login failed.
     */
    @Expose
    @SerializedName("error")
    var error: String? = null
        get() = field ?: "Registration not found"

    @Expose
    @SerializedName("registration")
    var registration: Registration? = null

    /**
     * This is a non-null Int that starts at 0 from its initializer, so a reply without
     * "status_code" leaves it at 0.
     */
    @Expose
    @SerializedName("status_code")
    var statusCode = 0

    @Expose
    @SerializedName("token")
    var token: String? = null
}

/*
 * Maps one edition record from JSON through Gson: location and event ids, descriptive text,
 * schedule strings, status flags, manager contacts and audit fields. One helper normalises a
 * social handle, and the unannotated fields at the end hold split date parts. Those parts are
 * separate from start and end, so changing them does not change the parsed values.
 */
package com.dalnobex.event.dao.model.auth

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Edition {

    @SerializedName("edition_id")
    @Expose
    var editionId: Int? = null

    @SerializedName("currency_id")
    @Expose
    var currencyId: Int? = null

    @SerializedName("country_id")
    @Expose
    var countryId: Int? = null

    @SerializedName("state_id")
    @Expose
    var stateId: Int? = null

    @SerializedName("city_id")
    @Expose
    var cityId: Int? = null

    /**
     * Typed Any?, so Gson keeps whatever JSON value arrives: a number becomes a Double, a string a
     * String and an object a map, and readers must check the type.
     */
    @SerializedName("time_zone_id")
    @Expose
    var timeZoneId: Any? = null

    @SerializedName("event_id")
    @Expose
    var eventId: Int? = null

    @SerializedName("vat")
    @Expose
    var vat: String? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("description")
    @Expose
    var description: String? = null

    @SerializedName("address_line_1")
    @Expose
    var addressLine1: String? = null

    @SerializedName("address_line_2")
    @Expose
    var addressLine2: String? = null

    @SerializedName("logo")
    @Expose
    var logo: String? = null

    @SerializedName("url")
    @Expose
    var url: String? = null

    @SerializedName("stage")
    @Expose
    var stage: String? = null

    @SerializedName("start")
    @Expose
    var start: String? = null

    @SerializedName("end")
    @Expose
    var end: String? = null

    @SerializedName("status")
    @Expose
    var status: Int? = null

    @SerializedName("registration_closed_message")
    @Expose
    var registrationClosedMessage: String? = null

    @SerializedName("registration_form_status")
    @Expose
    var registrationFormStatus: Int? = null

    @SerializedName("footer_information")
    @Expose
    var footerInformation: String? = null

    @SerializedName("twitter_mention")
    @Expose
    var twitterMention: String? = null

    // Prefixes a non-empty handle with "@"; null or empty input gives null.
    fun validateMention(field: String?): String? {
            // field is non-null past the first test because isNullOrEmpty returned false; "event"
            // becomes "@event", while "@event" is returned unchanged.
            return if (field.isNullOrEmpty())  null else
                if (field!!.startsWith("@"))  field
                else  "@" + field
        }

    @SerializedName("terms_url")
    @Expose
    var termsUrl: String? = null

    @SerializedName("email_verification_required")
    @Expose
    var emailVerificationRequired: Int? = null

    @SerializedName("edition_manager_name")
    @Expose
    var editionManagerName: String? = null

    @SerializedName("edition_manager_email")
    @Expose
    var editionManagerEmail: String? = null

    @SerializedName("edition_manager_phone")
    @Expose
    var editionManagerPhone: String? = null

    @SerializedName("created_at")
    @Expose
    var createdAt: String? = null

    @SerializedName("created_by")
    @Expose
    var createdBy: Int? = null

    @SerializedName("updated_at")
    @Expose
    var updatedAt: String? = null

    @SerializedName("updated_by")
    @Expose
    var updatedBy: Int? = null

    var startDateFullMonth: String? = null
        get() = field ?: ""

    var startDateMonth: String? = null
        get() = field ?: ""

    /**
     * startYear, startTime, endYear and endTime have no such getter and can still read as null.
     */
    var startYear: String? = null

    var startTime: String? = null

    var endDateFullMonth: String? = null
        get() = field ?: ""

    var endDateMonth: String? = null
        get() =  field ?: ""

    var endYear: String? = null

    var endTime: String? = null

}

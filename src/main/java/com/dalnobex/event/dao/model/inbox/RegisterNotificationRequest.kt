/*
 * Gson-serialized body for registering a device for notifications, holding registration, device,
 * token and event details.
 */
package com.dalnobex.event.dao.model.inbox

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RegisterNotificationRequest {
    @SerializedName("status")
    @Expose
    var status: Int? = null

    /**
     * Sent under registration_category_id; as a non-null Int it is always written, defaulting to
     * 0, unlike the nullable fields that Gson omits when null.
     */
    @SerializedName("registration_category_id")
    @Expose
    var registrationType: Int = 0

    @SerializedName("registration_id")
    @Expose
    var registrationId: Int = 0

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("device_id")
    @Expose
    var deviceId: String? = null

    @SerializedName("fcm_token")
    @Expose
    var fcmToken: String? = null

    @SerializedName("device_type")
    @Expose
    var deviceType: String? = null

    @SerializedName("edition_id")
    @Expose
    var editionId: Int? = null

    @SerializedName("event_id")
    @Expose
    var eventId: Int? = null

    @SerializedName("token")
    @Expose
    var token: String? = null
}

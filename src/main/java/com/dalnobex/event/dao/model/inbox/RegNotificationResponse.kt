/*
 * Gson target for the device-registration reply, carrying a message, a success flag and the stored
 * notification user record. Most of the record's fields are private and only four of them offer
 * read access; Gson fills all of them through reflection.
 */
package com.dalnobex.event.dao.model.inbox

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RegNotificationResponse {

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("response")
    @Expose
    var response: Boolean = false

    @SerializedName("notification_user")
    @Expose
    var notificationUser: NotificationUser? = null

    class NotificationUser {
        @SerializedName("id")
        @Expose
        var id: Int? = null
            /**
             * Private setters leave assignment to Gson and this class; outside code can only read.
             */
            private set

        @SerializedName("registration_id")
        @Expose
        private val registrationId: Int? = null

        @SerializedName("registration_type")
        @Expose
        private val registrationType: Int? = null

        @SerializedName("device_id")
        @Expose
        private val deviceId: String? = null

        @SerializedName("fcm_token")
        @Expose
        var fcmToken: String? = null
            private set

        @SerializedName("device_type")
        @Expose
        private val deviceType: String? = null

        @SerializedName("event_id")
        @Expose
        private val eventId: Int? = null

        @SerializedName("edition_id")
        @Expose
        private val editionId: Int? = null

        @SerializedName("updated_at")
        @Expose
        var updatedAt: String? = null
            private set

        @SerializedName("created_at")
        @Expose
        var createdAt: String? = null
            private set
    }
}

/*
 * Gson-mapped request body naming a device token, event, edition and a from_date; with Gson's
 * default settings, fields left null are omitted when serialized.
 */
package com.dalnobex.event.dao.model.inbox

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetNotificationRequest {
    @SerializedName("fcm_token")
    @Expose
    var fcmToken: String? = null

    @SerializedName("event_id")
    @Expose
    var eventId: Int? = null

    @SerializedName("edition_id")
    @Expose
    var editionId: Int? = null

    @SerializedName("from_date")
    @Expose
    var fromDate: String? = null
}

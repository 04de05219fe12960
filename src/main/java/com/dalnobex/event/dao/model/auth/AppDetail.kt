/*
 * Gson model of an app record: access and hash keys, id, name, an offline image with its show
 * flag, and a status. showOfflineImage and status are non-null Ints starting at 0, unlike the
 * nullable fields.
 */
package com.dalnobex.event.dao.model.auth

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AppDetail {

    @SerializedName("access_key")
    @Expose
    var accessKey: String? = null

    @SerializedName("hash_key")
    @Expose
    var hashKey: String? = null

    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("offline_image")
    @Expose
    var offlineImage: String? = null

    @SerializedName("show_offline_image")
    @Expose
    var showOfflineImage: Int = 0

    @SerializedName("status")
    @Expose
    var status: Int = 0

}

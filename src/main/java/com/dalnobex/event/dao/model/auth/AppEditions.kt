/*
 * Holds a JSON response that Gson maps by each @SerializedName key: app details, its list of
 * editions, a storage URL, a status code and error text. Every field is nullable, so any key
 * missing from the JSON leaves its field null.
 */
package com.dalnobex.event.dao.model.auth

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AppEditions {

    @SerializedName("error")
    @Expose
    var error: String? = null

    @SerializedName("app")
    @Expose
    var appDetail: AppDetail? = null

    @SerializedName("app_editions")
    @Expose
    var appEditions: List<AppEdition>? = null

    @SerializedName("storage_url")
    @Expose
    var storageUrl: String? = null

    @SerializedName("status_code")
    @Expose
    var statusCode: Int? = null

}

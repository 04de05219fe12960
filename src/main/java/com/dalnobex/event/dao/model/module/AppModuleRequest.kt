/*
 * Gson request body for a module list, sent as token, app_edition_id and type; with Gson's default
 * settings, fields left null are omitted.
 */
package com.dalnobex.event.dao.model.module

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AppModuleRequest {

    @Expose
    @SerializedName("token")
    var token: String? = null

    @Expose
    @SerializedName("app_edition_id")
    var appEditionId: Int? = null

    @Expose
    @SerializedName("type")
    var type: String? = null
}

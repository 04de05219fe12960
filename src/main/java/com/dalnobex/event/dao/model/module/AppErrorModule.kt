/*
 * Gson model for the error part of a module-list response, holding app_edition_id and type, each
 * as a list of strings.
 */
package com.dalnobex.event.dao.model.module

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AppErrorModule {

    @Expose
    @SerializedName("app_edition_id")
    var appEditionId: List<String>? = null

    @Expose
    @SerializedName("type")
    var type: List<String>? = null
}

/*
 * Gson model of the module-list response: a status code, the AppEditionModule entries and an
 * AppErrorModule, each left null when absent from the JSON.
 */
package com.dalnobex.event.dao.model.module

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AppModule {

    @Expose
    @SerializedName("status_code")
    var statusCode: Int? = null

    @Expose
    @SerializedName("app_edition_modules")
    var appEditionModule: List<AppEditionModule>? = null

    @Expose
    @SerializedName("error")
    var error: AppErrorModule? = null
}

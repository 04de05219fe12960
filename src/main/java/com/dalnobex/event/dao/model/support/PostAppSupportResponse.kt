/*
 * Holds the reply to a support request, which Gson reads from its message key.
 */
package com.dalnobex.event.dao.model.support

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PostAppSupportResponse {
    @SerializedName("message")
    @Expose
    var message: String? = null
}

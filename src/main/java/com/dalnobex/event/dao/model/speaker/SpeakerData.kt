/*
 * Wraps the JSON envelope whose "data" key holds the speaker list.
 */
package com.dalnobex.event.dao.model.speaker

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SpeakerData {
    @SerializedName("data")
    @Expose
    var data:List<SpeakerDetail>?=null
}

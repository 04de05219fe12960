/*
 * Links one speaker to a session, filled by Gson from JSON or from a joined database row by
 * parseCursorDetail. The speakerDetail, sessionDetail and pivot getters create an empty object
 * when they find null and keep it, so callers always get a non-null value despite the nullable
 * type. A setter can store null again, and the next get replaces it with a fresh empty object.
 */
package com.dalnobex.event.dao.model.session

import android.database.Cursor

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.dalnobex.event.dao.model.speaker.SpeakerDetail

class SessionSpeaker {
    @SerializedName("id")
    @Expose
    var sessionId: Int? = null

    @SerializedName("role")
    @Expose
    var role: String? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("speaker_id")
    @Expose
    var speakerId: Int? = null

    private var speakerDetail: SpeakerDetail? = null

    fun getSpeakerDetail(): SpeakerDetail? {
        speakerDetail = speakerDetail ?: SpeakerDetail()
        return speakerDetail
    }

    fun setSpeakerDetail(speakerDetail: SpeakerDetail?) {
        this.speakerDetail = speakerDetail
    }

    private var sessionDetail: SessionDetail? = null

    fun getSessionDetail(): SessionDetail? {
        sessionDetail = sessionDetail ?: SessionDetail()
        return sessionDetail
    }

    fun setSessionDetail(sessionDetail: SessionDetail?) {
        this.sessionDetail = sessionDetail
    }

    @SerializedName("pivot")
    @Expose
    private var pivot: Pivot? = null

    fun getPivot(): Pivot? {
        pivot = pivot ?: Pivot()
        return pivot
    }

    fun setPivot(pivot: Pivot?) {
        this.pivot = pivot
    }

    class Pivot {
        @SerializedName("speaker_role_id")
        @Expose
        var speakerRoleId: Int? = null

        @SerializedName("speaker_id")
        @Expose
        var speakerId: Int? = null

        @SerializedName("session_id")
        @Expose
        var sessionId: Int? = null

        @SerializedName("id")
        @Expose
        var id: Int? = null
    }

    /**
     * Replaces pivot with a new Pivot built from the sp_se_ columns, so any pivot loaded earlier,
     * including its id, is dropped. name comes from the sp_se_speaker_role column, and sessionId,
     * role and speakerId on the outer object stay as they were. Returns this so the call can be
     * chained after construction.
     */
    fun parseCursorDetail(cursor: Cursor) : SessionSpeaker{
        pivot = Pivot()
        pivot?.speakerRoleId = cursor.getInt(cursor.getColumnIndex("sp_se_speaker_role_id"))
        pivot?.speakerId = cursor.getInt(cursor.getColumnIndex("sp_se_speaker_id"))
        pivot?.sessionId = cursor.getInt(cursor.getColumnIndex("sp_se_session_id"))

        this.name = cursor.getString(cursor.getColumnIndex("sp_se_speaker_role"))
        return this
    }

}

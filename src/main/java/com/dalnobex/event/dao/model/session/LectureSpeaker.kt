/*
 * Models one speaker's link to a lecture, filled either by Gson from the JSON fields marked
 * @Expose or from a database row through parseCursorDetail. The cursor path builds a fresh Pivot
 * holding the join row's ids and copies the role column into both name and role. speakerDetail,
 * lectureDetail and getPivot each create an empty object on first read and keep it, so callers
 * never get null from them.
 */
package com.dalnobex.event.dao.model.session

import android.database.Cursor

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.dalnobex.event.dao.model.speaker.SpeakerDetail

class LectureSpeaker {

    @Expose
    @SerializedName("speaker_id")
    var speakerId: Int? = null
    @Expose
    @SerializedName("role")
    var role: String? = null
    @Expose
    @SerializedName("id")
    var id: Int? = null
    @Expose
    @SerializedName("name")
    var name: String? = null
    @Expose
    @SerializedName("pivot")
    private var pivot: Pivot? = null
    var speakerDetail: SpeakerDetail? = null
        get() {
            field = field ?: SpeakerDetail()
            return field
        }
    var lectureDetail: LectureDetail? = null
        get() {
            field = field ?: LectureDetail()
            return field
        }

    /**
     * Replaces any existing pivot, so ids set earlier from JSON or a previous row are lost;
     * returns this so calls can be chained.
     */
    fun parseCursorDetail(cursor: Cursor): LectureSpeaker {
        pivot = Pivot()
        pivot?.let {
            it.lectureSpeakerId = cursor.getInt(cursor.getColumnIndex("lt_sp_lecture_speaker_id"))//Id in DB
            it.lectureId = cursor.getInt(cursor.getColumnIndex("lt_sp_lecture_id"))
            it.speakerId = cursor.getInt(cursor.getColumnIndex("lt_sp_speaker_id"))
            it.speakerRoleId = cursor.getInt(cursor.getColumnIndex("lt_sp_speaker_role_id"))
        }
        name = cursor.getString(cursor.getColumnIndex("lt_sp_speaker_role"))
        role = name

        return this
    }

    /**
     * Unlike the raw field, this never returns null, because a missing pivot is created here and
     * stored.
     */
    fun getPivot(): Pivot {
        pivot = pivot ?: Pivot()
        return pivot as Pivot
    }

    fun setPivot(pivot: Pivot?) {
        this.pivot = pivot
    }

    class Pivot {
        @Expose
        @SerializedName("lecture_id")
        var lectureId: Int? = null
        @Expose
        @SerializedName("speaker_id")
        var speakerId: Int? = null
        @Expose
        @SerializedName("speaker_role_id")
        var speakerRoleId: Int = 0
        @Expose
        @SerializedName("id")
        var lectureSpeakerId: Int? = null

    }

}

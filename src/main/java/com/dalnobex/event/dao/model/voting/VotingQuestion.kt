/*
 * Models one voting question together with its list of options, filled by Gson from JSON or by
 * parseCursorDetail from a database row. Flags such as multiselect and visible are kept as Ints,
 * exactly as delivered.
 */
package com.dalnobex.event.dao.model.voting

import android.database.Cursor

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class VotingQuestion {

    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("event_id")
    @Expose
    var eventId: Int? = null

    @SerializedName("edition_id")
    @Expose
    var editionId: Int? = null

    @SerializedName("voting_subject_id")
    @Expose
    var subjectId: Int? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("order")
    @Expose
    var questionOrder: Int? = null

    @SerializedName("options_count")
    @Expose
    var optionsCount: Int? = null

    @SerializedName("answers_count")
    @Expose
    var answersCount: Int? = null

    @SerializedName("multiselect")
    @Expose
    var multiselect: Int? = null

    @SerializedName("question_image")
    @Expose
    var image: String? = null

    @SerializedName("visible")
    @Expose
    var visible: Int? = null

    @SerializedName("created_at")
    @Expose
    var createdOn: String? = null

    @SerializedName("updated_at")
    @Expose
    var updatedOn: String? = null

    @SerializedName("options")
    @Expose
    var votingOptions: List<VotingOption>? = null

    /**
     * Copies the vq_-prefixed columns of the cursor's current row into this instance and returns
     * it, so the caller must have moved the cursor onto a row first. eventId, editionId,
     * optionsCount, the timestamps and votingOptions are not read here and keep their previous
     * values.
     */
    fun parseCursorDetail(cursor: Cursor): VotingQuestion {
        id = cursor.getInt(cursor.getColumnIndex("vq_id"))
        subjectId = cursor.getInt(cursor.getColumnIndex("vq_subject_id"))
        name = cursor.getString(cursor.getColumnIndex("vq_name"))
        questionOrder = cursor.getInt(cursor.getColumnIndex("vq_order"))
        image = cursor.getString(cursor.getColumnIndex("vq_image"))
        multiselect = cursor.getInt(cursor.getColumnIndex("vq_multiselect"))
        visible = cursor.getInt(cursor.getColumnIndex("vq_visible"))
        answersCount = cursor.getInt(cursor.getColumnIndex("vq_answer_count"))
        return this
    }
}

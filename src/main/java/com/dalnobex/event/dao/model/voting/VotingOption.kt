/*
 * Models one answer option of a voting question, filled by Gson from JSON, by parseCursorDetail
 * from a database row, or from a Parcel. Callers set checked for selection and totalAnswerCount so
 * that percentage gives this option's share of all answers. The Parcel constructor and
 * writeToParcel must keep the same field order. votingAnswers, totalAnswerCount and
 * totalPercentage are not written, so a parcelled copy comes back with their defaults.
 */
package com.dalnobex.event.dao.model.voting

import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class VotingOption() : Parcelable {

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

    @SerializedName("voting_question_id")
    @Expose
    var questionId: Int? = null

    /**
     * Has no Gson annotations, so JSON does not fill it when Gson accepts only exposed fields. It
     * is set from the cursor and carried through the Parcel.
     */
    var answerId: Int? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("order")
    @Expose
    var optionOrder: Int? = null

    @SerializedName("answers_count")
    @Expose
    var answerCount: Int? = null

    @SerializedName("created_at")
    @Expose
    var createdOn: String? = null

    @SerializedName("updated_at")
    @Expose
    var updatedOn: String? = null

    @SerializedName("answers")
    @Expose
    var votingAnswers: List<VotingAnswer>? = null

    /**
     * Denominator for percentage; stays 0 until a caller sets it.
     */
    var totalAnswerCount: Int = 0

    var checked: Boolean = false

    var totalPercentage: Float = 0F

    /**
     * Gives this option's share of totalAnswerCount in percent: answerCount 3 with
     * totalAnswerCount 12 gives 3/12*100 = 25. A zero total returns 0 so nothing is divided by
     * zero, and a null answerCount counts as 0.
     */
    val percentage: Float
        get() {
            if (totalAnswerCount == 0) {
                return 0F
            }
            return (answerCount?:0).toFloat()/totalAnswerCount * 100F
        }

    constructor(parcel: Parcel) : this() {
        id = parcel.readValue(Int::class.java.classLoader) as? Int
        eventId = parcel.readValue(Int::class.java.classLoader) as? Int
        editionId = parcel.readValue(Int::class.java.classLoader) as? Int
        subjectId = parcel.readValue(Int::class.java.classLoader) as? Int
        questionId = parcel.readValue(Int::class.java.classLoader) as? Int
        answerId = parcel.readValue(Int::class.java.classLoader) as? Int
        name = parcel.readString()
        optionOrder = parcel.readValue(Int::class.java.classLoader) as? Int
        answerCount = parcel.readValue(Int::class.java.classLoader) as? Int
        createdOn = parcel.readString()
        updatedOn = parcel.readString()
        // checked was written as one byte, 1 for true and 0 for false.
        checked = parcel.readByte() != 0.toByte()
    }

    /**
     * Copies the vo_-prefixed columns of the cursor's current row into this instance and returns
     * it. eventId, editionId and the timestamps keep their previous values.
     */
    fun parseCursorDetail(cursor: Cursor): VotingOption {
        id = cursor.getInt(cursor.getColumnIndex("vo_id"))
        subjectId = cursor.getInt(cursor.getColumnIndex("vo_subject_id"))
        questionId = cursor.getInt(cursor.getColumnIndex("vo_question_id"))
        answerId = cursor.getInt(cursor.getColumnIndex("vo_question_id"))
        name = cursor.getString(cursor.getColumnIndex("vo_name"))
        optionOrder = cursor.getInt(cursor.getColumnIndex("vo_order"))
        answerCount = cursor.getInt(cursor.getColumnIndex("vo_answer_count"))
        return this
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeValue(eventId)
        parcel.writeValue(editionId)
        parcel.writeValue(subjectId)
        parcel.writeValue(questionId)
        parcel.writeValue(answerId)
        parcel.writeString(name)
        parcel.writeValue(optionOrder)
        parcel.writeValue(answerCount)
        parcel.writeString(createdOn)
        parcel.writeString(updatedOn)
        parcel.writeByte(if (checked) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VotingOption> {
        override fun createFromParcel(parcel: Parcel): VotingOption {
            return VotingOption(parcel)
        }

        override fun newArray(size: Int): Array<VotingOption?> {
            return arrayOfNulls(size)
        }
    }


}

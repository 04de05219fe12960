/*
 * Carries one voting answer that Gson reads from the JSON keys named in the annotations, and lets
 * it pass between Android components as a Parcelable. A Parcel is read back by position, so
 * writeToParcel and the Parcel constructor must handle fields in the same order. CREATOR rebuilds
 * instances through that constructor.
 */
package com.dalnobex.event.dao.model.voting

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class VotingAnswer() : Parcelable {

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

    @SerializedName("voting_option_id")
    @Expose
    var optionId: Int? = null

    @SerializedName("registration_id")
    @Expose
    var registrationId: String? = null

    @SerializedName("device_id")
    @Expose
    var deviceId: String? = null

    @SerializedName("created_at")
    @Expose
    var createdOn: String? = null

    @SerializedName("updated_at")
    @Expose
    var updatedOn: String? = null

    /**
     * Reads each Int with readValue, so a null written by writeValue comes back as null. If the
     * value is not an Int, the as? cast leaves the field null instead of throwing.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readValue(Int::class.java.classLoader) as? Int
        eventId = parcel.readValue(Int::class.java.classLoader) as? Int
        editionId = parcel.readValue(Int::class.java.classLoader) as? Int
        subjectId = parcel.readValue(Int::class.java.classLoader) as? Int
        questionId = parcel.readValue(Int::class.java.classLoader) as? Int
        optionId = parcel.readValue(Int::class.java.classLoader) as? Int
        registrationId = parcel.readString()
        deviceId = parcel.readString()
        createdOn = parcel.readString()
        updatedOn = parcel.readString()
    }

    /**
     * Mirrors the Parcel constructor: six nullable Ints through writeValue, then four strings. A
     * new field must go at the same position in both.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeValue(eventId)
        parcel.writeValue(editionId)
        parcel.writeValue(subjectId)
        parcel.writeValue(questionId)
        parcel.writeValue(optionId)
        parcel.writeString(registrationId)
        parcel.writeString(deviceId)
        parcel.writeString(createdOn)
        parcel.writeString(updatedOn)
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VotingAnswer> {
        override fun createFromParcel(parcel: Parcel): VotingAnswer {
            return VotingAnswer(parcel)
        }

        override fun newArray(size: Int): Array<VotingAnswer?> {
            return arrayOfNulls(size)
        }
    }
}

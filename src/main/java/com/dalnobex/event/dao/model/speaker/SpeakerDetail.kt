/*
 * Describes a speaker, filled by Gson from JSON, by parseCursorDetail from a row with sp_ prefixed
 * columns, or rebuilt from a Parcel when passed between Android components. writeToParcel and the
 * Parcel constructor carry only the id, ten strings and favorite, in the same order. Lectures,
 * country, sessionSpeakers and both name strings are not parcelled and come back null or empty.
 * The two name strings are computed only by parseCursorDetail.
 */
package com.dalnobex.event.dao.model.speaker

import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.dalnobex.event.dao.model.session.LectureSpeaker
import com.dalnobex.event.dao.model.session.SessionSpeaker
import com.dalnobex.event.master.model.CountryResponse

class SpeakerDetail() : Parcelable {

    @SerializedName("speaker_id")
    @Expose
    var id: Int? = null

    @SerializedName("salutation")
    @Expose
    var salutation: String? = null

    @SerializedName("first_name")
    @Expose
    var speakerFirstName: String? = null

    @SerializedName("middle_name")
    @Expose
    var speakerMiddleName: String? = null

    @SerializedName("last_name")
    @Expose
    var speakerLastName: String? = null

    @SerializedName("title")
    @Expose
    var speakerTitle: String? = null

    @SerializedName("email")
    @Expose
    var speakerEmail: String? = null

    @SerializedName("entity")
    @Expose
    var entity: String? = null

    @SerializedName("bio")
    @Expose
    var speakerBio: String? = null

    @SerializedName("added")
    @Expose
    var speakerCreatedOn: String? = null

    @SerializedName("image")
    @Expose
    var speakerImage: String? = null

    @SerializedName("favorite")
    @Expose
    private var favorite: Boolean? = null

    @SerializedName("lectures")
    @Expose
    var speakerLectures: List<LectureSpeaker>? = null


    @SerializedName("country")
    @Expose
    var country: CountryResponse.Countries? = null

    @SerializedName("sessions")
    @Expose
    var sessionSpeakers: List<SessionSpeaker>? = null

    var fullName = ""

    var fullNameWithSalutation = ""

    /**
     * Must read fields in exactly the order writeToParcel writes them, or every later value
     * shifts. A leading 0 byte means id was null; otherwise an int follows.
     */
    protected constructor(`in`: Parcel) : this() {
        id = if (`in`.readByte().toInt() == 0) null else `in`.readInt()
        salutation = `in`.readString()
        speakerFirstName = `in`.readString()
        speakerMiddleName = `in`.readString()
        speakerLastName = `in`.readString()
        speakerTitle = `in`.readString()
        speakerEmail = `in`.readString()
        entity = `in`.readString()
        speakerBio = `in`.readString()
        speakerCreatedOn = `in`.readString()
        speakerImage = `in`.readString()
        // Tri-state byte: 0 gives null, 1 gives true, and any other value (writeToParcel uses 2)
        // gives false.
        val tmpFavorite = `in`.readByte()
        favorite = if (tmpFavorite.toInt() == 0) null else tmpFavorite == 1.toByte()
    }

    override fun toString(): String {
        return "ID - $id, Name - $speakerFirstName, Email - $speakerEmail"
    }

    /**
     * Returns this unchanged for a null cursor. A missing speaker column raises
     * IllegalArgumentException, while the country columns use getColumnIndex, which gives -1 for a
     * missing column. Call it before reading fullName or fullNameWithSalutation.
     */
    fun parseCursorDetail(cursor: Cursor?): SpeakerDetail {
        if (cursor == null) return this

        id = cursor.getInt(cursor.getColumnIndexOrThrow("sp_speaker_id"))
        salutation = cursor.getString(cursor.getColumnIndexOrThrow("sp_salutation"))
        speakerFirstName = cursor.getString(cursor.getColumnIndexOrThrow("sp_first_name"))
        speakerMiddleName = cursor.getString(cursor.getColumnIndexOrThrow("sp_middle_name"))
        speakerLastName = cursor.getString(cursor.getColumnIndexOrThrow("sp_last_name"))
        speakerTitle = cursor.getString(cursor.getColumnIndexOrThrow("sp_title"))
        entity = cursor.getString(cursor.getColumnIndexOrThrow("sp_entity"))
        speakerBio = cursor.getString(cursor.getColumnIndexOrThrow("sp_bio"))
        speakerEmail = cursor.getString(cursor.getColumnIndexOrThrow("sp_email"))
        speakerImage = cursor.getString(cursor.getColumnIndexOrThrow("sp_img_url"))
        speakerCreatedOn = cursor.getString(cursor.getColumnIndexOrThrow("sp_created_on"))

        // Always replaces country with a new object, even when the row has no country data.
        country = CountryResponse.Countries().apply {
            countryId = cursor.getInt(cursor.getColumnIndex("sp_country_id"))
            country = cursor.getString(cursor.getColumnIndex("sp_country"))
            flagImage = cursor.getString(cursor.getColumnIndex("sp_country_flag_url"))
        }

        // Middle and last names are added with a leading space only when non-empty, and a null
        // first name becomes "". Example: "Ana", null, "Ruiz" gives "Ana Ruiz", but null, "Lee",
        // "Ruiz" gives " Lee Ruiz".
        fullName = java.lang.StringBuilder().apply {
            append(speakerFirstName ?: "")
            if (!TextUtils.isEmpty(speakerMiddleName)) {
                append(" ").append(speakerMiddleName)
            }
            if (!TextUtils.isEmpty(speakerLastName)) {
                append(" ").append(speakerLastName)
            }
        }.toString()

        // With salutation "Dr" the example becomes "Dr Ana Ruiz"; a null or empty salutation adds
        // nothing.
        fullNameWithSalutation = java.lang.StringBuilder().apply {
            append(if (salutation.isNullOrEmpty()) "" else "$salutation ")
            append(fullName)
        }.toString()

        return this
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The presence byte lets the reader restore a null id, and the int follows only after a 1.
        if (id == null) {
            dest.writeByte(0.toByte())
        } else {
            dest.writeByte(1.toByte())
            dest.writeInt(id!!)
        }
        dest.writeString(salutation)
        dest.writeString(speakerFirstName)
        dest.writeString(speakerMiddleName)
        dest.writeString(speakerLastName)
        dest.writeString(speakerTitle)
        dest.writeString(speakerEmail)
        dest.writeString(entity)
        dest.writeString(speakerBio)
        dest.writeString(speakerCreatedOn)
        dest.writeString(speakerImage)
        dest.writeByte((if (favorite == null) 0 else if (favorite == true) 1 else 2).toByte())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SpeakerDetail> =
            object : Parcelable.Creator<SpeakerDetail> {
                override fun createFromParcel(`in`: Parcel): SpeakerDetail {
                    return SpeakerDetail(`in`)
                }

                override fun newArray(size: Int): Array<SpeakerDetail?> {
                    return arrayOfNulls(size)
                }
            }
    }
}

/*
 * Voting subject that Gson fills from server JSON through the annotated fields, or that
 * parseCursorDetail fills from a local database row. parseCursorDetail reads only some of those
 * columns and also sets accessFlag. The flags without @Expose are skipped by a Gson configured to
 * require that annotation, so they keep their false default unless code assigns them.
 */
package com.dalnobex.event.dao.model.voting

import android.database.Cursor

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class VotingSubject {

    @Expose
    @SerializedName("id")
    var id: Int? = null

    @Expose
    @SerializedName("name")
    var name: String? = null

    @Expose
    @SerializedName("description")
    var description: String? = null

    @Expose
    @SerializedName("image")
    var image: String? = null

    @Expose
    @SerializedName("access_code")
    var accessCode: String? = null

    @Expose
    @SerializedName("visible")
    var visible: Int? = null

    @Expose
    @SerializedName("voting_status")
    var votingStatus: String? = null

    @Expose
    @SerializedName("show_on_login")
    var showOnLogin: Int? = null

    @Expose
    @SerializedName("available_for_all")
    var availableForAll: Int? = null

    @Expose
    @SerializedName("event_id")
    var eventId: Int? = null

    @Expose
    @SerializedName("edition_id")
    var editionId: Int? = null

    @Expose
    @SerializedName("created_at")
    var createdOn: String? = null

    @Expose
    @SerializedName("updated_at")
    var updatedOn: String? = null

    // Getter/Setter for Access Flag
    var accessFlag: Boolean = false

    // setter/getter for availability flag
    var isAvailable: Boolean = false

    var isQuestionAvailable: Boolean = false

    @Expose
    @SerializedName("questions")
    var votingQuestions: List<VotingQuestion>? = null

    @Expose
    @SerializedName("categories")
    var categories: List<RegistrationCategory>? = null

    /**
     * Copies the cursor's current row into this object and returns it for chaining. The cursor
     * must already be positioned on a row, and its projection must contain every vs_ column named
     * here. Fields it doesn't read, such as eventId, votingQuestions and categories, keep their
     * earlier values.
     */
    fun parseCursorDetail(cursor: Cursor): VotingSubject {

        id = cursor.getInt(cursor.getColumnIndex("vs_id"))

        name = cursor.getString(cursor.getColumnIndex("vs_name"))

        description = cursor.getString(cursor.getColumnIndex("vs_description"))

        showOnLogin = cursor.getInt(cursor.getColumnIndex("vs_show_on_login"))

        availableForAll = cursor.getInt(cursor.getColumnIndex("vs_available_for_all"))

        image = cursor.getString(cursor.getColumnIndex("vs_image_url"))

        accessCode = cursor.getString(cursor.getColumnIndex("vs_access_code"))

        // Only a stored 1 enables access; 0, 2 or any other value gives false.
        accessFlag = cursor.getInt(cursor.getColumnIndex("vs_access_enabled")) == 1

        visible = cursor.getInt(cursor.getColumnIndex("vs_visible"))

        votingStatus = cursor.getString(cursor.getColumnIndex("vs_voting_status"))

        return this
    }
}

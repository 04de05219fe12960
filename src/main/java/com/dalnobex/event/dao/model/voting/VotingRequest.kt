/*
 * Gson request model that names an event, edition, voting subject, question and option by id,
 * along with an answer id and a device id. Under Gson's default settings, null fields are left out
 * of the JSON.
 */
package com.dalnobex.event.dao.model.voting

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class VotingRequest {
    @SerializedName("event_id")
    @Expose
    var eventId: Int? = null

    @SerializedName("edition_id")
    @Expose
    var editionId: Int? = null

    @SerializedName("voting_subject_id")
    @Expose
    var votingSubjectId: Int? = null

    @SerializedName("voting_question_id")
    @Expose
    var votingQuestionId: Int? = null

    @SerializedName("voting_option_id")
    @Expose
    var votingOptionId: Int? = null

    @SerializedName("answer_id")
    @Expose
    var answerId: Int? = null

    @SerializedName("device_id")
    @Expose
    var deviceId: String? = null
}

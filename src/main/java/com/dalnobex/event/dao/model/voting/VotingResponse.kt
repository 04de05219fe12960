/*
 * Gson model for a voting reply: a status code, a participants map from strings to integers, the
 * caller's own answers and the voting subjects, each null when absent.
 */
package com.dalnobex.event.dao.model.voting

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class VotingResponse {

    @Expose
    @SerializedName("status_code")
    var statusCode: Int? = null

    @Expose
    @SerializedName("participants")
    var participants: Map<String, Int>? = null

    @Expose
    @SerializedName("my_answers")
    var myAnswers: List<VotingAnswer>? = null

    @Expose
    @SerializedName("voting_subjects")
    var votingSubjects: List<VotingSubject>? = null
}

/*
 * Defines the MVP contract for the voting-subject list. The presenter loads subjects for an
 * edition and handles the code dialog's result, and the view shows the list, the empty state,
 * messages and the refresh indicator.
 */
package com.dalnobex.event.ui.voting.subject

import com.dalnobex.event.dao.model.voting.VotingSubject
import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView

interface SubjectListContract {

    interface Presenter : IBasePresenter<View> {
        fun fetchSubjects(appEditionId: Int, refresh: Boolean)
        /**
         * The parameters match IAuthResult.onAuthResponse, so the dialog's result can be passed
         * straight through.
         */
        fun validateAuthenticateCode(subjectId: Int, access: Boolean)
    }

    interface View : IBaseView {
        fun onBindSubjects(list: List<VotingSubject>)
        fun navigateToVote(subjectId: Int)
        fun emptyLayoutVisibility(visibility: Boolean)
        fun showSnackMessage(message: String)
        fun swipeRefreshing(refreshing: Boolean)
    }

}

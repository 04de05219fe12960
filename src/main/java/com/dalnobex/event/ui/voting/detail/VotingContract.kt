/*
 * Ties the voting screen to its presenter: the view receives a subject or a not-found message, and
 * the presenter fetches by edition and subject id.
 */
package com.dalnobex.event.ui.voting.detail

import com.dalnobex.event.dao.model.voting.VotingSubject
import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView

interface VotingContract {

    interface View: IBaseView {
        fun onBindSubject(subject: VotingSubject)

        fun subjectNotFound(message: String)

        fun swipeRefreshing(refreshing: Boolean)
    }

    interface Presenter : IBasePresenter<View> {
        fun fetchSubject(appEditionId: Int, subjectId: Int)
    }
}

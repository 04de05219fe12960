/*
 * Declares the view and presenter pair for the quiz result screen: the view binds one voting
 * question, and the presenter offers a fetch keyed by edition and subject ids.
 */
package com.dalnobex.event.ui.voting.result

import com.dalnobex.event.dao.model.voting.VotingQuestion
import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView

interface QuizResultContract {

    interface View : IBaseView {
        fun onBindQuestion(question: VotingQuestion)
    }

    interface Presenter : IBasePresenter<View> {
        fun fetchQuestions(appEditionId: Int, subjectId: Int)
    }
}

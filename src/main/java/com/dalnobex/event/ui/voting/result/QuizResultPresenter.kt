/*
 * Presenter for the quiz result screen, built around the given view through BasePresenter.
 */
package com.dalnobex.event.ui.voting.result

import com.dalnobex.event.helper.mvp.BasePresenter

class QuizResultPresenter(view: QuizResultContract.View) : BasePresenter<QuizResultContract.View>(view),
    QuizResultContract.Presenter {

    override fun fetchQuestions(appEditionId: Int, subjectId: Int) {
    }
}

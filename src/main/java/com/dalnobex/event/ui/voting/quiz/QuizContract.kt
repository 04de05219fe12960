/*
 * Defines the quiz screen's presenter, its view, and the callback that reports the result of
 * submitting an answer. View extends VotingAnswerCallback, so the fragment that shows a question
 * also receives the outcome of each answer update.
 */
package com.dalnobex.event.ui.voting.quiz

import com.dalnobex.event.dao.model.voting.VotingQuestion
import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView

interface QuizContract {

    /**
     * Exactly one of these is called per answer attempt, depending on whether the server accepted
     * it, rejected it, or closed the subject.
     */
    interface VotingAnswerCallback {
        fun answerUpdated(selectedOptionId: Int)
        fun subjectClosed(message: String?)
        fun answerNotUpdated(message: String?, responseCode: Int)
    }

    interface Presenter : IBasePresenter<View> {
        fun fetchQuestions(appEditionId: Int, subjectId: Int)
        fun updateAnswer(appEditionId: Int, subjectId: Int, questionId: Int, optionId: Int)
    }

    interface View : IBaseView, VotingAnswerCallback {
        fun onBindQuestion(question: VotingQuestion)
    }
}

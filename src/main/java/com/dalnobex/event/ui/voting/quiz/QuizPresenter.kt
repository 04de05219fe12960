/*
 * Sends an answer change from the quiz view to VotingDao and delivers the result on the main
 * looper. Replies arriving after the view detaches are dropped; otherwise success reports the sent
 * option and failure passes on the handler's message and response code.
 */
package com.dalnobex.event.ui.voting.quiz

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.dalnobex.event.dao.local.VotingDao
import com.dalnobex.event.helper.MyHandlerImpl
import com.dalnobex.event.helper.mvp.BasePresenter

class QuizPresenter(view: QuizContract.View) : BasePresenter<QuizContract.View>(view), QuizContract.Presenter {

    private val votingDao: VotingDao = VotingDao(view)

    override fun updateAnswer(appEditionId: Int, subjectId: Int, questionId: Int, optionId: Int) {
        votingDao.updateAnswer(appEditionId, subjectId, questionId, optionId, null, false, Handler(Looper.getMainLooper(),
                object : MyHandlerImpl(view) {
                    override fun receiveMessage(msg: Message) {
                        super.receiveMessage(msg)
                        if (!isViewAttached) return
                        if (isSuccess) {
                            // The option id captured when the call was made is reported, not one
                            // read from the reply.
                            view?.answerUpdated(optionId)
                        } else {
                            view?.answerNotUpdated(message, responseCode)
                        }
                    }
                }))
    }

    override fun fetchQuestions(appEditionId: Int, subjectId: Int) {
    }
}

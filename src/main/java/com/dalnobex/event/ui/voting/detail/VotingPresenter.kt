/*
 * Loads a voting subject through VotingDao and hands the result to the view. The DAO reports back
 * through a Handler bound to the main looper, so the callbacks run on the UI thread. A result that
 * arrives after the view detaches is dropped.
 */
package com.dalnobex.event.ui.voting.detail

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.dalnobex.event.dao.local.VotingDao
import com.dalnobex.event.dao.model.voting.VotingSubject
import com.dalnobex.event.helper.MyHandlerImpl
import com.dalnobex.event.helper.mvp.BasePresenter

class VotingPresenter(view: VotingContract.View) : BasePresenter<VotingContract.View>(view)
        , VotingContract.Presenter {

    private val votingDao: VotingDao = VotingDao(view)

    override fun fetchSubject(appEditionId: Int, subjectId: Int) {
        votingDao.getSubject(appEditionId, subjectId, Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {
            override fun receiveMessage(msg: Message) {
                // This return keeps view callbacks from reaching a screen that is already gone.
                if (!this@VotingPresenter.isViewAttached) {
                    return
                }

                // On success, the message object is cast to VotingSubject for binding.
                if (isSuccess) {
                    this@VotingPresenter.view?.onBindSubject(msg.obj as VotingSubject)
                } else {
                    this@VotingPresenter.view?.subjectNotFound(message)
                }
            }
        }))
    }
}

/*
 * Drives the voting subject list screen by asking VotingDao either to fetch subjects or to update
 * an access code, each time passing a main-looper Handler whose callback writes the result back to
 * the view. A fetch turns the refresh indicator on before the DAO call and off in the callback,
 * then chooses between the list and the empty layout. An access update either opens voting for
 * that subject or shows the returned message.
 */
package com.dalnobex.event.ui.voting.subject

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.dalnobex.event.R
import com.dalnobex.event.dao.local.VotingDao
import com.dalnobex.event.dao.model.voting.VotingSubject
import com.dalnobex.event.helper.MyHandlerImpl
import com.dalnobex.event.helper.mvp.BasePresenter
import com.dalnobex.event.utils.Constants
import java.util.Collections

class SubjectListPresenter(view: SubjectListContract.View) : BasePresenter<SubjectListContract.View>(view), SubjectListContract.Presenter {

    /**
     * VotingDao is built with the same view that this presenter updates.
     */
    private val votingDao: VotingDao = VotingDao(view)


    override fun fetchSubjects(appEditionId: Int, refresh: Boolean) {
        this.view?.swipeRefreshing(true)
        // The Handler uses the main looper, so the view updates in the callback run on the UI
        // thread whichever thread the DAO posts from.
        votingDao.getSubjects(appEditionId, refresh, Handler(Looper.getMainLooper(), object : MyHandlerImpl(this.view) {
            override fun receiveMessage(msg: Message) {
                // A detached view gets no further calls, including the one that turns the refresh
                // indicator off.
                if (!isViewAttached()) {
                    return
                }
                // hasData is true only for a successful, non-empty list; for example, success with
                // zero subjects binds the empty list and still shows the empty layout, and a
                // failure rebinds the list with nothing.
                val hasData = if (isSuccess) {
                    val votingSubjects = msg.obj as MutableList<VotingSubject>
                    val notEmpty = votingSubjects.isNotEmpty()
                    this@SubjectListPresenter.view?.onBindSubjects(votingSubjects)
                    notEmpty
                } else {
                    this@SubjectListPresenter.view?.onBindSubjects(Collections.emptyList())
                    false
                }
                this@SubjectListPresenter.view?.emptyLayoutVisibility(!hasData)
                this@SubjectListPresenter.view?.swipeRefreshing(false)
                // The offline message appears only when refresh was requested; != true also counts
                // a null result from the view as not connected.
                if (this@SubjectListPresenter.view?.isNetworkConnected != true && refresh) {
                    this@SubjectListPresenter.view?.showSnackMessage(this@SubjectListPresenter.view?.getStringRes(R.string.no_internet)?:Constants.ERROR_OCCURED)
                }
            }
        }))
    }

    override fun validateAuthenticateCode(subjectId: Int, access: Boolean) {
        votingDao.updateAuthenticateCode(subjectId, access, Handler(Looper.getMainLooper(), object : MyHandlerImpl(this.view) {
            override fun receiveMessage(msg: Message) {
                // isSuccess and message come from MyHandlerImpl, and on failure that message is
                // shown as it is.
                if (isSuccess) {
                    this@SubjectListPresenter.view?.navigateToVote(subjectId)
                } else {
                    this@SubjectListPresenter.view?.showSnackMessage(message)
                }
            }
        }))

    }
}

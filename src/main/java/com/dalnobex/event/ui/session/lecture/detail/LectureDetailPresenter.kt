/*
 * Presenter that fetches a lecture through SessionDao and updates its agenda registration,
 * handling each result on the main thread through a Handler bound to the main looper. Both
 * requests deliver their result as a Message whose obj holds the model, and each callback returns
 * early once the view is detached.
 */
package com.dalnobex.event.ui.session.lecture.detail

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.dalnobex.event.R
import com.dalnobex.event.dao.local.SessionDao
import com.dalnobex.event.dao.model.agenda.RegistrationLecture
import com.dalnobex.event.dao.model.session.LectureDetail
import com.dalnobex.event.helper.MyHandlerImpl
import com.dalnobex.event.helper.mvp.BasePresenter

class LectureDetailPresenter(view: LectureDetailContract.View) : BasePresenter<LectureDetailContract.View>(view), LectureDetailContract.Presenter {

    private val sessionDao: SessionDao = SessionDao(view)

    override fun fetchLectureDetail(lectureId: Int) {
        sessionDao.getLectureDetail(lectureId, Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {
            override fun receiveMessage(msg: Message) {
                super.receiveMessage(msg)

                // The response may arrive after the screen is gone, so nothing touches the view
                // then.
                if (!isViewAttached)
                    return

                if (isSuccess) {
                    view!!.onBindLectureDetail(msg.obj as LectureDetail)
                } else {
                    // A failed load closes the screen rather than leaving an empty detail page.
                    view!!.showToastMessage(message)
                    view!!.closeActivity()
                }
            }
        }))
    }

    override fun updateAgenda(lectureId: Int, status: Int) {
        view!!.showProgressDialog(R.string.updating)

        SessionDao(view!!).updateAgenda(lectureId, status, Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {
            override fun receiveMessage(msg: Message) {
                super.receiveMessage(msg)

                if (!isViewAttached)
                    return

                if (isSuccess) {
                    view?.onUpdateAgendaStatus(msg.obj as RegistrationLecture)
                }
                // The toast and dismissal run on success and failure alike, so the dialog opened
                // above is always closed while the view is attached.
                view?.showToastMessage(message)
                view?.hideProgressDialog()
            }
        }))
    }
}

/*
 * Loads the lectures for the location dialog from SessionDao and delivers them to the view on the
 * main thread. fetchSessionList shows the progress bar and hands the DAO a Handler. The handler's
 * receiveMessage binds the list, sets the empty state and hides the progress bar.
 */
package com.dalnobex.event.ui.session.list.dialog

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.dalnobex.event.R
import com.dalnobex.event.dao.local.SessionDao
import com.dalnobex.event.dao.model.session.LectureDetail
import com.dalnobex.event.dao.model.session.SessionFilterDetail
import com.dalnobex.event.helper.MyHandlerImpl
import com.dalnobex.event.helper.mvp.BasePresenter

import java.util.Collections

class SessionLocListPresenter(view: SessionLocListContract.View) : BasePresenter<SessionLocListContract.View>(view), SessionLocListContract.Presenter {

    private val sessionDao: SessionDao = SessionDao(view)

    override fun fetchSessionList(sortBy: Int, sessionFilterDetail: SessionFilterDetail, isRefresh: Boolean) {
        if (!isViewAttached()) return
        view?.progressBarVisibility(true)
        // The handler uses the main looper, so receiveMessage runs on the UI thread.
        val sessionHandler = Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {
            override fun receiveMessage(msg: Message) {
                // The view may have detached in onPause while the DAO worked; the result is then
                // dropped and the progress bar is left as it was.
                if (!isViewAttached()) return
                var dataList: List<LectureDetail> = Collections.emptyList()
                if (isSuccess) {
                    // Only the location key reads msg.obj; any other key binds an empty list and
                    // shows the empty layout.
                    if (sortBy == R.id.sort_by_location) {
                        dataList = msg.obj as MutableList<LectureDetail>
                    }
                } else {
                    // On failure the handler's message is shown as a toast, and the empty list
                    // below still turns the empty layout on.
                    view?.showToastMessage(message)
                }
                view?.onBindLectureList(sortBy, dataList)
                view?.sessionEmptyVisibility(dataList.isEmpty())
                view?.progressBarVisibility(false)
            }
        })
        sessionDao.getLectureListForDialog(sortBy, sessionFilterDetail, sessionHandler)
    }
}

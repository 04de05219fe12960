/*
 * Drives the session list screen: each request goes to SessionDao with a main-looper Handler whose
 * callback writes the outcome back to the view. Every callback checks isViewAttached first, so
 * replies that arrive after detach are dropped. Category fetches keep the drop-down disabled and
 * the spinner running until their reply arrives.
 */
package com.dalnobex.event.ui.session.list

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.dalnobex.event.R
import com.dalnobex.event.dao.local.SessionDao
import com.dalnobex.event.dao.model.session.LectureDetail
import com.dalnobex.event.dao.model.session.SessionDetail
import com.dalnobex.event.dao.model.session.SessionFilterDetail
import com.dalnobex.event.helper.MyHandlerImpl
import com.dalnobex.event.helper.mvp.BasePresenter
import com.dalnobex.event.helper.mvp.IBaseView

class SessionListPresenter(view: SessionListContract.View) : BasePresenter<SessionListContract.View>(view), SessionListContract.Presenter {

    private val sessionDao: SessionDao = SessionDao(view)

    override fun fetchCategoryList(sortByTypeId: Int, isRefresh: Boolean) {
        view?.let { it.dropDownEnabled(false) }
        view?.let { it.swipeRefreshing(true) }
        // The Handler is bound to the main looper, so receiveMessage runs on the UI thread
        // wherever SessionDao posts from.
        sessionDao.getCategoryListByType(sortByTypeId, isRefresh, Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {
            override fun receiveMessage(msg: Message) {
                if (!isViewAttached) return
                view?.let { it.swipeRefreshing(false) }
                var state = false
                val categoryList = msg.data.getParcelableArrayList<SessionFilterDetail>("category_list")
                // A null or empty list counts as no data: the view gets an empty list and the
                // filter is hidden.
                if (categoryList != null && categoryList.size > 0) {
                    state = true
                }
                view?.let { it.updateCategoryList(sortByTypeId, if (state) categoryList!! else emptyList()) }
                view?.let { it.dropDownEnabled(true) }
                view?.let { it.filterVisibility(state) }
                // The no-internet toast appears only for refresh requests made while the view
                // reports no connection.
                if (view?.isNetworkConnected() != true && isRefresh) {
                    view!!.showToastMessage(R.string.no_internet)
                }
            }
        }))
    }

    override fun fetchLectureList(sortByTypeId: Int, sessionFilterDetail: SessionFilterDetail, isRefresh: Boolean) {
        if (!isViewAttached) return
        view?.let { it.swipeRefreshing(true) }
        val handler = Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {
            override fun receiveMessage(msg: Message) {
                if (!isViewAttached) return

                var status: Boolean

                // The sort id decides the payload type in msg.obj: course, location and date sorts
                // carry SessionDetail lists, and the track sort carries LectureDetail lists. Any
                // other id shows the handler's message instead.
                when (sortByTypeId) {
                    R.id.sort_by_course, R.id.sort_by_location, R.id.sort_by_date -> {
                        status = if (!isSuccess) {
                            view!!.updateSessionList(sortByTypeId, emptyList())
                            false
                        } else {
                            val list = msg.obj as MutableList<SessionDetail>
                            view?.updateSessionList(sortByTypeId, list)
                            !(list.isEmpty())
                        }
                    }
                    R.id.sort_by_track -> {
                        status = if (!isSuccess) {
                            view?.updateLectureList(sortByTypeId, emptyList())
                            false
                        } else {
                            val list = msg.obj as MutableList<LectureDetail>
                            view?.updateLectureList(sortByTypeId, list)
                            !(list.isEmpty())
                        }
                    }
                    else -> {
                        // Setting status to true here keeps the empty-state view hidden for an
                        // unknown sort id.
                        status = true
                        view?.showToastMessage(message)
                    }
                }

                // For example, a successful course sort that returns zero sessions gives status
                // false, so the empty state is shown.
                view?.sessionEmptyVisibility(!status)
                view?.swipeRefreshing(false)
                if (view?.isNetworkConnected() != true && isRefresh) {
                    view?.showToastMessage(R.string.no_internet)
                }
            }
        })
        sessionDao.getLectureList(sortByTypeId, sessionFilterDetail, handler)
    }

    override fun updateAgenda(lectureId: Int, status: Int) {
        if (!isViewAttached) return
        sessionDao.updateAgenda(lectureId, status, Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {
            override fun receiveMessage(msg: Message) {
                if (!isViewAttached) return
                // Unlike the fetch handlers, this one passes the message to the superclass before
                // reading isSuccess and message.
                super.receiveMessage(msg)
                if (isSuccess) {
                    view!!.updateAgendaSuccess()
                }
                // The toast shows in both outcomes, after the success callback when there is one.
                view!!.showToastMessage(message)
            }
        }))
    }

    override fun isTrackAvailable(appEditionId: Int) {
        // This uses a plain Handler.Callback rather than MyHandlerImpl, so the result is read
        // straight from msg.what and forwarded as the track count.
        sessionDao.isTrackAvailable(appEditionId, Handler(Looper.getMainLooper(), object: Handler.Callback{
            override fun handleMessage(msg: Message?): Boolean {
                if (!isViewAttached) return false
                msg?.let { view?.onTrackMenuItemValidate(it.what) }
                return false
            }
        }))
    }
}

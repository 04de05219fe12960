/*
 * Loads speaker-screen data through SessionDao and SpeakerDao and applies each reply to the view.
 * Every request passes a Handler on the main Looper, so replies run on the UI thread, and each
 * reply returns early when isViewAttached is false. Loading state is set before a request and
 * cleared in its reply. After a reply's results are applied, a refresh made while offline also
 * shows a no-internet toast.
 */
package com.dalnobex.event.ui.speaker.list

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.SparseArray

import com.dalnobex.event.R
import com.dalnobex.event.dao.local.SessionDao
import com.dalnobex.event.dao.local.SpeakerDao
import com.dalnobex.event.dao.model.session.SessionFilterDetail
import com.dalnobex.event.dao.model.speaker.SpeakerDetail
import com.dalnobex.event.helper.MyHandlerImpl
import com.dalnobex.event.helper.mvp.BasePresenter
import com.dalnobex.event.ui.speaker.list.adapter.SpeakerSection

import java.util.Collections

class SpeakerListPresenter(view: SpeakerListContract.View) : BasePresenter<SpeakerListContract.View>(view), SpeakerListContract.Presenter {

    private val speakerDao: SpeakerDao = SpeakerDao(view)
    private val sessionDao: SessionDao = SessionDao(view)

    override fun fetchCategoryList(sortByTypeId: Int, isRefresh: Boolean) {
        // The dropdown stays disabled and the spinner runs until the reply arrives, so the sort
        // cannot change mid-load.
        view?.dropDownEnabled(false)
        view?.swipeRefreshing(true)
        sessionDao.getCategoryListByType(sortByTypeId, isRefresh, Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {
            public override fun receiveMessage(msg: Message) {
                if (isViewAttached.not()) return
                view?.swipeRefreshing(false)
                val data = msg.data
                val categoryList = data.getParcelableArrayList<SessionFilterDetail>("category_list")
                // A null or empty list counts as failure: the view gets an empty list, the filter
                // is hidden and the empty layout is shown.
                val success = (categoryList?.isNotEmpty() ?: false)
                view?.updateCategoryList(sortByTypeId, if (success) categoryList else Collections.emptyList())

                view?.dropDownEnabled(true)
                view?.filterVisibility(success)
                view?.emptyLayoutVisibility(success.not())

                if (view?.isNetworkConnected() != true) {
                    if (isRefresh) {
                        view!!.showToastMessage(R.string.no_internet)
                    }
                }
            }
        }))
    }

    override fun isTrackAvailable(appEditionId: Int) {
        sessionDao.isTrackAvailable(appEditionId, Handler(Looper.getMainLooper(), Handler.Callback { msg ->
            if (isViewAttached.not()) return@Callback false
            // msg.what is passed on as the count; returning false lets the Handler go on to its
            // own handleMessage.
            if(msg != null) view?.onTrackMenuItemValidate(msg.what)
            return@Callback false
        }))
    }

    override fun fetchSpeakerList(session_course_id: Int, sortBy: Int, isRefresh: Boolean) {
        // Unlike the category fetch, this returns before showing the spinner when no view is
        // attached.
        if (isViewAttached.not()) return
        view?.swipeRefreshing(true)
        speakerDao.getSpeakerList(session_course_id, sortBy, isRefresh, Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {
            override fun receiveMessage(msg: Message) {
                if (isViewAttached.not()) return
                val data = msg.data
                var populate = false
                if (isSuccess) {
                    val speakerDetails = msg.obj as MutableList<SpeakerDetail>
                    populate = speakerDetails.isNotEmpty()
                    // Sections arrive in the bundle under "data"; a missing array becomes an empty
                    // SparseArray, so the view never receives null.
                    var mSections: SparseArray<SpeakerSection>? = data.getSparseParcelableArray("data")
                    if (mSections == null) mSections = SparseArray()
                    view?.populateSpeakerList(mSections, speakerDetails)
                } else {
                    // On failure the list is cleared and the DAO's message is shown; populate
                    // stays false, so the empty layout appears.
                    view?.populateSpeakerList(SparseArray(), Collections.emptyList())
                    view?.showToastMessage(message)
                }

                view?.emptyLayoutVisibility(populate.not())
                view?.swipeRefreshing(false)

                if (view?.isNetworkConnected() != true) {
                    if (isRefresh) {
                        view?.showToastMessage(R.string.no_internet)
                    }
                }
            }
        }))
    }

}

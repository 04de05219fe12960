/*
 * Defines the two sides of the session list screen: the view exposes loading, visibility and
 * list-update callbacks, and the presenter exposes fetch and update requests whose results come
 * back through those callbacks.
 */
package com.dalnobex.event.ui.session.list

import com.dalnobex.event.dao.model.session.LectureDetail
import com.dalnobex.event.dao.model.session.SessionDetail
import com.dalnobex.event.dao.model.session.SessionFilterDetail
import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView

interface SessionListContract {

    interface View : IBaseView {

        fun swipeRefreshing(refreshing: Boolean)

        fun dropDownEnabled(enabled: Boolean)

        fun sessionEmptyVisibility(visibility: Boolean)

        fun filterVisibility(visibility: Boolean)

        fun updateCategoryList(sortByTypeId: Int, categoryList: List<SessionFilterDetail>)

        fun updateSessionList(sortByTypeId: Int, sessionDetails: List<SessionDetail>)

        fun updateLectureList(sortByTypeId: Int, lectureDetails: List<LectureDetail>)

        fun updateAgendaSuccess()

        /**
         * Receives the count the presenter takes from the what field of the message that answers
         * isTrackAvailable.
         */
        fun onTrackMenuItemValidate(count: Int)

    }

    interface Presenter : IBasePresenter<View> {

        fun fetchCategoryList(sortByTypeId: Int, isRefresh: Boolean)

        /**
         * The filter detail is passed unchanged to the data layer together with the sort type.
         */
        fun fetchLectureList(sortByTypeId: Int, sessionFilterDetail: SessionFilterDetail, isRefresh: Boolean)

        fun updateAgenda(lectureId: Int, status: Int)

        fun isTrackAvailable(appEditionId: Int)

    }

}

/*
 * Declares the view and presenter roles for the location session dialog: the presenter fetches
 * lectures for a sort key and filter, and the view receives the list and toggles progress and
 * empty states.
 */
package com.dalnobex.event.ui.session.list.dialog

import com.dalnobex.event.dao.model.session.LectureDetail
import com.dalnobex.event.dao.model.session.SessionFilterDetail
import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView

interface SessionLocListContract {

    interface Presenter : IBasePresenter<View> {
        fun fetchSessionList(sortBy: Int, sessionFilterDetail: SessionFilterDetail, isRefresh: Boolean)
    }

    interface View : IBaseView {
        fun onBindLectureList(filterType: Int, lectureDetails: List<LectureDetail>)
        fun progressBarVisibility(visibility: Boolean)
        fun sessionEmptyVisibility(visibility: Boolean)
    }
}

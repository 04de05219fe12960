/*
 * Declares the MVP pair for the lecture detail screen: the presenter loads a lecture and changes
 * its agenda status, and the view shows progress, binds the detail and reflects the new
 * registration.
 */
package com.dalnobex.event.ui.session.lecture.detail

import com.dalnobex.event.dao.model.agenda.RegistrationLecture
import com.dalnobex.event.dao.model.session.LectureDetail
import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView

interface LectureDetailContract {

    interface View : IBaseView {

        fun progressBarVisibility(visibility: Boolean)

        fun onBindLectureDetail(lectureDetail: LectureDetail)

        fun onUpdateAgendaStatus(registrationLecture: RegistrationLecture)
    }

    interface Presenter : IBasePresenter<View> {

        fun fetchLectureDetail(lectureId: Int)

        fun updateAgenda(lectureId: Int, status: Int)
    }
}

/*
 * Defines the MVP pair for the speaker detail screen. The presenter fetches a speaker's detail,
 * sessions and lectures by id. The view binds each result and switches two separate progress
 * indicators.
 */
package com.dalnobex.event.ui.speaker.detail

import com.dalnobex.event.dao.model.session.LectureSpeaker
import com.dalnobex.event.dao.model.session.SessionSpeaker
import com.dalnobex.event.dao.model.speaker.SpeakerDetail
import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView

interface SpeakerDetailContract {

    interface Presenter : IBasePresenter<View> {
        fun fetchSpeakerDetail(speakerId: Int)
        fun fetchSpeakerSessionList(speakerId: Int)
        fun fetchLectureList(speakerId: Int)
    }

    interface View : IBaseView {
        fun sessionProgressVisibility(visibility: Boolean)
        fun lectureProgressVisibility(visibility: Boolean)
        /**
         * A null message is accepted here, presumably to clear the error text.
         */
        fun setSessionListErrorMsg(msg: String?)
        fun setLectureListErrorMsg(msg: String?)
        fun onBindSpeakerDetail(speakerDetail: SpeakerDetail)
        fun onBindSpeakerSessionList(speakerSessions: List<SessionSpeaker>)
        fun onBindSpeakerLectureList(speakerLectures: List<LectureSpeaker>)
    }

}

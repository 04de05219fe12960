/*
 * Loads the speaker screen as a chain: the detail reply starts the session fetch, and the session
 * reply starts the lecture fetch. All replies arrive on the main looper. Each step checks that the
 * view is attached before the request and again when the reply arrives, and stops silently if not.
 * A failed list step shows a toast and binds an empty list, so the view always gets a list.
 */
package com.dalnobex.event.ui.speaker.detail

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.dalnobex.event.dao.local.SpeakerDao
import com.dalnobex.event.dao.model.session.LectureSpeaker
import com.dalnobex.event.dao.model.session.SessionSpeaker
import com.dalnobex.event.dao.model.speaker.SpeakerDetail
import com.dalnobex.event.helper.MyHandlerImpl
import com.dalnobex.event.helper.mvp.BasePresenter
import java.util.Collections

class SpeakerDetailPresenter(view: SpeakerDetailContract.View) :
    BasePresenter<SpeakerDetailContract.View>(view),
    SpeakerDetailContract.Presenter {

    private val speakerDao: SpeakerDao = SpeakerDao(view)

    override fun fetchSpeakerDetail(speakerId: Int) {
        if (!isViewAttached)
            return
        // Detail loading reuses the session progress indicator, which stays on through the session
        // fetch that follows.
        view?.sessionProgressVisibility(true)
        val handler = Handler(
            Looper.getMainLooper(),
            object : MyHandlerImpl(view) {
                override fun receiveMessage(msg: Message) {
                    super.receiveMessage(msg)
                    if (!isViewAttached)
                        return
                    if (isSuccess)
                        view?.onBindSpeakerDetail(msg.obj as SpeakerDetail)
                    else {
                        // When the detail fails, the activity is closed, but the chain below still
                        // runs unless the view has already detached.
                        view?.showToastMessage(message)
                        view?.closeActivity()
                    }
                    view?.sessionProgressVisibility(false)
                    // This runs on both success and failure, so the session list is fetched either
                    // way.
                    fetchSpeakerSessionList(speakerId)
                }
            }
        )
        speakerDao.getSpeakerDetail(speakerId, handler)
    }

    override fun fetchSpeakerSessionList(speakerId: Int) {
        if (!isViewAttached)
            return
        view?.sessionProgressVisibility(true)
        val handler = Handler(
            Looper.getMainLooper(),
            object : MyHandlerImpl(view) {
                override fun receiveMessage(msg: Message) {
                    if (!isViewAttached)
                        return
                    // The list starts empty, so a failed reply still binds a list and the lecture
                    // fetch still follows.
                    var list: List<SessionSpeaker> = Collections.emptyList()
                    if (isSuccess) {
                        list = msg.obj as MutableList<SessionSpeaker>
                    } else
                        view?.showToastMessage(message)
                    view?.sessionProgressVisibility(false)
                    view?.onBindSpeakerSessionList(list)
                    fetchLectureList(speakerId)
                }
            }
        )
        speakerDao.getSessionsBySpeakerId(speakerId, handler)
    }

    /**
     * Last link in the chain. Nothing is fetched after the lecture reply.
     */
    override fun fetchLectureList(speakerId: Int) {
        if (!isViewAttached)
            return
        view?.lectureProgressVisibility(true)
        val handler = Handler(
            Looper.getMainLooper(),
            object : MyHandlerImpl(view) {
                override fun receiveMessage(msg: Message) {
                    if (!isViewAttached)
                        return
                    var list: List<LectureSpeaker> = Collections.emptyList()
                    if (isSuccess)
                        list = msg.obj as MutableList<LectureSpeaker>
                    else
                        view?.showToastMessage(message)
                    // On failure an empty list is bound after the toast, and then the lecture
                    // progress indicator is turned off.
                    view?.onBindSpeakerLectureList(list)
                    view?.lectureProgressVisibility(false)
                }
            }
        )
        speakerDao.getSpeakerLectureList(speakerId, handler)
    }

}

/*
 * Declares what the session detail screen's view and presenter must offer: the presenter fetches a
 * session by id, and the view takes the detail, progress state and error messages.
 */
package com.dalnobex.event.ui.session.detail

import com.dalnobex.event.dao.model.session.SessionDetail
import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView

interface SessionDetailContract {

    interface View: IBaseView {

        fun onBindSessionDetail(sessionDetail: SessionDetail)

        fun progressBarVisibility(visibility: Boolean)

        fun setSessionListErrorMsg(msg: String?)

        fun setSpeakerListErrorMsg(msg: String?)

    }

    interface Presenter: IBasePresenter<View> {

        fun fetchSessionDetail(sessionId: Int)

    }

}

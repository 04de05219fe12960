/*
 * Loads one session's detail through SessionDao and hands the result to the view on the main
 * looper. A result arriving after the view detaches is dropped. Success binds the detail; failure
 * shows the message and closes the screen.
 */
package com.dalnobex.event.ui.session.detail

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.dalnobex.event.dao.local.SessionDao
import com.dalnobex.event.dao.model.session.SessionDetail
import com.dalnobex.event.helper.MyHandlerImpl
import com.dalnobex.event.helper.mvp.BasePresenter

class SessionDetailPresenter(view: SessionDetailContract.View): BasePresenter<SessionDetailContract.View>(view),
    SessionDetailContract.Presenter {

    private val mSessionDao: SessionDao = SessionDao(view)

    override fun fetchSessionDetail(sessionId: Int) {
        mSessionDao.getSessionDetail(sessionId, Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {
            override fun receiveMessage(msg: Message) {
                // Loading can finish after the screen is gone, so the view is never touched unless
                // it is still attached.
                if (!isViewAttached) return
                super.receiveMessage(msg)
                if (isSuccess) {
                    view!!.onBindSessionDetail(msg.obj as SessionDetail)
                } else {
                    // On failure, report the error and leave the screen
                    view!!.showToastMessage(message)
                    view!!.closeActivity()
                }
            }
        }))
    }

}

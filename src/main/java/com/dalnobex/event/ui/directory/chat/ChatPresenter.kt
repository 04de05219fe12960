/*
 * Loads the signed-in user's details, a visitor's details, a page of chats or a single message,
 * and sends messages. Each request gives a DAO call a Handler on the main looper that wraps an
 * anonymous MyHandlerImpl, so results come back on the UI thread. Each callback runs the base
 * receiveMessage first, then stops if the view has gone. Otherwise it passes msg.obj to the view
 * or shows a toast. A failure to load user or visitor details also closes the screen.
 */
package com.dalnobex.event.ui.directory.chat

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.dalnobex.event.R
import com.dalnobex.event.dao.local.DirectoryDao
import com.dalnobex.event.dao.local.LoginDao
import com.dalnobex.event.dao.model.message.ExhibitorAppMessage
import com.dalnobex.event.dao.model.message.VisitorInfo
import com.dalnobex.event.dao.model.profile.LoginDetail
import com.dalnobex.event.helper.MyHandlerImpl
import com.dalnobex.event.helper.mvp.BasePresenter
import com.dalnobex.event.helper.mvp.ICredentialCallback

class ChatPresenter(view: ChatContract.View) : BasePresenter<ChatContract.View>(view),
    ChatContract.Presenter {

    /**
     * Built once from the view and shared by the visitor, chat list, single message and send
     * calls; user details instead use a LoginDao created per call.
     */
    private val directoryDao = DirectoryDao(view)

    override fun fetchUserInfo(appEditionId: Int) {
        val loginDao = LoginDao(view!!)
        // The view must also implement ICredentialCallback or this cast throws.
        val handler = object : MyHandlerImpl(view!! as ICredentialCallback) {
            override fun receiveMessage(msg: Message) {
                super.receiveMessage(msg)
                if (!isViewAttached()) return
                if (isSuccess()) {
                    // Success can still carry a null detail, and that case gets the same toast and
                    // close as a failed request.
                    val loginDetail = msg.obj as LoginDetail?
                    if (loginDetail != null) view?.onBindUserInfo(loginDetail)
                    else {
                        view?.showToastMessage(R.string.user_detail_not_found)
                        view?.closeActivity()
                    }
                } else {
                    view?.showToastMessage(R.string.user_detail_not_found)
                    view?.closeActivity()
                }
            }
        }
        loginDao.getUserDetail(appEditionId, Handler(Looper.getMainLooper(), handler))
    }

    override fun fetchVisitorInfo(visitorRegId: Int) {
        val handler = object : MyHandlerImpl(view) {
            override fun receiveMessage(msg: Message) {
                super.receiveMessage(msg)
                if (!isViewAttached()) return
                if (isSuccess()) {
                    view?.onBindVisitorInfo(msg.obj as VisitorInfo)
                } else {
                    view?.showToastMessage(message)
                    view?.closeActivity()
                }
            }
        }
        directoryDao.getVisitorInfo(visitorRegId, Handler(Looper.getMainLooper(), handler))
    }

    /**
     * The offset goes straight to the DAO to pick which slice of the conversation to load; a
     * failed load only shows a toast and leaves the screen open.
     */
    override fun fetchChats(appEditionId: Int, visitorId: Int, exhibitorId: Int, offset: Int) {
        val handler = object : MyHandlerImpl(view) {
            override fun receiveMessage(msg: Message) {
                super.receiveMessage(msg)
                if (!isViewAttached()) return
                if (isSuccess()) {
                    view?.onBindChats(msg.obj as MutableList<ExhibitorAppMessage>)
                } else {
                    view?.showToastMessage(message)
                }
            }
        }
        directoryDao.getChatList(
            appEditionId,
            visitorId,
            exhibitorId,
            offset,
            Handler(Looper.getMainLooper(), handler)
        )
    }

    override fun fetchChat(appMessageId: Int) {
        val handler = object : MyHandlerImpl(view) {
            override fun receiveMessage(msg: Message) {
                super.receiveMessage(msg)
                if (!isViewAttached()) return
                // A failed single-message fetch is ignored, with no toast.
                if (isSuccess()) view?.addMessage(msg.obj as ExhibitorAppMessage)
            }
        }
        directoryDao.getMessage(appMessageId, Handler(Looper.getMainLooper(), handler))
    }

    override fun sendMessage(appEditionId: Int, exhibitorAppMessage: ExhibitorAppMessage) {
        val handler = object : MyHandlerImpl(view) {
            override fun receiveMessage(msg: Message) {
                super.receiveMessage(msg)
                if (!isViewAttached()) return
                if (isSuccess()) view?.addMessage(msg.obj as ExhibitorAppMessage)
                else view?.showToastMessage(message)
                // The send button is turned back on after both success and failure, but not when
                // the view was detached, because of the early return above.
                view?.btnSendEnabled(true)
            }
        }
        directoryDao.sendMessage(appEditionId, exhibitorAppMessage, Handler(Looper.getMainLooper(), handler))
    }

}

/*
 * Loads exhibitor messages for an app edition through DirectoryDao and reports the result to the
 * attached view. fetchMessageList returns at once without a view, optionally starts the swipe
 * spinner, then passes the DAO a main-looper Handler. The handler's callback binds the list or
 * shows a toast, sets the empty state and stops the spinner. Attachment is checked again in the
 * callback because the view can detach during the load.
 */
package com.dalnobex.event.ui.directory.message

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.dalnobex.event.dao.local.DirectoryDao
import com.dalnobex.event.dao.model.message.ExhibitorAppMessage
import com.dalnobex.event.helper.MyHandlerImpl
import com.dalnobex.event.helper.mvp.BasePresenter

class ExMessagingPresenter(view: ExMessagingContract.View): BasePresenter<ExMessagingContract.View>(view),
    ExMessagingContract.Presenter {
    /**
     * isRefresh goes straight to the DAO; swipeRefresh only decides whether the spinner is turned
     * on here.
     */
    override fun fetchMessageList(appEditionId: Int, isRefresh: Boolean, swipeRefresh: Boolean) {
        if(!isViewAttached()){
            return
        }
        val directoryDao = DirectoryDao(getView()!!)

        if(swipeRefresh){
            getView()?.setSwipeRefreshing(true)
        }

        directoryDao.getExhibitorMessaging(
            appEditionId, isRefresh,
            Handler(
                Looper.getMainLooper(), object : MyHandlerImpl(getView()) {
                    override fun receiveMessage(message: Message) {
                        super.receiveMessage(message)
                        if(!isViewAttached())
                            return

                        // The empty state shows unless messages were loaded
                        var empty = true
                        if(isSuccess()){
                            // On success the list is read from message.obj with an unchecked cast.
                            val messageList: MutableList<ExhibitorAppMessage> = message.obj as MutableList<ExhibitorAppMessage>

                            // A successful load of zero messages still binds the empty list and
                            // shows the empty state.
                            empty = messageList.isEmpty()
                            getView()?.onBindMessages(messageList)
                        }else{
                            getView()?.showToastMessage(getMessage())
                        }
                        getView()?.emptyLayoutVisibility(empty)
                        // Runs after success and failure alike, so a spinner started above is
                        // always cleared.
                        getView()?.setSwipeRefreshing(false)

                    }
                }
            ))
    }
}

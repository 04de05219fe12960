/*
 * Loads an edition's messages through DirectoryDao and pushes the result to the attached view on
 * the main thread. fetchVisitorMessages hides the empty state and may start the spinner before
 * handing a main-looper Handler to the DAO. When that handler receives the result, it binds the
 * list or shows a toast, then sets the empty state and stops the spinner.
 */
package com.dalnobex.event.ui.inbox.message

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.dalnobex.event.dao.local.DirectoryDao
import com.dalnobex.event.dao.model.message.ExhibitorAppMessage
import com.dalnobex.event.helper.MyHandlerImpl
import com.dalnobex.event.helper.mvp.BasePresenter

class VisitorMessagingPresenter(view: VisitorMessagingContract.View)
    : BasePresenter<VisitorMessagingContract.View>(view), VisitorMessagingContract.Presenter {

    override fun fetchVisitorMessages(appEditionId: Int, refresh: Boolean, swipeRefresh: Boolean) {
        // Hides the empty state while loading so a previous empty result is not shown during the
        // fetch.
        view?.emptyLayoutVisibility(false)
        if (swipeRefresh)
            view?.refreshLayoutVisibility(true)

        // Throws if the view is detached. The handler runs the
        // result on the main thread.
        DirectoryDao(view!!).getVisitorMessaging(appEditionId, refresh, Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {
            override fun receiveMessage(msg: Message) {
                super.receiveMessage(msg)
                // A result that arrives after the view detaches is dropped, so no view method runs
                // on a destroyed fragment.
                if (!isViewAttached)
                    return

                var isHasItems = false
                // isSuccess and message are inherited from MyHandlerImpl and read after
                // super.receiveMessage.
                if (isSuccess) {
                    val models = msg.obj as MutableList<ExhibitorAppMessage>
                    isHasItems = models.isNotEmpty()
                    view?.onBindMessages(models)
                } else {
                    view?.showToastMessage(message)
                }
                // isHasItems stays false on failure, so a failed load shows both the toast and the
                // empty layout, while a load with three items hides the empty layout.
                view?.emptyLayoutVisibility(!isHasItems)
                // Stops the spinner for every fetch, including those started with swipeRefresh
                // false.
                view?.refreshLayoutVisibility(false)
            }
        }))
    }

}

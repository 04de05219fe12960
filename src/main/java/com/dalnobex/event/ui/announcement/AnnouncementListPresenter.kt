/*
 * Loads an app edition's inbox announcements through InboxDao and switches the view between list,
 * empty and refreshing states. The callback runs on the main looper and always clears the refresh
 * indicator. markAllAsRead updates read status and then reloads with refresh false.
 */
package com.dalnobex.event.ui.announcement

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.dalnobex.event.R
import com.dalnobex.event.dao.local.InboxDao
import com.dalnobex.event.dao.model.inbox.Inbox
import com.dalnobex.event.helper.MyHandlerImpl
import com.dalnobex.event.helper.mvp.BasePresenter

import java.util.Collections

class AnnouncementListPresenter(view: AnnouncementListContract.View) :
    BasePresenter<AnnouncementListContract.View>(view), AnnouncementListContract.Presenter {

    private val inboxDao = InboxDao(view)

    override fun fetchInboxList(appEditionId: Int, refresh: Boolean) {
        view?.emptyLayoutVisibility(false)
        view?.refreshLayoutVisibility(true)

        inboxDao.getInboxList(appEditionId, Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {
            override fun receiveMessage(msg: Message) {
                // Results that arrive after the view has detached are dropped, so no view method
                // runs on a closed screen.
                if (!isViewAttached) return
                if (isSuccess) {
                    @Suppress("UNCHECKED_CAST")
                    val list = msg.obj as MutableList<Inbox>? ?: Collections.emptyList()
                    if (list.isNotEmpty()) {
                        view?.onBindInboxList(list)
                    } else
                        view?.emptyLayoutVisibility(true)
                } else {
                    view?.showToastMessage(message)
                    view?.emptyLayoutVisibility(true)
                }

                view?.refreshLayoutVisibility(false)

                // The offline toast is shown only for refreshes the user started; markAllAsRead
                // reloads with refresh false, so it stays silent.
                if (view?.isNetworkConnected != true && refresh)
                    view?.showToastMessage(R.string.no_internet)
            }
        }))
    }

    override fun markAllAsRead(appEditionId: Int) {
        inboxDao.updateAllReadStatus(Handler(Looper.myLooper(), object : MyHandlerImpl(view) {
            override fun receiveMessage(msg: Message) {
                super.receiveMessage(msg)
                fetchInboxList(appEditionId, false)
            }
        }))
    }
}

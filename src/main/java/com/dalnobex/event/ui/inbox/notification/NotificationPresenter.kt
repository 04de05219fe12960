/*
 * Loads and updates the inbox through InboxDao and drives the view's list, empty state and spinner
 * from the results, which come back as handler messages. Fetch callbacks first check that the view
 * is still attached.
 */
package com.dalnobex.event.ui.inbox.notification

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.dalnobex.event.R
import com.dalnobex.event.dao.local.InboxDao
import com.dalnobex.event.dao.model.inbox.InboxDetail
import com.dalnobex.event.helper.MyHandlerImpl
import com.dalnobex.event.helper.mvp.BasePresenter

class NotificationPresenter(view: NotificationContract.View) : BasePresenter<NotificationContract.View>(view), NotificationContract.Presenter {


    private val inboxDao: InboxDao = InboxDao(view)

    override fun fetchInboxList(appEditionId: Int, refresh: Boolean) {
        view!!.emptyLayoutVisibility(false)
        view!!.refreshLayoutVisibility(true)

        // The handler runs on the main looper, so the callback can update views directly.
        inboxDao.getInboxList(appEditionId, Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {
            override fun receiveMessage(msg: Message) {
                if (!isViewAttached) return
                if (isSuccess) {
                    // A null payload counts as an empty list, which shows the empty layout.
                    val inboxDetailList: List<InboxDetail> = msg.obj as MutableList<InboxDetail>? ?: emptyList()
                    if (inboxDetailList.isNotEmpty()) {
                        view!!.onBindInboxList(inboxDetailList)
                    } else view!!.emptyLayoutVisibility(true)
                } else {
                    view!!.showToastMessage(this.message)
                    view!!.emptyLayoutVisibility(true)
                }

                view!!.refreshLayoutVisibility(false)

                // Checked after every result, so the offline toast can follow a successful load.
                if (!view!!.isNetworkConnected) view!!.showToastMessage(R.string.no_internet)
            }
        }))
    }

    override fun markAllAsRead(appEditionId: Int) {
        // Uses the calling thread's looper, so this needs a thread that has one, such as the main
        // thread; the list is refetched once the update reports back.
        inboxDao.updateAllReadStatus(Handler(Looper.myLooper(), object : MyHandlerImpl(view) {
            override fun receiveMessage(msg: Message) {
                super.receiveMessage(msg)
                fetchInboxList(appEditionId, false)
            }
        }))
    }
}

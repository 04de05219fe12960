/*
 * Loads an inbox detail and updates its read status through InboxDao. Results arrive as messages
 * on a main-thread Handler built around MyHandlerImpl. The fetch callback does nothing once the
 * view is detached. On success it passes msg.obj to the view as an InboxDetail; otherwise it shows
 * the message and closes the activity. The read status callback only logs the outcome and message.
 */
package com.dalnobex.event.ui.inbox.detail

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import com.dalnobex.event.dao.local.InboxDao
import com.dalnobex.event.dao.model.inbox.InboxDetail
import com.dalnobex.event.helper.MyHandlerImpl
import com.dalnobex.event.helper.mvp.BasePresenter

class InboxDetailPresenter(view: InboxDetailContract.View)
  : BasePresenter<InboxDetailContract.View>(view), InboxDetailContract.Presenter {

  private val inboxDao: InboxDao = InboxDao(view)

  override fun fetchInboxDetail(inboxId: Int) {

    inboxDao.getInboxDetail(inboxId,
      Handler(Looper.getMainLooper(),
        object : MyHandlerImpl(view) {
          override fun receiveMessage(msg: Message) {
            // Stops here when the view is no longer attached, before the view!! calls below are
            // reached.
            if(!this@InboxDetailPresenter.isViewAttached) return

            if(isSuccess) {
              this@InboxDetailPresenter.view!!.onBindInboxDetail(msg.obj as InboxDetail)
            } else {
              this@InboxDetailPresenter.view!!.showToastMessage(message)
              this@InboxDetailPresenter.view!!.closeActivity()
            }
          }
        }
      ))

  }

  override fun updateReadStatus(inboxId: Int) {
    inboxDao.updateReadStatus(inboxId,
      Handler(Looper.getMainLooper(),
        object : MyHandlerImpl(view) {
          override fun receiveMessage(msg: Message) {
            super.receiveMessage(msg)
            Log.d(TAG, "####readStatus  - $isSuccess")
            Log.d(TAG, "####message  - $message")
          }
        }
      ))
  }

  companion object {
    private var TAG = "InboxDetailPresenter"
  }

}

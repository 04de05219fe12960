/*
 * Displays one inbox message by id. onCreate reads INBOX_ID from the intent extras and closes the
 * screen with a toast when the id is missing or not positive; otherwise it creates the presenter.
 * Each onResume reattaches the view and fetches the detail. The presenter then calls
 * onBindInboxDetail, which requests a read status update and fills in the toolbar title, message,
 * date and time. onDestroy detaches the presenter again.
 */
package com.dalnobex.event.ui.inbox.detail

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.TextView
import com.dalnobex.event.R
import com.dalnobex.event.dao.model.inbox.InboxDetail
import com.dalnobex.event.helper.recyclerview.TextViewClickMovement
import com.dalnobex.event.ui.base.BaseActivity

class InboxDetailActivity : BaseActivity(), InboxDetailContract.View {

  private var presenter: InboxDetailContract.Presenter? = null

  private var inboxId: Int = 0
  private var inboxDetail: InboxDetail? = null

  private lateinit var textDate: TextView
  private lateinit var textMessage: TextView
  private lateinit var textTime: TextView

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    this.setContentView(R.layout.activity_inbox_detail)

    this.textDate = this.findViewById(R.id.text_date)
    this.textMessage = this.findViewById(R.id.text_msg)
    this.textTime = this.findViewById(R.id.text_time)

    val toolbar = this.findViewById<Toolbar>(R.id.toolbar)
    this.setUpToolbar(toolbar)

    intent.extras.let {
      val arguments = intent.extras
      arguments?.let {
        inboxId = arguments.getInt(INBOX_ID, 0)
      }
    }

    // A missing extra defaults to 0, so both absent and non-positive ids end here, and the return
    // means no presenter is created.
    if(inboxId <= 0) {
      showToastMessage("Inbox ID not found")
      finish()
      return
    }

    if(presenter == null)
      presenter = InboxDetailPresenter(this)
  }

  override fun onResume() {
    super.onResume()

    presenter?.onViewAttached(this)

    // Runs on every resume, so coming back to the screen reloads the detail and marks it read
    // again.
    presenter?.fetchInboxDetail(inboxId)
  }

  override fun onDestroy() {
    super.onDestroy()
    presenter?.onViewDestroy()
  }

  override fun onBindInboxDetail(inboxDetail: InboxDetail) {
    this.inboxDetail = inboxDetail
    
    presenter?.updateReadStatus(inboxId)
    
    this.findViewById<Toolbar>(R.id.toolbar)?.apply {
      title = inboxDetail.title
    }
    this.textMessage.text = inboxDetail.message
    this.textMessage.movementMethod = TextViewClickMovement(this, null)
    this.textDate.text = inboxDetail.createdDate
    this.textTime.text = inboxDetail.createdTime
  }

  companion object {
    const val INBOX_ID = "INBOX_ID"
  }

}

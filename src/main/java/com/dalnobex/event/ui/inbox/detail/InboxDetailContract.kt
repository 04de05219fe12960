/*
 * Pairs the inbox detail view, which receives a loaded InboxDetail, with its presenter, which
 * fetches a detail and updates its read status by inbox id.
 */
package com.dalnobex.event.ui.inbox.detail

import com.dalnobex.event.dao.model.inbox.InboxDetail
import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView

interface InboxDetailContract {

  interface View : IBaseView {

    fun onBindInboxDetail(inboxDetail: InboxDetail)

  }

  interface Presenter : IBasePresenter<View> {

    fun fetchInboxDetail(inboxId: Int)

    fun updateReadStatus(inboxId: Int)

  }

}

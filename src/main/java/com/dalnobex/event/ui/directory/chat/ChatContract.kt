/*
 * Defines the MVP pair for a chat screen. The Presenter loads user and visitor info, loads single
 * or paged chats by ids and sends messages. The View receives the results, the loading state, each
 * newly added message and whether the send button is enabled.
 */
package com.dalnobex.event.ui.directory.chat

import com.dalnobex.event.dao.model.message.ExhibitorAppMessage
import com.dalnobex.event.dao.model.message.VisitorInfo
import com.dalnobex.event.dao.model.profile.LoginDetail
import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView

interface ChatContract {
    interface View : IBaseView {
        fun startLoading()

        fun stopLoading()
        fun onBindUserInfo(loginDetail: LoginDetail)
        fun onBindVisitorInfo(visitorInfo: VisitorInfo)
        fun onBindChats(list: List<ExhibitorAppMessage>)
        fun addMessage(exhibitorAppMessage: ExhibitorAppMessage)
        fun btnSendEnabled(enabled: Boolean)
    }

    interface Presenter : IBasePresenter<View> {
        fun fetchUserInfo(appEditionId: Int)
        fun fetchVisitorInfo(visitorRegId: Int)
        fun fetchChat(appMessageId: Int)
        fun sendMessage(appEditionId: Int, exhibitorAppMessage: ExhibitorAppMessage)
        fun fetchChats(appEditionId: Int, visitorId: Int, exhibitorId: Int, offset: Int)
    }
}

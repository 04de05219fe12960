/*
 * Shows one visitor–exhibitor conversation as a bottom-anchored list, pages in older messages as
 * the user scrolls up, and sends new ones through the presenter. Setup runs as a chain: onCreate
 * reads the extras, onApplyTheme asks for the logged-in user, onBindUserInfo settles the exhibitor
 * and visitor, and onBindVisitorInfo loads the first page. A local broadcast receiver, registered
 * while resumed, pushes new or refreshed messages back in. The loading flag and a null placeholder
 * row in the adapter travel together, so only one page request is in flight.
 */
package com.dalnobex.event.ui.directory.chat

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.widget.EditText
import android.widget.ImageButton

import com.dalnobex.event.R
import com.dalnobex.event.dao.model.auth.AppEdition
import com.dalnobex.event.dao.model.message.ExhibitorAppMessage
import com.dalnobex.event.dao.model.message.ExhibitorInfo
import com.dalnobex.event.dao.model.message.VisitorInfo
import com.dalnobex.event.dao.model.profile.LoginDetail
import com.dalnobex.event.receiver.ChatReceiver
import com.dalnobex.event.ui.base.BaseActivity
import com.dalnobex.event.utils.DateTimeUtil

class ChatActivity : BaseActivity(), ChatContract.View, ChatReceiver.IChatRefreshListener {

    private lateinit var recyclerView: RecyclerView
    private lateinit var editMessage: EditText
    private lateinit var btnSend: ImageButton
    private var chatAdapter: ChatAdapter? = null
    private var presenter: ChatContract.Presenter? = null
    private var chatReceiver: ChatReceiver? = null
    private var loginDetail: LoginDetail? = null
    private var visitorInfo: VisitorInfo? = null
    private var chatEditionId = 0
    private var visitorRegId = 0
    private var exhibitorId = 0
    private var loading = false
    /**
     * Set once a page comes back short, which stops further paging until loadChats resets it.
     */
    private var lastPage = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setUpToolbar(toolbar)
        title = intent.getStringExtra("MSG_RECEIVED_FROM_NAME")
        visitorRegId = intent.getIntExtra("VISITOR_REG_ID", 0)
        exhibitorId = intent.getIntExtra("EXHIBITOR_ID", 0)
        // A conversation needs a visitor; without one the activity closes before any view or
        // presenter is set up.
        if (visitorRegId <= 0) {
            showToastMessage("Visitor not found")
            finish()
            return
        }
        editMessage = findViewById(R.id.edit_message)
        btnSend = findViewById<ImageButton>(R.id.btn_send).apply { setOnClickListener { onSendClick() } }
        recyclerView = findViewById(R.id.recycler_view)
        // Reverse layout puts position 0 at the bottom, so the newest message sits at 0 and older
        // pages are appended at the end, shown at the top.
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                val count = chatAdapter?.itemCount ?: return
                val lastVisible = (rv.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                // Fires when the oldest row is visible; count is the number of messages already
                // shown and becomes the offset, e.g. 10 rows loaded and position 9 visible
                // requests the page starting at 10.
                if (!loading && !lastPage && count > 0 && lastVisible == count - 1) {
                    startLoading()
                    presenter?.fetchChats(chatEditionId, visitorRegId, exhibitorId, count)
                }
            }
        })

        presenter = ChatPresenter(this)
        getAppEditionDetail()
    }

    override fun onApplyTheme(appEdition: AppEdition) {
        super.onApplyTheme(appEdition)
        chatEditionId = intent.getIntExtra("app_edition_id", appEditionId)
        btnSend.setColorFilter(mPrimaryColor)
        presenter?.fetchUserInfo(chatEditionId)
    }

    override fun onResume() {
        super.onResume()
        presenter?.onViewAttached(this)
        registerChatReceiver()
    }

    override fun onPause() {
        super.onPause()
        chatReceiver?.let { LocalBroadcastManager.getInstance(this).unregisterReceiver(it) }
        chatReceiver = null
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.onViewDestroy()
    }

    private fun registerChatReceiver() {
        // Registration waits until exhibitorId is known, which may only happen in onBindUserInfo;
        // the null check keeps onResume and that callback from registering twice.
        if (chatReceiver != null || exhibitorId <= 0) return
        // Listens for the conversation-specific action, e.g. visitor 5 and exhibitor 7 give the
        // CHAT_INTENT value followed by _5_7, as well as the plain CHAT_INTENT action.
        val filter = IntentFilter("${ChatReceiver.CHAT_INTENT}_${visitorRegId}_$exhibitorId")
        filter.addAction(ChatReceiver.CHAT_INTENT)
        chatReceiver = ChatReceiver(this).also { LocalBroadcastManager.getInstance(this).registerReceiver(it, filter) }
    }

    private fun loadChats() {
        // A fresh adapter discards any rows already shown, so a reload always starts again from
        // offset 0.
        chatAdapter = ChatAdapter(this, null).also {
            it.primaryColor = mPrimaryColor
            recyclerView.adapter = it
        }
        lastPage = false
        startLoading()
        presenter?.fetchChats(chatEditionId, visitorRegId, exhibitorId, 0)
    }

    override fun startLoading() {
        loading = true
        chatAdapter?.addItem(null)
    }

    override fun stopLoading() {
        loading = false
        chatAdapter?.let {
            val index = it.list.lastIndexOf(null)
            if (index >= 0) {
                it.removeAt(index)
                it.notifyItemRemoved(index)
            }
        }
    }

    override fun onBindUserInfo(loginDetail: LoginDetail) {
        this.loginDetail = loginDetail
        // An exhibitor id passed in the intent wins; otherwise the logged-in user's own exhibitor
        // id is used.
        if (exhibitorId <= 0) exhibitorId = loginDetail.exhibitorId
        if (exhibitorId <= 0) {
            showToastMessage("Exhibitor not found")
            closeActivity()
            return
        }
        registerChatReceiver()
        // An exhibitor user must fetch the other side's details; a visitor user is the visitor, so
        // its own login details fill VisitorInfo.
        if (loginDetail.exhibitorId > 0) {
            presenter?.fetchVisitorInfo(visitorRegId)
        } else {
            onBindVisitorInfo(VisitorInfo().apply {
                registrationId = loginDetail.registrationId
                firstName = loginDetail.firstName
                middleName = loginDetail.middleName
                lastName = loginDetail.lastName
                entityName = loginDetail.entityName
                jobTitle = loginDetail.jobTitle
                otherTitle = loginDetail.otherTitle
            })
        }
    }

    override fun onBindVisitorInfo(visitorInfo: VisitorInfo) {
        this.visitorInfo = visitorInfo
        loadChats()
    }

    override fun onBindChats(list: List<ExhibitorAppMessage>) {
        stopLoading()
        // A page with fewer than 10 messages is treated as the last one.
        lastPage = list.size < 10
        chatAdapter?.addAllItem(list)
    }

    override fun addMessage(exhibitorAppMessage: ExhibitorAppMessage) {
        chatAdapter?.addItemAt(0, exhibitorAppMessage)
        recyclerView.scrollToPosition(0)
    }

    override fun btnSendEnabled(enabled: Boolean) {
        btnSend.isEnabled = enabled
    }

    private fun onSendClick() {
        val text = editMessage.text.toString().trim()
        val user = loginDetail ?: return
        val visitor = visitorInfo ?: return
        // Nothing is sent until both user and visitor are bound and the trimmed text is non-empty.
        if (text.isEmpty()) return
        val isExhibitor = user.exhibitorId > 0
        val createdAt = DateTimeUtil.getInstance().getTodayDate(DateTimeUtil.SERVICE_DATE_TIME_FORMAT)
        val message = ExhibitorAppMessage()
        // The sender side follows the logged-in user: an exhibitor id above 0 marks an exhibitor,
        // and only then is exhibitor info attached.
        message.from = if (isExhibitor) ChatAdapter.EXHIBITOR else ChatAdapter.VISITOR
        message.message = text
        message.visitorId = visitorRegId
        message.exhibitorId = exhibitorId
        message.visitorInfo = visitor
        if (isExhibitor) {
            message.exhibitorRegistrationId = user.registrationId
            message.exhibitorInfo = ExhibitorInfo().apply {
                registrationId = user.registrationId
                firstName = user.firstName
                middleName = user.middleName
                lastName = user.lastName
                email = user.email
            }
        }
        message.createdAt = createdAt
        // Display time in 12-hour form with an AM/PM marker, derived from the same timestamp as
        // createdAt.
        message.createdTime = DateTimeUtil.getInstance().getServiceDateAsString(createdAt, "hh:mm aa")
        message.userExhibitorId = user.exhibitorId
        // The button stays disabled until btnSendEnabled(true) is called, which blocks double
        // sends while the request is pending.
        btnSendEnabled(false)
        editMessage.text = null
        presenter?.sendMessage(chatEditionId, message)
    }

    override fun notifyMessage(appMessageId: Int) {
        presenter?.fetchChat(appMessageId)
    }

    override fun notifyAllMessages(intent: Intent) {
        // Before visitor info arrives the first load is still pending, so a reload here is
        // skipped.
        if (visitorInfo != null) loadChats()
    }
}

/*
 * Shows a refreshable list of exhibitor app messages for the hosting activity's app edition, and
 * opens a chat screen when one is tapped. The fragment is the view for ExMessagingPresenter. It
 * creates the presenter in onViewCreated and attaches it on resume. It asks the presenter to fetch
 * on resume, on pull-to-refresh, on refreshPage and when a local broadcast for this edition
 * arrives. The presenter calls back into onBindMessages, setSwipeRefreshing and
 * emptyLayoutVisibility, which use the views bound in onViewCreated. The broadcast receiver is
 * registered in onResume and unregistered in onPause.
 */
package com.dalnobex.event.ui.directory.message

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dalnobex.event.R
import com.dalnobex.event.custom.EmptyStateLayout
import com.dalnobex.event.dao.model.message.ExhibitorAppMessage
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.receiver.MessageReceiver
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.ui.directory.chat.ChatActivity
import com.dalnobex.event.utils.ControlUtil

class ExMessagingFragment: BaseFragment(), ExMessagingContract.View, OnRecyclerViewClickListener {
    var presenter: ExMessagingContract.Presenter? = null

    private lateinit var rvMessage: RecyclerView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var emptyLayout: EmptyStateLayout
    private lateinit var adapter: ExMessagingAdapter
    private var chatReceiver: MessageReceiver? = null
    /**
     * Copied from the hosting activity in onViewCreated and 0 until then; the broadcast listener
     * treats 0 as not ready and skips fetching.
     */
    private var appEditionId: Int = 0

    companion object {
        fun newInstance(): ExMessagingFragment {
            val fragment = ExMessagingFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_message, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read before any fetch can be triggered, since every fetchMessageList call in this
        // fragment passes this id.
        appEditionId = baseActivity.appEditionId

        rvMessage = getView()!!.findViewById(R.id.rv_message)
        swipeRefreshLayout = getView()!!.findViewById(R.id.swipe_refresh_layout)
        emptyLayout = getView()!!.findViewById(R.id.empty_layout)

        // A new presenter is built each time the view is created; onDestroyView tells it the view
        // is gone.
        presenter = ExMessagingPresenter(this)
        ControlUtil.getInstance().setUpLinearRecyclerView(rvMessage)
        adapter = ExMessagingAdapter(baseActivity, this)
        adapter.setPrimaryColor(baseActivity.getPrimaryColor())
        rvMessage.adapter = adapter

        swipeRefreshLayout.setColorSchemeColors(baseActivity.getPrimaryColor())
        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Both flags true: reload the data and show the spinner, which the presenter
                // clears when the load answers.
                presenter?.fetchMessageList(appEditionId,true, true)
            }
        })
    }

    override fun refreshPage() {
        presenter?.fetchMessageList(appEditionId,true, true)
    }

    override fun onResume() {
        super.onResume()
        presenter?.onViewAttached(this)
        // Broadcasts for new messages are scoped to the current app edition
        val filter = IntentFilter("com.dalnobex.aeedccairo122019.MESSAGE_INTENT." + appEditionId)
        // Created once and reused, so each resume registers the same receiver object rather than a
        // new one.
        if (chatReceiver == null) {
            chatReceiver = MessageReceiver(messageRefreshListener)
        }
        LocalBroadcastManager.getInstance(baseActivity)
            .registerReceiver(chatReceiver!!, filter)
        // Reloads on every resume without the spinner (swipeRefresh false), so the list is fetched
        // again after returning from ChatActivity.
        presenter?.fetchMessageList(appEditionId,true, false)
    }

    override fun onPause() {
        super.onPause()
        // Null only if onPause runs before any onResume; unregistering here pairs with onResume so
        // a paused fragment gets no broadcasts.
        if (chatReceiver != null) {
            LocalBroadcastManager.getInstance(baseActivity).unregisterReceiver(chatReceiver!!)
        }
    }

    private val messageRefreshListener: MessageReceiver.IMessageRefreshListener =
        object : MessageReceiver.IMessageRefreshListener {
            override fun notifyMessage() {
                // The appEditionId > 0 check drops broadcasts that arrive before onViewCreated has
                // read the edition id.
                if (presenter != null && appEditionId > 0) {
                    presenter?.fetchMessageList(appEditionId, true, false)
                }
            }

        }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.onViewDestroy()
    }


    override fun onBindMessages(messageList: MutableList<ExhibitorAppMessage>) {
        adapter.addItems(messageList)
    }

    override fun setSwipeRefreshing(refresh: Boolean) {
        swipeRefreshLayout.isRefreshing = refresh
    }

    override fun emptyLayoutVisibility(visibility: Boolean) {
        emptyLayout.visibility = if (visibility){
            View.VISIBLE
        }else{
            View.GONE
        }
    }

    /**
     * Clicks whose data is not an ExhibitorAppMessage are ignored.
     */
    override fun onItemViewClick(data: Any?, rootView: ViewGroup?, v: View?, position: Int) {
        if(data is ExhibitorAppMessage){
            val intent = Intent(baseActivity, ChatActivity::class.java)
            intent.putExtra(
                "VISITOR_REG_ID",
                data.visitorId
            )
            // The name extra is null when the message has no visitorInfo.
            intent.putExtra(
                "MSG_RECEIVED_FROM_NAME",
                data.visitorInfo?.fullName
            )
            startActivity(intent)
        }
    }
}

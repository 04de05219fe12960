/*
 * Shows a swipe-refreshable list of messages for one app edition and opens a chat screen when an
 * item is tapped. The edition id comes from the arguments bundle built by newInstance.
 * onViewCreated wires up the views and the adapter, and onActivityCreated creates the presenter.
 * Each onResume attaches the presenter, registers a local broadcast receiver and fetches the
 * messages. The presenter reports back through onBindMessages, emptyLayoutVisibility and
 * refreshLayoutVisibility. onPause unregisters the receiver, and onDestroyView tells the presenter
 * the view is gone.
 */
package com.dalnobex.event.ui.inbox.message

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.DividerItemDecoration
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

import java.io.Serializable

class VisitorMessagingFragment : BaseFragment(), VisitorMessagingContract.View, OnRecyclerViewClickListener {

    private var visitorMessagingAdapter: VisitorMessagingAdapter? = null

    /**
     * Stays 0 until onViewCreated reads it from the arguments; it keys both the fetch calls and
     * the broadcast action.
     */
    private var appEditionId: Int = 0
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var recyclerView: RecyclerView
    lateinit var emptyLayout: EmptyStateLayout

    /**
     * Inbox Messages
     */
    private var inboxReceiver: MessageReceiver? = null

    private var presenter: VisitorMessagingContract.Presenter? = null

    companion object {

        /**
         * Stores the id under "app_edition_id", the same key onViewCreated reads back, so a
         * fragment created any other way keeps the id at 0.
         */
        fun newInstance(appEditionId: Int): VisitorMessagingFragment {
            val itemsFragment = VisitorMessagingFragment()
            val args = Bundle()
            args.putInt("app_edition_id", appEditionId)
            itemsFragment.arguments = args
            return itemsFragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.visitor_messaging_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.let {
            appEditionId = it.getInt("app_edition_id")
        }

        // this.view is the view returned by onCreateView, so it is non-null here.
        swipeRefreshLayout = this.view!!.findViewById(R.id.swipe_refresh)
        recyclerView = this.view!!.findViewById(R.id.recycler_view)
        emptyLayout = this.view!!.findViewById(R.id.empty_layout)

        ControlUtil.getInstance().setUpLinearRecyclerView(recyclerView, DividerItemDecoration.VERTICAL, true, false)

        swipeRefreshLayout.setColorSchemeColors(baseActivity.primaryColor)

        // Recycler Adapter
        visitorMessagingAdapter = VisitorMessagingAdapter(baseActivity, this)
        visitorMessagingAdapter?.setPrimaryColor(baseActivity.primaryColor)
        recyclerView.adapter = visitorMessagingAdapter
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The null check keeps one presenter across repeated onActivityCreated calls, and it runs
        // before onResume, which relies on the presenter existing.
        if (presenter == null)
            presenter = VisitorMessagingPresenter(this)

        // A pull-down passes swipeRefresh true, so the presenter turns the spinner on itself.
        swipeRefreshLayout.setOnRefreshListener {
            presenter?.fetchVisitorMessages(appEditionId, refresh = true, swipeRefresh = true)
        }
    }


    override fun onResume() {
        super.onResume()
        // Attaching on every resume pairs with onViewDestroy in onDestroyView.
        presenter?.onViewAttached(this)
        // register receiver
        val intentFilter = IntentFilter("com.dalnobex.aeedccairo122019.MESSAGE_INTENT." + appEditionId)
        // The receiver is built once and reused, so onPause unregisters the same instance that was
        // registered here.
        if (inboxReceiver == null) {
            inboxReceiver = MessageReceiver(messageRefreshListener)
        }
        LocalBroadcastManager.getInstance(baseActivity).registerReceiver(inboxReceiver!!, intentFilter)
        // Fetching on every resume reloads the list after returning from ChatActivity.
        presenter?.fetchVisitorMessages(appEditionId, refresh = true, swipeRefresh = true)

    }

    override fun onPause() {
        super.onPause()
        // Unregister Broadcast
        if (inboxReceiver != null) {
            LocalBroadcastManager.getInstance(baseActivity).unregisterReceiver(inboxReceiver!!)
        }
    }

    override fun onItemViewClick(obj: Any?, parent: ViewGroup?, view: View?, position: Int) {
        // The adapter must pass an ExhibitorAppMessage; any other object makes this cast throw.
        val model = obj as ExhibitorAppMessage
        val intent = Intent(baseActivity, ChatActivity::class.java)
        // The cast to Serializable? selects putExtra's Serializable overload, and a null id is
        // stored as a null extra.
        intent.putExtra("VISITOR_REG_ID", model.visitorId as Serializable?)
        intent.putExtra("EXHIBITOR_ID", model.exhibitorId as Serializable?)
        // The safe call passes null as the name when exhibitorDetail is null.
        intent.putExtra("MSG_RECEIVED_FROM_NAME", model.exhibitorDetail?.catalogName)
        startActivity(intent)
    }

    /**
     * Interface to refresh fragments with new notification.
     */
    private val messageRefreshListener: MessageReceiver.IMessageRefreshListener = object : MessageReceiver.IMessageRefreshListener {
        // Broadcast-driven reloads pass swipeRefresh false, so the spinner is not shown, though
        // the presenter still sets it to false when the load finishes.
        override fun notifyMessage() {
            presenter?.fetchVisitorMessages(appEditionId, refresh = true, swipeRefresh = false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.onViewDestroy()
    }

    override fun onBindMessages(list: MutableList<ExhibitorAppMessage>) {
        visitorMessagingAdapter?.addItems(list)
    }

    override fun emptyLayoutVisibility(visibility: Boolean) {
        // false uses GONE, so the empty layout takes no space while the list is shown.
        emptyLayout.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    override fun refreshLayoutVisibility(refreshing: Boolean) {
        swipeRefreshLayout.isRefreshing = refreshing
    }


}

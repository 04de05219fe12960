/*
 * Shows one event edition's inbox as a swipe-to-refresh list and serves as the view side of the
 * notification contract. The edition id arrives in the arguments built by newInstance. Views are
 * bound in onViewCreated and the presenter is created in onActivityCreated, so presenter callbacks
 * only touch views that already exist. Each resume reattaches the presenter, listens for local
 * announcement broadcasts for this edition and reloads the list, and pause stops listening.
 * Tapping an entry opens its detail screen, and the menu item asks the presenter to mark
 * everything read, which is followed by a reload.
 */
package com.dalnobex.event.ui.inbox.notification

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import com.dalnobex.event.R
import com.dalnobex.event.custom.EmptyStateLayout
import com.dalnobex.event.dao.model.inbox.InboxDetail
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.receiver.InboxReceiver
import com.dalnobex.event.ui.announcement.AnnouncementListActivity
import com.dalnobex.event.ui.announcement.AnnouncementListAdapter
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.ui.inbox.detail.InboxDetailActivity
import com.dalnobex.event.utils.ControlUtil

class NotificationFragment : BaseFragment(), NotificationContract.View, OnRecyclerViewClickListener {


    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyLayout: EmptyStateLayout


    private var announcementListAdapter: AnnouncementListAdapter? = null
    private var presenter: NotificationContract.Presenter? = null
    /**
     * Created on the first resume and reused, so the same instance is registered in onResume and
     * unregistered in onPause.
     */
    private var inboxReceiver: InboxReceiver? = null

    /**
     * Stays 0 when the fragment has no arguments.
     */
    private var appEditionId: Int = 0

    /**
     * Called by the receiver when a matching broadcast arrives, and reloads with refresh set, the
     * same as a swipe.
     */
    private val notificationRefreshListener = object : InboxReceiver.INotificationRefreshListener {
        override fun refreshInbox(intent: Intent) {
            if (presenter != null) {
                presenter?.fetchInboxList(appEditionId, true)
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.notification_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)



        if (arguments != null) {
            // The key must match the one written in newInstance.
            this.appEditionId = arguments!!.getInt("app_edition_id")
        }

        swipeRefreshLayout = getView()!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
        recyclerView = getView()!!.findViewById<RecyclerView>(R.id.recycler_view)
        emptyLayout = getView()!!.findViewById<EmptyStateLayout>(R.id.empty_layout)

        ControlUtil.getInstance().setUpLinearRecyclerView(recyclerView, RecyclerView.VERTICAL, true, true)
        swipeRefreshLayout.setColorSchemeColors(baseActivity.primaryColor)
        announcementListAdapter = AnnouncementListAdapter(baseActivity, this)
        announcementListAdapter?.setPrimaryColor(baseActivity.primaryColor)
        recyclerView.adapter = announcementListAdapter


    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Created once per fragment instance, so a recreated view keeps the same presenter, which
        // is reattached in onResume.
        if (presenter == null) {
            presenter = NotificationPresenter(this)
        }

        swipeRefreshLayout.setOnRefreshListener { presenter?.fetchInboxList(appEditionId, true) }
    }

    override fun onItemViewClick(obj: Any?, parent: ViewGroup?, view: View?, position: Int) {
        // The adapter hands back the clicked row's InboxDetail, and a null inboxId is sent as 0.
        val inboxDetail = obj as InboxDetail
        val bundle = Bundle()
        bundle.putInt("INBOX_ID", inboxDetail.inboxId ?: 0)
        baseActivity.navigateTo(InboxDetailActivity::class.java, bundle, 10)
    }

    override fun onResume() {
        super.onResume()

        // Reattaches this view on every resume, pairing with onViewDestroy in onDestroyView.
        presenter?.onViewAttached(this)
        AnnouncementListActivity.cancelNotification(baseActivity)

        // The action ends with the edition id, for example ANNOUNCEMENT.7 for edition 7, so only
        // broadcasts for this edition trigger a reload.
        val intentFilter = IntentFilter("com.dalnobex.aeedccairo122019.ANNOUNCEMENT.$appEditionId")
        if (inboxReceiver == null) inboxReceiver = InboxReceiver(notificationRefreshListener)
        LocalBroadcastManager.getInstance(baseActivity).registerReceiver(inboxReceiver!!, intentFilter)

        // Refetches the list on every resume, including on return from the detail screen.
        presenter?.fetchInboxList(appEditionId, false)
    }

    override fun onPause() {
        super.onPause()
        // Balances the registration in onResume so that no broadcast reaches a paused fragment.
        if (inboxReceiver != null) LocalBroadcastManager.getInstance(baseActivity).unregisterReceiver(inboxReceiver!!)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.onViewDestroy()
    }

    override fun onBindInboxList(inboxDetailList: List<InboxDetail>) {
        announcementListAdapter?.addItems(inboxDetailList)
    }

    override fun emptyLayoutVisibility(visibility: Boolean) {
        emptyLayout.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    override fun refreshLayoutVisibility(refreshing: Boolean) {
        swipeRefreshLayout.isRefreshing = refreshing
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater?.inflate(R.menu.menu_inbox_list, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.item_mark_all_read) {
            // The presenter reloads the list once the update finishes, and the item still falls
            // through to the superclass.
            presenter?.markAllAsRead(appEditionId)
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {

        /**
         * Stores the edition id under the key that onViewCreated reads back.
         */
        fun newInstance(appEditionId: Int): NotificationFragment {
            val fragment = NotificationFragment()
            val bundle = Bundle()
            bundle.putInt("app_edition_id", appEditionId)
            fragment.arguments = bundle

            return fragment
        }

    }
}

/*
 * Shows the inbox announcements for one app edition in a pull-to-refresh list, and opens a detail
 * screen when an item is tapped. The edition id comes from the launching intent or, failing that,
 * from the stored active edition. That id is then used for list fetches, mark-all-read and the
 * local broadcast action. The presenter does the loading and calls back through the View methods
 * to fill the adapter and to toggle the empty and refreshing states. While the screen is resumed,
 * a local broadcast receiver for this edition triggers a forced refresh; it is registered in
 * onResume and unregistered in onPause.
 */
package com.dalnobex.event.ui.announcement

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import com.crashlytics.android.Crashlytics
import com.dalnobex.event.R
import com.dalnobex.event.custom.EmptyStateLayout
import com.dalnobex.event.dao.model.auth.AppEdition
import com.dalnobex.event.dao.model.inbox.InboxDetail
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.receiver.InboxReceiver
import com.dalnobex.event.ui.base.BaseActivity
import com.dalnobex.event.ui.inbox.detail.InboxDetailActivity
import com.dalnobex.event.utils.ControlUtil

class AnnouncementListActivity : BaseActivity(), AnnouncementListContract.View, OnRecyclerViewClickListener {

    lateinit var recyclerView: RecyclerView

    lateinit var swipeRefreshLayout: SwipeRefreshLayout

    lateinit var emptyLayout: EmptyStateLayout

    private var announcementListAdapter: AnnouncementListAdapter? = null

    private var presenter: AnnouncementListContract.Presenter? = null

    /**
     * Created once on the first onResume and reused across later resume and pause cycles.
     */
    private var inboxReceiver: InboxReceiver? = null

    /**
     * Called through InboxReceiver when a matching broadcast arrives; refresh = true forces a
     * reload, unlike the non-forced fetches made from onApplyTheme and onResume.
     */
    private val notificationRefreshListener = object : InboxReceiver.INotificationRefreshListener {
        override fun refreshInbox(intent: Intent) {
            presenter?.fetchInboxList(appEditionId, true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_inbox_list)

        swipeRefreshLayout = findViewById(R.id.swipe_refresh)
        recyclerView = findViewById(R.id.recycler_view)
        emptyLayout = findViewById(R.id.empty_layout)

        setUpToolbar(findViewById(R.id.toolbar))

        ControlUtil.getInstance().run {
            setUpLinearRecyclerView(recyclerView, 1, true, true)
        }

        // The adapter is created before the presenter and before any fetch, so onBindInboxList's
        // !! finds it already set.
        announcementListAdapter = AnnouncementListAdapter(context = this, onRecyclerViewClickListener = this)
        recyclerView.adapter = announcementListAdapter

        // The guard keeps a single presenter for the life of this activity instance.
        if (presenter == null)
            presenter = AnnouncementListPresenter(this)

        swipeRefreshLayout.setOnRefreshListener { presenter?.fetchInboxList(appEditionId = appEditionId, refresh = true) }

        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes later reads of intent return the new one, then handleIntent may switch
        // the edition.
        setIntent(intent)
        handleIntent(intent)
    }

    /**
     * Any non-positive id counts as absent. For example, an app_edition_id extra of 42 is stored
     * as the active edition, while a missing key yields -1 and the stored active edition is used
     * instead. With no extras at all, the current appEditionId goes through the same check.
     */
    private fun handleIntent(intent: Intent?) {
        val extras = intent?.extras
        if (extras != null) {
            appEditionId = extras.getInt("app_edition_id", -1)
        }

        if (appEditionId <= 0) {
            appEditionId = appPreferenceManager.activeAppEditionId
        } else {
            appPreferenceManager.activeAppEditionId = appEditionId
        }

        getAppEditionDetail(appEditionId)
    }

    /**
     * Colours the refresh spinner and the adapter, then loads the list without forcing a refresh.
     */
    override fun onApplyTheme(appEdition: AppEdition) {
        super.onApplyTheme(appEdition)
        val mPrimaryColor = appEdition.primaryColorInt
        swipeRefreshLayout.setColorSchemeColors(mPrimaryColor)
        announcementListAdapter?.setPrimaryColor(mPrimaryColor)
        presenter?.fetchInboxList(appEditionId = appEditionId, refresh = false)
    }

    override fun onResume() {
        super.onResume()
        presenter?.onViewAttached(this)

        // Cancels every notification the app has posted, not only announcement ones, each time the
        // screen is shown.
        cancelNotification(this)

        // The action is NOTIFY_ACTION, a dot, then the edition id, so edition 42 only hears
        // broadcasts ending in ".42". It is built here so it follows any edition change made by
        // onNewIntent.
        val filter = IntentFilter(String.format("%s.%s", NOTIFY_ACTION, appEditionId.toString()))
        if (inboxReceiver == null) {
            inboxReceiver = InboxReceiver(notificationRefreshListener)
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(inboxReceiver!!, filter)

        // Skips this fetch while fetchingEditionDetail is set.
        if (!fetchingEditionDetail) {
            presenter?.fetchInboxList(appEditionId = appEditionId, refresh = false)
        }
    }

    override fun onPause() {
        super.onPause()
        // The receiver is null only if onResume never ran.
        if (inboxReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(inboxReceiver!!)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.onViewDestroy()
    }

    override fun onItemViewClick(obj: Any, parent: ViewGroup, view: View, position: Int) {
        val inboxDetail = obj as InboxDetail
        val bundle = Bundle()
        // A missing inboxId is sent as 0, and 10 is passed through to navigateTo.
        bundle.putInt("INBOX_ID", inboxDetail.inboxId ?: 0)
        navigateTo(InboxDetailActivity::class.java, bundle, 10)
    }

    override fun onBindInboxList(inboxDetailList: List<InboxDetail>) {
        announcementListAdapter!!.addItems(inboxDetailList)
    }

    override fun emptyLayoutVisibility(visibility: Boolean) {
        emptyLayout.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    override fun refreshLayoutVisibility(refreshing: Boolean) {
        swipeRefreshLayout.isRefreshing = refreshing
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_inbox_list, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Other items fall through to the superclass, whose result is returned in every case.
            R.id.item_mark_all_read -> presenter?.markAllAsRead(appEditionId)
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {

        const val NOTIFY_ACTION = "com.dalnobex.aeedccairo122019.ANNOUNCEMENT"

        /**
         * Clears all of the app's notifications at once.
         */
        fun cancelNotification(context: Context) {
            val nMgr = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            nMgr.cancelAll()
        }

        /**
         * Any exception from getting the service or cancelling is logged to Crashlytics instead of
         * thrown, unlike the other two overloads.
         */
        fun cancelNotification(context: Context, notifyId: Int) {
            try {
                val nMgr = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                nMgr.cancel(notifyId)
            } catch (e: Exception) {
                Crashlytics.logException(e)
            }

        }

        /**
         * Cancels only the notification matching both the tag and the id.
         */
        fun cancelNotification(context: Context, notifyId: Int, tag: String) {
            val nMgr = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            nMgr.cancel(tag, notifyId)
        }

    }

}

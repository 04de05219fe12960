/*
 * Lists leads sorted by date, alphabetically or by user, grouped under headers when the presenter
 * returns sections and flat otherwise. The section adapter wraps the plain lead adapter, and the
 * one attached also handles search. Tapping a lead's message area opens the chat with that
 * visitor; tapping elsewhere opens the registration screen to edit it, and the scan button opens
 * that screen to add one. Both registration paths use REQ_LEAD, and a RESULT_OK from either
 * reloads the list.
 */
package com.dalnobex.event.ui.leads.list

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.SparseArray
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import com.dalnobex.event.R
import com.dalnobex.event.custom.EmptyStateLayout
import com.dalnobex.event.dao.model.auth.AppEdition
import com.dalnobex.event.dao.model.leads.LeadDetail
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.ui.base.BaseActivity
import com.dalnobex.event.ui.directory.chat.ChatActivity
import com.dalnobex.event.ui.leads.list.adapter.LeadHeaderSection
import com.dalnobex.event.ui.leads.list.adapter.LeadListAdapter
import com.dalnobex.event.ui.leads.list.adapter.LeadSectionAdapter
import com.dalnobex.event.ui.leads.registration.RegistrationActivity
import com.dalnobex.event.utils.ControlUtil

class LeadListActivity : BaseActivity(), LeadListContract.View, OnRecyclerViewClickListener {

    companion object {
        /**
         * Request code shared by the scan button and lead edits, checked in onActivityResult.
         */
        private const val REQ_LEAD = 12
    }

    private lateinit var recyclerView: RecyclerView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var emptyLayout: EmptyStateLayout
    private lateinit var leadListAdapter: LeadListAdapter
    private lateinit var sectionAdapter: LeadSectionAdapter
    private var presenter: LeadListContract.Presenter? = null
    private var searchItem: MenuItem? = null
    private var refreshItem: MenuItem? = null
    /**
     * Selected sort menu item id, used both as the presenter's sort key and by both adapters.
     */
    private var sortBy = R.id.sort_by_date

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lead_list)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setUpToolbar(toolbar)
        toolbar.title = "Leads"
        recyclerView = findViewById(R.id.recycler_view)
        swipeRefreshLayout = findViewById(R.id.swipe_refresh)
        emptyLayout = findViewById(R.id.empty_layout)
        // Passes REQ_LEAD so that a newly added lead can trigger a reload in onActivityResult.
        findViewById<FloatingActionButton>(R.id.fab_scan).setOnClickListener { navigateTo(RegistrationActivity::class.java, REQ_LEAD) }

        ControlUtil.getInstance().setUpLinearRecyclerView(recyclerView, true)
        leadListAdapter = LeadListAdapter(this, this)
        sectionAdapter = LeadSectionAdapter(this, leadListAdapter)
        recyclerView.adapter = sectionAdapter
        swipeRefreshLayout.setOnRefreshListener { presenter?.populateLeads(sortBy, true) }

        if (presenter == null) presenter = LeadListPresenter(this)
        getAppEditionDetail()
    }

    override fun onApplyTheme(appEdition: AppEdition) {
        super.onApplyTheme(appEdition)
        leadListAdapter.setPrimaryColor(mPrimaryColor)
        // The scan button takes the edition's action colour rather than its primary colour.
        findViewById<FloatingActionButton>(R.id.fab_scan).backgroundTintList = ColorStateList.valueOf(mActionColor)
        swipeRefreshLayout.setColorSchemeColors(mPrimaryColor)
        presenter?.populateLeads(sortBy, false)
    }

    override fun onResume() {
        super.onResume()
        presenter?.onViewAttached(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.onViewDestroy()
    }

    override fun onBindLeads(mSections: SparseArray<LeadHeaderSection>, leadList: MutableList<LeadDetail>) {
        // Unlike the exhibitor list, sort state comes from the activity's own sortBy and is pushed
        // to both adapters before the swap.
        recyclerView.post {
            recyclerView.adapter = null
            // An empty section array selects the flat adapter.
            val hasSections = mSections.size() > 0
            sectionAdapter.enableSectionListener(hasSections)
            sectionAdapter.sortBy = sortBy
            leadListAdapter.setSortBy(sortBy)
            if (hasSections) {
                sectionAdapter.addItems(mSections, leadList)
                recyclerView.adapter = sectionAdapter
            } else {
                leadListAdapter.addItems(leadList)
                recyclerView.adapter = leadListAdapter
            }
        }
    }

    override fun emptyLayoutVisibility(visibility: Boolean) {
        emptyLayout.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    /**
     * While refreshing, search and refresh items are disabled; they are null until the menu is
     * created.
     */
    override fun refreshLayoutVisibility(refreshing: Boolean) {
        swipeRefreshLayout.isRefreshing = refreshing
        searchItem?.isEnabled = !refreshing
        refreshItem?.isEnabled = !refreshing
    }

    override fun onItemViewClick(obj: Any, parent: ViewGroup, view: View, position: Int) {
        val lead = obj as LeadDetail
        // The message area opens the chat; no EXHIBITOR_ID extra is sent, so ChatActivity falls
        // back to the logged-in user's exhibitor id, and a lead without a registrationId is sent
        // as 0, which ChatActivity rejects by closing.
        if (view.id == R.id.layout_message) {
            val intent = Intent(this, ChatActivity::class.java)
            intent.putExtra("VISITOR_REG_ID", lead.registrationId ?: 0)
            intent.putExtra("MSG_RECEIVED_FROM_NAME", lead.name)
            startActivity(intent)
        } else {
            // Any other tap edits the lead by its exhibitorLeadId under the update action.
            val intent = Intent(this, RegistrationActivity::class.java)
            intent.action = RegistrationActivity.UPDATE_LEAD_ACTION
            intent.putExtra(RegistrationActivity.LEAD_REG_ID, lead.exhibitorLeadId)
            startActivityForResult(intent, REQ_LEAD)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads only on RESULT_OK for REQ_LEAD; any other result leaves the list as it is.
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_LEAD) presenter?.populateLeads(sortBy, false)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_lead_list, menu)
        refreshItem = menu.findItem(R.id.item_refresh)
        searchItem = menu.findItem(R.id.app_bar_search)
        // Search targets whichever adapter onBindLeads last attached.
        setUpListSearch(menu, searchItem, swipeRefreshLayout) { query ->
            if (recyclerView.adapter is LeadListAdapter) leadListAdapter.filter(query)
            else sectionAdapter.filter(query)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.item_refresh -> {
                presenter?.populateLeads(sortBy, true)
                true
            }
            // Checking the item and storing its id keeps the chosen sort for refreshes and later
            // results.
            R.id.sort_by_date, R.id.sort_by_alphabet, R.id.sort_by_user -> {
                item.isChecked = true
                sortBy = item.itemId
                presenter?.populateLeads(sortBy, false)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}

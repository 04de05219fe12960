/*
 * Lists exhibitors sorted alphabetically, by country or by product category, grouped under section
 * headers when the presenter supplies sections and as a flat list otherwise. The section adapter
 * wraps the plain list adapter, and whichever one is attached to the RecyclerView also receives
 * search queries. Applying the theme triggers the first fetch; pull-to-refresh, the refresh item
 * and sort choices call the presenter again, and it answers through populateExhibitorList,
 * swipeRefreshing and emptyLayoutVisibility.
 */
package com.dalnobex.event.ui.exhibitor.list

import android.os.Bundle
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
import com.dalnobex.event.dao.model.exhibitor.ExhibitorDetail
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.ui.base.BaseActivity
import com.dalnobex.event.ui.exhibitor.detail.ExhibitorDetailActivity
import com.dalnobex.event.ui.exhibitor.list.adapter.ExhibitorListAdapter
import com.dalnobex.event.ui.exhibitor.list.adapter.ExhibitorSection
import com.dalnobex.event.ui.exhibitor.list.adapter.ExhibitorSectionAdapter
import com.dalnobex.event.utils.ControlUtil

class ExhibitorListActivity : BaseActivity(), ExhibitorListContract.View, OnRecyclerViewClickListener {

    private lateinit var recyclerView: RecyclerView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var emptyLayout: EmptyStateLayout
    private lateinit var exhibitorListAdapter: ExhibitorListAdapter
    private lateinit var sectionAdapter: ExhibitorSectionAdapter
    private var presenter: ExhibitorListContract.Presenter? = null
    private var searchItem: MenuItem? = null
    private var refreshItem: MenuItem? = null
    /**
     * Holds the checked sort menu item id, passed to the presenter as the sort key.
     */
    private var sortBy = R.id.sort_by_alphabet

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exhibitor_list)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setUpToolbar(toolbar)
        title = "Exhibitors"
        recyclerView = findViewById(R.id.recycler_view)
        swipeRefreshLayout = findViewById(R.id.swipe_refresh)
        emptyLayout = findViewById(R.id.empty_layout)

        ControlUtil.getInstance().setUpLinearRecyclerView(recyclerView, true)
        exhibitorListAdapter = ExhibitorListAdapter(this, this)
        sectionAdapter = ExhibitorSectionAdapter(this, exhibitorListAdapter)
        recyclerView.adapter = sectionAdapter
        // Refresh paths pass true; theme application and sort changes pass false.
        swipeRefreshLayout.setOnRefreshListener { presenter?.fetchExhibitorList(sortBy, true) }

        // presenter is still null at this point in onCreate, so a new presenter is made here.
        if (presenter == null) presenter = ExhibitorListPresenter(this)
        getAppEditionDetail()
    }

    override fun onApplyTheme(appEdition: AppEdition) {
        super.onApplyTheme(appEdition)
        exhibitorListAdapter.setPrimaryColor(mPrimaryColor)
        swipeRefreshLayout.setColorSchemeColors(mPrimaryColor)
        presenter?.fetchExhibitorList(sortBy, false)
    }

    override fun onResume() {
        super.onResume()
        presenter?.onViewAttached(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.onViewDestroy()
    }

    override fun populateExhibitorList(filterType: Int, mSections: SparseArray<ExhibitorSection>, exhibitorDetailList: List<ExhibitorDetail>) {
        // Swaps adapters on the view's message queue; detaching first means no adapter is attached
        // while its items are replaced.
        recyclerView.post {
            recyclerView.adapter = null
            // An empty section array falls back to the flat list adapter; the section adapter's
            // sortBy comes from the presenter's filterType, not from the activity field.
            val hasSections = mSections.size() > 0
            sectionAdapter.enableSectionListener(hasSections)
            sectionAdapter.sortBy = filterType
            if (hasSections) {
                sectionAdapter.addItems(mSections, exhibitorDetailList)
                recyclerView.adapter = sectionAdapter
            } else {
                exhibitorListAdapter.addItems(exhibitorDetailList)
                recyclerView.adapter = exhibitorListAdapter
            }
        }
    }

    override fun swipeRefreshing(refreshing: Boolean) {
        swipeRefreshLayout.isRefreshing = refreshing
        // Menu items are null until onCreateOptionsMenu runs; while refreshing, search and refresh
        // are disabled.
        searchItem?.isEnabled = !refreshing
        refreshItem?.isEnabled = !refreshing
    }

    override fun emptyLayoutVisibility(visibility: Boolean) {
        emptyLayout.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    override fun onItemViewClick(obj: Any, parent: ViewGroup, view: View, position: Int) {
        val bundle = Bundle()
        // An exhibitor without an id opens the detail screen with id 0.
        bundle.putInt("exhibitor_id", (obj as ExhibitorDetail).exhibitorId ?: 0)
        navigateTo(ExhibitorDetailActivity::class.java, bundle)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_exhibitor_list, menu)
        refreshItem = menu.findItem(R.id.item_refresh)
        searchItem = menu.findItem(R.id.app_bar_search)
        // Queries go to whichever adapter populateExhibitorList last attached, so search follows
        // the current layout.
        setUpListSearch(menu, searchItem, swipeRefreshLayout) { query ->
            if (recyclerView.adapter is ExhibitorListAdapter) exhibitorListAdapter.filter(query)
            else sectionAdapter.filter(query)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.item_refresh -> {
                presenter?.fetchExhibitorList(sortBy, true)
                true
            }
            R.id.sort_by_alphabet, R.id.sort_by_country, R.id.sort_by_product_category -> {
                // Sort items are checkable; marking one checked and storing its id makes later
                // refreshes reuse that sort.
                item.isChecked = true
                sortBy = item.itemId
                presenter?.fetchExhibitorList(sortBy, false)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}

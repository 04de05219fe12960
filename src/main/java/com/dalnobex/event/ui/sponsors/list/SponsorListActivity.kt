/*
 * Shows the event's sponsors in a swipe-refreshable list that switches between a sectioned adapter
 * and a flat adapter, depending on whether the presenter delivers sections. onCreate wires the
 * views and creates the presenter, and the first list fetch runs from onApplyTheme once the
 * primary color is known. The presenter reports back through populateSponsorList, swipeRefreshing
 * and emptyLayoutVisibility; it is attached in onResume and detached in onPause. The search field
 * filters whichever adapter is currently installed, and tapping a sponsor opens its detail screen.
 */
package com.dalnobex.event.ui.sponsors.list

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.util.SparseArray
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import com.dalnobex.event.R
import com.dalnobex.event.custom.EmptyStateLayout
import com.dalnobex.event.dao.model.auth.AppEdition
import com.dalnobex.event.dao.model.sponsor.SponsorDetail
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.ui.base.BaseActivity
import com.dalnobex.event.ui.sponsors.detail.SponsorDetailActivity
import com.dalnobex.event.ui.sponsors.list.adapter.SponsorHeaderSection
import com.dalnobex.event.ui.sponsors.list.adapter.SponsorListAdapter
import com.dalnobex.event.ui.sponsors.list.adapter.SponsorSectionAdapter
import com.dalnobex.event.utils.ColorUtil
import com.dalnobex.event.utils.ControlUtil

class SponsorListActivity : BaseActivity(), SponsorListContract.View, OnRecyclerViewClickListener {

    lateinit var rvSponsor: RecyclerView
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var emptyLayout: EmptyStateLayout
    /**
     * Wraps sponsorListAdapter and is installed whenever the presenter supplies at least one
     * section.
     */
    private var sponsorSectionAdapter: SponsorSectionAdapter? = null
    lateinit var sponsorListAdapter: SponsorListAdapter
    private var presenter: SponsorListContract.Presenter? = null
    var searchItem: MenuItem? = null
    private var refreshItem: MenuItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sponsor_list)
        rvSponsor = findViewById(R.id.recycler_view)
        swipeRefreshLayout = findViewById(R.id.swipe_refresh)
        emptyLayout = findViewById(R.id.empty_layout)

        setUpToolbar(findViewById<Toolbar>(R.id.toolbar))

        // Build flavor check, resolved at compile time
        if ("sampleeventflavor" == "sampleeventflavor") {
            findViewById<Toolbar>(R.id.toolbar).title = getString(R.string.lbl_partners)
        } else {
            findViewById<Toolbar>(R.id.toolbar).title = "Sponsors"
        }
        ControlUtil.getInstance().setUpLinearRecyclerView(rvSponsor, 1, false, false)
        sponsorListAdapter = SponsorListAdapter(this, this)
        sponsorSectionAdapter = SponsorSectionAdapter(this, sponsorListAdapter)

        // The sectioned adapter is the initial one; populateSponsorList may swap it for the flat
        // adapter.
        rvSponsor.adapter = sponsorSectionAdapter

        // Pull-to-refresh asks for a forced reload (refresh true), unlike the initial load in
        // onApplyTheme.
        swipeRefreshLayout.setOnRefreshListener {
            presenter?.fetchSponsorList(appEditionId, true)
        }

        if (presenter == null)
            presenter = SponsorListPresenter(this, this)
        getAppEditionDetail()
    }

    override fun onApplyTheme(appEdition: AppEdition) {
        super.onApplyTheme(appEdition)
        // The color is set on the adapter and spinner before the fetch below, so rows bound from
        // that first result already use it.
        sponsorListAdapter.primaryColor = mPrimaryColor
        swipeRefreshLayout.setColorSchemeColors(mPrimaryColor)

        presenter?.fetchSponsorList(appEditionId, false)
    }

    override fun onResume() {
        super.onResume()
        presenter?.onViewAttached(this)
    }

    /**
     * The presenter is told to detach on every pause and is re-attached on every resume.
     */
    override fun onPause() {
        super.onPause()
        presenter?.onViewDestroy()
    }

    override fun populateSponsorList(sections: SparseArray<SponsorHeaderSection>, sponsors: MutableList<SponsorDetail>) {
        // Posting defers the adapter swap to the RecyclerView's message queue instead of doing it
        // inside the presenter's callback.
        rvSponsor.post {
            // Clearing first and then reassigning makes the RecyclerView rebind from scratch, even
            // when the same adapter is set again.
            rvSponsor.adapter = null
            // Example: an empty sections array gives false, so the sponsors go to the flat adapter
            // and the section listener is switched off.
            val isSections = sections.size() > 0
            sponsorSectionAdapter?.enableSectionListener(isSections)
            if (isSections) {
                sponsorSectionAdapter?.addItems(sections, sponsors)
                rvSponsor.adapter = sponsorSectionAdapter
            } else {
                sponsorListAdapter.addItems(sponsors)
                rvSponsor.adapter = sponsorListAdapter
            }
        }
    }

    override fun swipeRefreshing(refreshing: Boolean) {
        swipeRefreshLayout.isRefreshing = refreshing
        // Search and refresh stay disabled while a refresh runs and are re-enabled when it ends;
        // both items are null until the options menu has been created.
        searchItem?.isEnabled = !refreshing
        refreshItem?.isEnabled = !refreshing
    }

    override fun emptyLayoutVisibility(visibility: Boolean) {
        // INVISIBLE hides the empty state but keeps its layout space, unlike GONE.
        emptyLayout.visibility = if (visibility) View.VISIBLE else View.INVISIBLE
        // Build flavor check, resolved at compile time
        if ("sampleeventflavor" == "sampleeventflavor") {
            emptyLayout.setTitle(getString(R.string.lbl_no_partners))
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_sponsors, menu)
        refreshItem = menu.findItem(R.id.item_refresh)
        searchItem = menu.findItem(R.id.app_bar_search)

        val searchView = searchItem?.actionView as SearchView
        searchView.queryHint = ""

        // The hint color is applied to the SearchView's inner text field, which is looked up by id
        // and used only if it is an EditText.
        val editTextSearch = searchView.findViewById<View>(R.id.search_src_text)
        if (editTextSearch is EditText) {
            editTextSearch.setHintTextColor(ColorUtil.getAttributeColor(this, R.attr.searchHintColor))
        }

        searchItem?.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                // While search is expanded, the other menu items are hidden and pull-to-refresh is
                // blocked; collapsing restores both.
                setMenuItemsVisibility(menu, searchItem, false)
                swipeRefreshLayout.isEnabled = false
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                setMenuItemsVisibility(menu, searchItem, true)
                swipeRefreshLayout.isEnabled = true
                return true
            }
        })

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {

                // The filter targets whichever adapter populateSponsorList last installed: the
                // flat adapter is checked first, and anything else, including no adapter, goes to
                // the section adapter.
                if (rvSponsor.adapter is SponsorListAdapter) {
                    sponsorListAdapter.filter(newText)
                } else {
                    sponsorSectionAdapter?.filter(newText)
                }
                return false
            }
        })

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.item_refresh -> {
                // The menu refresh forces a reload, the same as pull-to-refresh.
                presenter?.fetchSponsorList(appEditionId, true)
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onItemViewClick(obj: Any, parent: ViewGroup, view: View, position: Int) {
        val sponsorDetail = obj as SponsorDetail
        val extra = Bundle()
        // A sponsor with a null id is passed on as 0.
        extra.putInt("sponsor_detail_id", sponsorDetail.sponsorId ?: 0)
        navigateTo(SponsorDetailActivity::class.java, extra, SPONSOR_DETAIL_REQ_CODE)
    }

    companion object {
        /**
         * Request code passed to navigateTo when the detail screen is opened.
         */
        private const val SPONSOR_DETAIL_REQ_CODE = 10
    }
}

/*
 * Shows agenda groups by date in a RecyclerView, with pull-to-refresh, an empty-state layout and a
 * refresh menu item, as the view side of AgendaListContract. onCreate binds the views and creates
 * the presenter, but the adapter, the refresh listener and the first fetch are set up only in
 * onApplyTheme. The presenter reports back through onBindAgendaGroupByDate, swipeRefreshing and
 * emptyLayoutVisibility, and tapping a lecture opens LectureDetailActivity.
 */
package com.dalnobex.event.ui.agenda.list

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import com.dalnobex.event.R
import com.dalnobex.event.custom.EmptyStateLayout
import com.dalnobex.event.dao.model.auth.AppEdition
import com.dalnobex.event.dao.model.session.LectureDetail
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.ui.agenda.AgendaGroup
import com.dalnobex.event.ui.agenda.AgendaListAdapter
import com.dalnobex.event.ui.base.BaseActivity
import com.dalnobex.event.ui.session.lecture.detail.LectureDetailActivity
import com.dalnobex.event.utils.ControlUtil

class AgendaListActivity : BaseActivity(), AgendaListContract.View {

    lateinit var presenter: AgendaListContract.Presenter

    /**
     * Stays null until onApplyTheme runs, so the safe call in onBindAgendaGroupByDate ignores any
     * results that arrive before then.
     */
    private var agendaListAdapter: AgendaListAdapter? = null

    lateinit var emptyLayout: EmptyStateLayout

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var rvAgenda: RecyclerView

    private val onItemLectureClickListener = object : OnRecyclerViewClickListener {
        override fun onItemViewClick(`object`: Any, group: ViewGroup, view: View, position: Int) {

            if (`object` is LectureDetail) {
                val bundle = Bundle()
                // The !! throws if the lecture has no id; lt_id and lt_name are the extra keys
                // handed to LectureDetailActivity.
                bundle.putInt("lt_id", `object`.id!!)
                bundle.putString("lt_name", `object`.name)
                navigateTo(LectureDetailActivity::class.java, bundle)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_agenda)
        setUpToolbar(findViewById<Toolbar>(R.id.toolbar))

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout)
        rvAgenda = findViewById(R.id.rv_agenda)
        emptyLayout = findViewById(R.id.empty_layout)

        presenter = AgendaListPresenter(this)

        // No list is built here: the adapter setup and the first fetch wait for onApplyTheme.
        getAppEditionDetail()
    }

    override fun onApplyTheme(appEdition: AppEdition) {
        super.onApplyTheme(appEdition)

        swipeRefreshLayout.setColorSchemeColors(primaryColor)

        //setup recycleview
        ControlUtil.getInstance().setUpLinearRecyclerView(rvAgenda, 1, true, true)
        // The adapter starts with no items and is filled later through addItems.
        agendaListAdapter = AgendaListAdapter(this, null, onItemLectureClickListener)
        agendaListAdapter?.setPrimaryColor(mPrimaryColor)
        rvAgenda.adapter = agendaListAdapter

        // Pulling and the refresh menu item both pass refresh = true, while theme setup and
        // onResume fetch with false.
        swipeRefreshLayout.setOnRefreshListener {
            presenter.fetchAgendaList(true)
        }

        presenter.fetchAgendaList(false)
    }

    override fun onResume() {
        super.onResume()
        presenter.onViewAttached(this)
        // While the edition detail is still being fetched the load is skipped, leaving the first
        // fetch to onApplyTheme; otherwise every return to the screen reloads without refresh.
        if (!fetchingEditionDetail)
            presenter.fetchAgendaList(false)
    }

    override fun onBindAgendaGroupByDate(list: List<AgendaGroup>) {
        agendaListAdapter?.addItems(list)
    }

    override fun swipeRefreshing(refresh: Boolean) {
        swipeRefreshLayout.isRefreshing = refresh
    }

    override fun emptyLayoutVisibility(visibility: Boolean) {
        // Posting to the view's queue runs the visibility change on the UI thread after the work
        // already pending for that view.
        emptyLayout.post { emptyLayout.visibility = if (visibility) View.VISIBLE else View.GONE }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_agenda_list, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.item_refresh -> {
                presenter.fetchAgendaList(true)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}

/*
 * Shows the user's favorite exhibitors in a swipe-to-refresh list and opens an exhibitor's detail
 * screen on tap. onViewCreated sets up the views and the adapter, and onActivityCreated creates
 * the presenter once. Each onResume then reattaches the view and reloads the list, and
 * onDestroyView detaches it. The presenter drives the screen back through populateFavExList,
 * refreshLayoutVisibility and emptyLayoutVisibility. Returning from the detail screen triggers a
 * further load with isRefreshing set to false.
 */
package com.dalnobex.event.ui.favorite.exhibitor

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dalnobex.event.R
import com.dalnobex.event.custom.EmptyStateLayout
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.ui.exhibitor.detail.ExhibitorDetailActivity
import com.dalnobex.event.ui.favorite.BaseFavFragment

class FavExListFragment : BaseFavFragment(), FavExContract.View, OnRecyclerViewClickListener {
    lateinit var recyclerView: RecyclerView
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var emptyLayout: EmptyStateLayout

    private var favExListAdapter: FavExListAdapter? = null
    private var presenter: FavExContract.Presenter? = null

    /**
     * Needs both an existing view and the user-visible hint, so the result is false when the view
     * is gone or the page is offscreen.
     */
    override fun isFragmentVisible(): Boolean {
        return view != null && userVisibleHint
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_favorite, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.recycler_view)
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh)
        emptyLayout = view.findViewById(R.id.empty_layout)

        swipeRefreshLayout.setColorSchemeColors(baseActivity.primaryColor)

        favExListAdapter = FavExListAdapter(baseActivity, this)
        favExListAdapter?.primaryColor = baseActivity.primaryColor

        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(baseActivity)
        recyclerView.adapter = favExListAdapter
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The presenter is created only when null, so an instance that outlives a view recreation
        // keeps its presenter. The presenter!! calls in onResume and later rely on this step,
        // which runs before onResume.
        if (presenter == null) presenter = FavExPresenter(this)

        swipeRefreshLayout.setOnRefreshListener { presenter!!.fetchFavExList(true) }
    }

    override fun onResume() {
        super.onResume()

        presenter!!.onViewAttached(this)
        presenter!!.fetchFavExList(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        presenter!!.onViewDestroy()
    }


    override fun onItemViewClick(obj: Any, parent: ViewGroup, view: View, position: Int) {
        val bundle = Bundle()
        val favExDetail = obj as FavExDetail
        // A null exhibitor id is sent as 0.
        bundle.putInt("exhibitor_id", favExDetail.exhibitorId ?: 0)
        var intent = Intent(baseActivity, ExhibitorDetailActivity::class.java)
        intent.putExtras(bundle)
        // Request code 100 is not checked on return. onActivityResult reloads for any request and
        // any result.
        startActivityForResult(intent, 100)
    }

    companion object {

        fun newInstance(): FavExListFragment {
            val bundle = Bundle()

            val fragment = FavExListFragment()
            fragment.arguments = bundle
            return fragment
        }

    }

    override fun populateFavExList(favExDetailList: List<FavExDetail>) {
        favExListAdapter!!.addItems(favExDetailList)
    }

    override fun refreshLayoutVisibility(visibility: Boolean) {
        swipeRefreshLayout.isRefreshing = visibility
    }

    override fun emptyLayoutVisibility(visibility: Boolean) {
        emptyLayout.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This passes false, while the swipe and onResume paths pass true. onResume also runs
        // after the child activity closes, so both loads happen.
        presenter!!.fetchFavExList(false)
    }

}

/*
 * Shows the user's favorite products in a pull-to-refresh list, leaving loading to a presenter
 * that reports back through the view contract methods below. onViewCreated binds the views and the
 * adapter. onActivityCreated then creates the presenter once and ties the swipe gesture to a fetch
 * flagged as refreshing. onResume reattaches the view and fetches unflagged, and onDestroyView
 * detaches it. Tapping an item opens the product detail screen, and coming back from that screen
 * fetches again. The presenter calls populateFavProdList, refreshLayoutVisibility and
 * emptyLayoutVisibility, which touch the lateinit views, so those views must already be bound when
 * its results arrive.
 */
package com.dalnobex.event.ui.favorite.product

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
import com.dalnobex.event.ui.favorite.BaseFavFragment
import com.dalnobex.event.ui.product.detail.ProductDetailActivity

class FavProdListFragment : BaseFavFragment(), FavProdContract.View, OnRecyclerViewClickListener {
    private var presenter: FavProdContract.Presenter? = null
    lateinit var recyclerView: RecyclerView
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var emptyLayout: EmptyStateLayout
    lateinit var favProdListAdapter: FavProdListAdapter

    companion object {
        fun newInstance(): FavProdListFragment {
            val args = Bundle()
            val fragment = FavProdListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun isFragmentVisible(): Boolean {
        // True only when the view exists and userVisibleHint is true; the presenter checks this
        // before showing its no-internet toast.
        return !(view == null || userVisibleHint == false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_favorite, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = getView()!!.findViewById(R.id.recycler_view)
        swipeRefreshLayout = getView()!!.findViewById(R.id.swipe_refresh)
        emptyLayout = getView()!!.findViewById(R.id.empty_layout)

        swipeRefreshLayout.setColorSchemeColors(baseActivity!!.primaryColor)

        // The fragment is passed as the click listener, so taps on rows arrive in onItemViewClick.
        favProdListAdapter = FavProdListAdapter(baseActivity!!, this)
        favProdListAdapter.setPrimaryColor(baseActivity!!.primaryColor)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(baseActivity!!)
        recyclerView.adapter = favProdListAdapter
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The presenter lives on the fragment instance, not the view, so it is built only once
        // even when the view is recreated; the swipe fetch passes true, while the fetches in
        // onResume and onActivityResult pass false.
        if (presenter == null) presenter = FavProdPresenter(this)
        swipeRefreshLayout.setOnRefreshListener { presenter!!.fetchFavProductList(true) }
    }

    override fun onResume() {
        super.onResume()
        // The view is attached again on every resume because onDestroyView detaches it; attaching
        // must come before the fetch, since fetchFavProductList returns at once when no view is
        // attached.
        if (presenter != null) presenter!!.onViewAttached(this)
        if (presenter != null) presenter!!.fetchFavProductList(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (presenter != null) presenter!!.onViewDestroy()
    }

    override fun onItemViewClick(obj: Any, parent: ViewGroup, view: View, position: Int) {
        val favProdDetail = obj as FavProdDetail
        val bundle = Bundle()
        // The product id goes under the key "product_id", and request code 100 is used when the
        // activity is started.
        bundle.putInt("product_id", favProdDetail.prodId)
        val detailIntent = Intent(baseActivity!!, ProductDetailActivity::class.java)
        detailIntent.putExtras(bundle)
        startActivityForResult(detailIntent, 100)
    }

    override fun populateFavProdList(favProdDetailList: MutableList<FavProdDetail>) {
        favProdListAdapter.addItems(favProdDetailList)
    }

    override fun refreshLayoutVisibility(visibility: Boolean) {
        swipeRefreshLayout.isRefreshing = visibility
    }

    override fun emptyLayoutVisibility(visibility: Boolean) {
        emptyLayout.visibility = if(visibility) View.VISIBLE else View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The list is fetched again for every result, whatever requestCode or resultCode come
        // back.
        presenter!!.fetchFavProductList(false)
    }
}

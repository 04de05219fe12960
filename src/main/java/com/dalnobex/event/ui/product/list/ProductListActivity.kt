/*
 * Lists the products of one category, whose id and name come in the intent from the category
 * screen. Every fetch goes through fetchProducts with the current sort menu id, and the presenter
 * answers through onBindProductList with either grouped sections or none. With sections, the
 * section adapter is attached with the sections and products; without them, the plain product
 * adapter is attached directly. Search and the sort options act on whichever adapter is attached
 * at the time.
 */
package com.dalnobex.event.ui.product.list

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
import com.dalnobex.event.dao.model.product.ProductDetail
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.ui.base.BaseActivity
import com.dalnobex.event.ui.product.detail.ProductDetailActivity
import com.dalnobex.event.ui.product.list.adapter.ProductListAdapter
import com.dalnobex.event.ui.product.list.adapter.ProductSection
import com.dalnobex.event.ui.product.list.adapter.ProductSectionAdapter
import com.dalnobex.event.utils.ControlUtil

class ProductListActivity : BaseActivity(), ProductListContract.View, OnRecyclerViewClickListener {

    companion object {
        /**
         * Extra keys that ProductCategoryListActivity also writes when it opens this screen.
         */
        const val CATEGORY_ID = "category_id"
        const val CATEGORY_NAME = "category_name"
    }

    private lateinit var recyclerView: RecyclerView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var emptyLayout: EmptyStateLayout
    private lateinit var productListAdapter: ProductListAdapter
    private lateinit var sectionAdapter: ProductSectionAdapter
    private var presenter: ProductListContract.Presenter? = null
    private var searchItem: MenuItem? = null
    private var refreshItem: MenuItem? = null
    private var categoryId = 0
    /**
     * Holds the menu item id of the chosen sort, passed unchanged to the presenter; it starts as
     * alphabetical.
     */
    private var sortBy = R.id.sort_by_alphabet

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_list)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setUpToolbar(toolbar)
        categoryId = intent.getIntExtra(CATEGORY_ID, 0)
        // A missing or non-positive id closes the screen before the views and presenter are set
        // up.
        if (categoryId <= 0) {
            showToastMessage("Product category not found")
            finish()
            return
        }
        title = intent.getStringExtra(CATEGORY_NAME) ?: "Products"
        recyclerView = findViewById(R.id.recycler_view)
        swipeRefreshLayout = findViewById(R.id.swipe_refresh)
        emptyLayout = findViewById(R.id.empty_layout)

        ControlUtil.getInstance().setUpLinearRecyclerView(recyclerView, true)
        productListAdapter = ProductListAdapter(this, this)
        // Theme colour and sort type are set only on productListAdapter, which is also handed to
        // the section adapter here.
        sectionAdapter = ProductSectionAdapter(this, productListAdapter)
        recyclerView.adapter = sectionAdapter
        swipeRefreshLayout.setOnRefreshListener { fetchProducts(true) }

        if (presenter == null) presenter = ProductListPresenter(this)
        getAppEditionDetail()
    }

    override fun onApplyTheme(appEdition: AppEdition) {
        super.onApplyTheme(appEdition)
        productListAdapter.setPrimaryColor(mPrimaryColor)
        swipeRefreshLayout.setColorSchemeColors(mPrimaryColor)
        fetchProducts(false)
    }

    override fun onResume() {
        super.onResume()
        presenter?.onViewAttached(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.onViewDestroy()
    }

    private fun fetchProducts(refresh: Boolean) {
        // Shows the spinner and disables search and refresh before the request, alike for the
        // first load, refreshes and sort changes.
        progressBarVisibility(true)
        presenter?.fetchProductList(categoryId, sortBy, refresh)
    }

    override fun onBindProductList(filterType: Int, mSection: SparseArray<ProductSection>, productDetails: List<ProductDetail>) {
        // Posted to the recycler's message queue; the adapter is detached while its data is
        // replaced, and then the matching adapter is attached.
        recyclerView.post {
            recyclerView.adapter = null
            // An empty section array selects the flat list; three sections, for example, select
            // the section adapter with those sections and all products.
            val hasSections = mSection.size() > 0
            sectionAdapter.enableSectionListener(hasSections)
            productListAdapter.setSortBy(filterType)
            if (hasSections) {
                sectionAdapter.addItems(mSection, productDetails)
                recyclerView.adapter = sectionAdapter
            } else {
                productListAdapter.addItems(productDetails)
                recyclerView.adapter = productListAdapter
            }
        }
    }

    override fun productEmptyVisibility(visibility: Boolean) {
        emptyLayout.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    override fun progressBarVisibility(visibility: Boolean) {
        // The same flag drives the swipe spinner and disables the search and refresh items while
        // it is on; both items are null before the menu exists.
        swipeRefreshLayout.isRefreshing = visibility
        searchItem?.isEnabled = !visibility
        refreshItem?.isEnabled = !visibility
    }

    override fun onItemViewClick(obj: Any, parent: ViewGroup, view: View, position: Int) {
        val bundle = Bundle()
        bundle.putInt("product_id", (obj as ProductDetail).exhibitorProductId)
        navigateTo(ProductDetailActivity::class.java, bundle)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_product_list, menu)
        refreshItem = menu.findItem(R.id.item_refresh)
        searchItem = menu.findItem(R.id.app_bar_search)
        // While onBindProductList has the adapter detached it is null, so a query in that moment
        // goes to the section adapter.
        setUpListSearch(menu, searchItem, swipeRefreshLayout) { query ->
            if (recyclerView.adapter is ProductListAdapter) productListAdapter.filter(query)
            else sectionAdapter.filter(query)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.item_refresh -> {
                fetchProducts(true)
                true
            }
            R.id.sort_by_alphabet, R.id.sort_by_exhibitor -> {
                // Marks the chosen sort item, stores its id and reloads without the refresh flag.
                item.isChecked = true
                sortBy = item.itemId
                fetchProducts(false)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}

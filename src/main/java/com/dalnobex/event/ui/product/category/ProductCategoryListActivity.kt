/*
 * Shows the product categories as a list and opens the product list of a tapped category. The
 * presenter is created in onCreate, told when the view attaches on resume and when it is
 * destroyed, and results arrive through the view methods onBindProductCategoryList,
 * productEmptyVisibility and swipeRefreshing. The first load is requested from onApplyTheme after
 * the primary colour is applied, while pull-to-refresh and the refresh menu item both request with
 * true. Search typed in the toolbar filters the adapter locally without asking the presenter.
 */
package com.dalnobex.event.ui.product.category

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
import com.dalnobex.event.dao.model.product.ProdCategoryResponse
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.ui.base.BaseActivity
import com.dalnobex.event.ui.product.category.adapter.ProductCategoryListAdapter
import com.dalnobex.event.ui.product.list.ProductListActivity
import com.dalnobex.event.utils.ControlUtil

class ProductCategoryListActivity : BaseActivity(), ProductCategoryListContract.View, OnRecyclerViewClickListener {

    private lateinit var recyclerView: RecyclerView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var emptyLayout: EmptyStateLayout
    private lateinit var categoryAdapter: ProductCategoryListAdapter
    private var presenter: ProductCategoryListContract.Presenter? = null
    private var searchItem: MenuItem? = null
    private var refreshItem: MenuItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reuses the layout of ProductListActivity, so both screens rely on the same recycler,
        // swipe and empty-state view ids.
        setContentView(R.layout.activity_product_list)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setUpToolbar(toolbar)
        title = "Products"
        recyclerView = findViewById(R.id.recycler_view)
        swipeRefreshLayout = findViewById(R.id.swipe_refresh)
        emptyLayout = findViewById(R.id.empty_layout)

        ControlUtil.getInstance().setUpLinearRecyclerView(recyclerView, true)
        categoryAdapter = ProductCategoryListAdapter(this, this)
        recyclerView.adapter = categoryAdapter
        swipeRefreshLayout.setOnRefreshListener { presenter?.fetchProductCategoryList(true) }

        // The presenter must exist before onApplyTheme runs, because the safe call there would
        // otherwise skip the first fetch without any error.
        if (presenter == null) presenter = ProductCategoryListPresenter(this)
        getAppEditionDetail()
    }

    override fun onApplyTheme(appEdition: AppEdition) {
        super.onApplyTheme(appEdition)
        categoryAdapter.setPrimaryColor(mPrimaryColor)
        swipeRefreshLayout.setColorSchemeColors(mPrimaryColor)
        // The first load passes false, while both refresh gestures pass true.
        presenter?.fetchProductCategoryList(false)
    }

    override fun onResume() {
        super.onResume()
        presenter?.onViewAttached(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.onViewDestroy()
    }

    override fun onBindProductCategoryList(productCategoryDetailList: List<ProdCategoryResponse.ProductCategoryDetail>) {
        categoryAdapter.addItems(productCategoryDetailList)
    }

    override fun productEmptyVisibility(visibility: Boolean) {
        emptyLayout.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    override fun swipeRefreshing(refreshing: Boolean) {
        swipeRefreshLayout.isRefreshing = refreshing
        // The menu items are null until onCreateOptionsMenu has run, so earlier calls only update
        // the spinner.
        searchItem?.isEnabled = !refreshing
        refreshItem?.isEnabled = !refreshing
    }

    override fun onItemViewClick(obj: Any, parent: ViewGroup, view: View, position: Int) {
        // The cast throws if the adapter reports any other item type.
        val category = obj as ProdCategoryResponse.ProductCategoryDetail
        val bundle = Bundle()
        // A missing id becomes 0, which ProductListActivity rejects with a toast before finishing,
        // so a category without an id never shows an empty product list.
        bundle.putInt(ProductListActivity.CATEGORY_ID, category.productCategoryId ?: 0)
        bundle.putString(ProductListActivity.CATEGORY_NAME, category.name)
        navigateTo(ProductListActivity::class.java, bundle)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_sponsors, menu)
        refreshItem = menu.findItem(R.id.item_refresh)
        searchItem = menu.findItem(R.id.app_bar_search)
        // Filtering works on the items already loaded into the adapter and makes no new request.
        setUpListSearch(menu, searchItem, swipeRefreshLayout) { query ->
            categoryAdapter.filter(query)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.item_refresh) {
            presenter?.fetchProductCategoryList(true)
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}

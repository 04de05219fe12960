/*
 * Shows the signed-in exhibitor's own products and lets them add, open, edit, publish or
 * unpublish, sort, search and refresh them. onCreate wires the views and adapters and creates the
 * presenter. onApplyTheme colours the views and asks the presenter for the exhibitor.
 * onBindMyExhibitorDetail stores that exhibitor's id and requests the product list, and
 * onBindProductList swaps the RecyclerView between a sectioned and a flat adapter. userExhibitorId
 * and sortByType are shared state, passed with every list request, and the presenter is attached
 * in onResume and released in onDestroy.
 */
package com.dalnobex.event.ui.product.userlist

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.SwitchCompat
import android.support.v7.widget.Toolbar
import android.util.Log
import android.util.SparseArray
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetView
import com.dalnobex.event.R
import com.dalnobex.event.custom.EmptyStateLayout
import com.dalnobex.event.custom.fab.FloatingTextButton
import com.dalnobex.event.dao.model.auth.AppEdition
import com.dalnobex.event.dao.model.exhibitor.ExhibitorDetail
import com.dalnobex.event.dao.model.product.ProductDetail
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.ui.base.BaseActivity
import com.dalnobex.event.ui.product.create.AddProductActivity
import com.dalnobex.event.ui.product.detail.ProductDetailActivity
import com.dalnobex.event.ui.product.list.adapter.ProductSection
import com.dalnobex.event.ui.product.terms.ProductTermsActivity
import com.dalnobex.event.ui.product.userlist.adapter.MyProductListAdapter
import com.dalnobex.event.ui.product.userlist.adapter.MyProductSectionAdapter
import com.dalnobex.event.utils.ControlUtil

class MyProductListActivity : BaseActivity(), MyProductListContract.View, OnRecyclerViewClickListener {

  companion object {
    private const val TAG = "MyProductListActivity"
    /**
     * One request code for every screen launched from here: add, terms, product detail and edit.
     */
    private const val REQ_UPDATE_PROD = 10
  }

  // region Variables
  private var userExhibitorId: Int = 0

  private var presenter: MyProductListContract.Presenter? = null
  private var myProductListAdapter: MyProductListAdapter? = null
  private var myProductSectionAdapter: MyProductSectionAdapter? = null
  var searchItem: MenuItem? = null
  var refreshItem: MenuItem? = null
  /**
   * Holds a menu item id rather than a separate constant, so onOptionsItemSelected can store the
   * picked sort item directly; it starts as alphabetical.
   */
  private var sortByType: Int = R.id.sort_by_alphabet

  // endregion
  // region Views
  lateinit var swipeRefreshLayout: SwipeRefreshLayout
  lateinit var recyclerView: RecyclerView
  lateinit var emptyLayout: EmptyStateLayout
  lateinit var fabAdd: FloatingTextButton
  // endregion

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_product_list)
    setUpToolbar(findViewById<Toolbar>(R.id.toolbar))

    swipeRefreshLayout = findViewById(R.id.swipe_refresh)
    recyclerView = findViewById(R.id.recycler_view)
    emptyLayout = findViewById(R.id.empty_layout)
    fabAdd = findViewById(R.id.fab_add)
    fabAdd.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        // Users who opted not to see the terms again go straight to the add screen, and everyone
        // else sees the terms screen first. When offline, only a toast is shown and navigation
        // still happens.
        if (editionPreferences.termsNoShowAgain) {
          if (!isNetworkConnected()) {
            showToastMessage(R.string.no_internet)
          }
          navigateTo(AddProductActivity::class.java, REQ_UPDATE_PROD)
        } else {
          navigateTo(ProductTermsActivity::class.java, REQ_UPDATE_PROD)
        }
      }
    })

    // Recycler View
    ControlUtil.getInstance().setUpLinearRecyclerView(recyclerView, 1, true, false)
    myProductListAdapter = MyProductListAdapter(this, this)
    // The section adapter wraps the same list adapter instance, so both work on one set of rows.
    myProductSectionAdapter = MyProductSectionAdapter(this, myProductListAdapter!!)
    recyclerView?.adapter = myProductListAdapter

    // The presenter is created only when none exists yet.
    if (null == presenter) {
      presenter = MyProductListPresenter(this)
    }
    getAppEditionDetail()
  }

  override fun onApplyTheme(appEdition: AppEdition) {
    super.onApplyTheme(appEdition)
    fabAdd.setCardBackgroundColor(getActionColor())
    // Search expansion clears every scroll listener and collapse re-adds this one, so the FAB's
    // auto hide stays off while searching.
    recyclerView?.addOnScrollListener(onScrollListener)

    val primaryColor = mPrimaryColor
    swipeRefreshLayout.setColorSchemeColors(primaryColor)
    myProductListAdapter?.setPrimaryColor(primaryColor)

    swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
      override fun onRefresh() {
        // Swipe and the refresh menu item pass true as the last argument, while sort changes and
        // the first load pass false.
        presenter?.getMyProductList(userExhibitorId, sortByType, true)
      }
    })
    // onResume also requests these details unless fetchingEditionDetail is set.
    presenter?.fetchMyExhibitorDetails(appEditionId)
  }

  override fun onResume() {
    super.onResume()
    presenter?.onViewAttached(this)
    if (!fetchingEditionDetail) {
      presenter?.fetchMyExhibitorDetails(appEditionId)
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    presenter?.onViewDestroy()
  }

  // region Presenter Interactions
  override fun onBindMyExhibitorDetail(exhibitorDetail: ExhibitorDetail) {
    // A null exhibitor id falls back to 0.
    userExhibitorId = exhibitorDetail.exhibitorId ?: 0
    if (!exhibitorDetail.catalogName.isNullOrEmpty()) {
      findViewById<Toolbar>(R.id.toolbar).title = exhibitorDetail.catalogName
    } else {
      findViewById<Toolbar>(R.id.toolbar).setTitle(R.string.my_products)
    }
    fabAdd.visibility = View.VISIBLE
    // The Handler is bound to the main thread's looper, so initToolTip runs 500 ms later on the UI
    // thread, after the FAB has been made visible.
    Handler().postDelayed(object : Runnable {
      override fun run() {
        initToolTip()
      }
    }, 500)
    presenter?.getMyProductList(userExhibitorId, sortByType, false)
  }

  override fun updatePublishStatusSuccess(productId: Int, status: Int, position: Int, success: Boolean) {
    val productDetail = myProductListAdapter?.getItem(position)
    // The row is updated only if the item at position still has the same product id. If the list
    // was reloaded and position 3 now holds another product, the update is dropped.
    if (null != productDetail && productId == productDetail.exhibitorProductId) {
      productDetail.status = status
      myProductListAdapter?.notifyDataSetChanged()
    }
  }

  override fun onBindProductList(filterType: Int, mSections: SparseArray<ProductSection>, productDetails: List<ProductDetail>) {
    // The swap is posted so it runs on a later pass of the UI thread. The adapter is detached
    // first, then reattached with the new data.
    recyclerView?.post(object : Runnable {
      override fun run() {
        recyclerView?.adapter = null
        // A sections array of size 2 routes the items into the section adapter, while size 0 feeds
        // the flat list adapter.
        val showHeaderIndex = mSections.size() > 0
        myProductSectionAdapter?.enableSectionListener(showHeaderIndex)
        myProductListAdapter?.setSortBy(filterType)
        if (showHeaderIndex) {
          myProductSectionAdapter?.addItems(mSections, productDetails)
          recyclerView?.adapter = myProductSectionAdapter
        } else {
          myProductListAdapter?.addItems(productDetails)
          recyclerView?.adapter = myProductListAdapter
        }
      }
    })
  }

  override fun swipeRefreshing(refreshing: Boolean) {
    // Search and refresh menu items are disabled while refreshing. Before the menu is created they
    // are null and the calls do nothing.
    swipeRefreshLayout?.isRefreshing = refreshing
    searchItem?.isEnabled = !refreshing
    refreshItem?.isEnabled = !refreshing
  }

  override fun productEmptyVisibility(visibility: Boolean) {
    emptyLayout.visibility = if (visibility) View.VISIBLE else View.GONE
  }


  // endregion
  // region Recycler View Listener
  override fun onItemViewClick(obj: Any, parent: ViewGroup, view: View, position: Int) {
    val productDetail = obj as ProductDetail?
    val exhibitorProductId = productDetail!!.exhibitorProductId
    when (view.id) {
      R.id.item_view -> {
        val intent = Intent(this, ProductDetailActivity::class.java).apply {
          // Both the detail and the edit screens receive the product id under the "product_id"
          // key, with a distinct intent action for each.
          action = "com.dalnobex.aeedccairo122019.MY_PRODUCT_INTENT_ACTION"
        }
        val bundle = Bundle()
        bundle.putInt("product_id", exhibitorProductId)
        intent.putExtras(bundle)
        startActivityForResult(intent, REQ_UPDATE_PROD)
      }
      R.id.btn_edit_product -> {
        val editBundle = Bundle()
        editBundle.putInt("product_id", exhibitorProductId)
        val intent = Intent(this, AddProductActivity::class.java).apply {
          action = "com.dalnobex.aeedccairo122019.UPDATE_PRODUCT"
        }
        intent.putExtras(editBundle)
        startActivityForResult(intent, REQ_UPDATE_PROD)
      }
      R.id.switch_publish -> {
        // The switch has already toggled when this click arrives. OK stores and sends the new
        // checked state: checked becomes 1 and unchecked becomes 0. Cancel stores the opposite and
        // rebinds the list so the switch shows its old state again. For example, turning the
        // switch on gives 1 on OK and 0 on Cancel. The dialog cannot be dismissed any other way,
        // so one of the two branches always runs.
        AlertDialog.Builder(this)
            .setTitle(R.string.confirmation)
            .setMessage(R.string.change_status_confirmation)
            .setPositiveButton(R.string.ok) { dialogInterface, i ->
              val pPublishStatus = if ((view as SwitchCompat).isChecked) 1 else 0
              productDetail.status = pPublishStatus
              presenter?.changePublishStatus(exhibitorProductId, pPublishStatus, position)
            }
            .setNegativeButton(R.string.cancel) { dialog, which ->
              // Revert the switch state shown in the list
              val rPublishStatus = if ((view as SwitchCompat).isChecked) 0 else 1
              productDetail.status = rPublishStatus
              myProductListAdapter?.notifyDataSetChanged()
            }
            .create()
            .apply {
              setCancelable(false)
              setCanceledOnTouchOutside(false)
            }.show()
      }
      else -> {
      }
    }
  }
  // endregion
  // region Menu Item Handling
  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menuInflater.inflate(R.menu.menu_my_product_list, menu)
    refreshItem = menu.findItem(R.id.item_refresh)
    searchItem = menu.findItem(R.id.app_bar_search)

    ControlUtil.getInstance().setUpSearchView(this, searchItem, "", object : MenuItem.OnActionExpandListener {
      override fun onMenuItemActionExpand(item: MenuItem): Boolean {
        // While search is expanded, the other menu items are hidden and pull to refresh is off, so
        // a reload cannot change the rows being filtered.
        setMenuItemsVisibility(menu, searchItem, false)
        swipeRefreshLayout?.isEnabled = false
        recyclerView?.clearOnScrollListeners()
        return true
      }

      override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
        setMenuItemsVisibility(menu, searchItem, true)
        swipeRefreshLayout?.isEnabled = true
        recyclerView?.addOnScrollListener(onScrollListener)
        return true
      }
    }, object : SearchView.OnQueryTextListener {
      override fun onQueryTextChange(query: String): Boolean {
        // The adapter actually attached decides which one is filtered. The query is lowercased and
        // trimmed of leading and trailing characters up to space, so "  Shoe " becomes "shoe".
        if (recyclerView?.adapter is BaseRecyclerViewAdapter<*, *>) {
          if (null != myProductListAdapter) {
            myProductListAdapter?.filter(query.toLowerCase().trim { it <= ' ' })
          }
        } else {
          if (null != myProductSectionAdapter) {
            myProductSectionAdapter?.filter(query.toLowerCase().trim { it <= ' ' })
          }
        }
        // Returning false leaves the SearchView's default handling in place.
        return false
      }

      override fun onQueryTextSubmit(query: String): Boolean {
        return false
      }
    })
    return super.onCreateOptionsMenu(menu)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      R.id.sort_by_alphabet, R.id.sort_by_product_category -> {
        // sort
        sortByType = item.itemId
        presenter?.getMyProductList(userExhibitorId, sortByType, false)
        return true
      }
      R.id.item_refresh -> {
        presenter?.getMyProductList(userExhibitorId, sortByType, true)
        return true
      }
      else -> return super.onOptionsItemSelected(item)
    }
  }
  // endregion

  // region Activity Result
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
  }

  override fun onBackPressed() {
    // Leaving by the back button always reports RESULT_OK to the caller.
    setResult(Activity.RESULT_OK)
    super.onBackPressed()
  }
  // endregion

  // region ToolTip
  private fun initToolTip() {
    // The tutorial is shown once: clicking the target, clicking the outer circle or dismissing it
    // all set the flag.
    if (appPreferenceManager.isAddProdTutorialShown) {
      return
    }

    TapTargetView.showFor(this, TapTarget.forView(fabAdd, "Add Product", "Tap add product button to add your product")
        .cancelable(false)
        .drawShadow(false)
        .targetRadius(60)
        .outerCircleColorInt(mPrimaryColor)
        .titleTextColor(android.R.color.white)
        .descriptionTextColor(android.R.color.white)
        .titleTextDimen(R.dimen.text_font_size_sm)
        .tintTarget(false),
        object : TapTargetView.Listener() {
          override fun onTargetClick(view: TapTargetView) {
            super.onTargetClick(view)
            view.dismiss(true)
            appPreferenceManager.isAddProdTutorialShown = true
          }

          override fun onOuterCircleClick(view: TapTargetView?) {
            super.onOuterCircleClick(view)
            view?.dismiss(true)
            Log.d(TAG, "####onOuterCircleClick :(")
            appPreferenceManager.isAddProdTutorialShown = true
          }

          override fun onTargetDismissed(view: TapTargetView?, userInitiated: Boolean) {
            Log.d(TAG, "####onTargetDismissed :(")
            appPreferenceManager.isAddProdTutorialShown = true
          }
        })
  }
  // endregion

  private val onScrollListener = object : ScrollListener(this) {
    override fun showFab(show: Boolean) {
      // true shows the FAB and false hides it, as ScrollListener decides from the scrolling.
      if (show)
        fabAdd.show()
      else
        fabAdd.hide()
    }
  }
}

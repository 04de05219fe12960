/*
 * Shows the logged-in user's profile as a vertical list of rows, with a wrapping list of
 * product-category interests and an edit button. onCreate binds the views, then handleIntent (also
 * run for each new intent) builds both adapters and the presenter and calls getAppEditionDetail.
 * Fetching starts in onApplyTheme, once theme colours are available; the presenter then reports
 * back through the contract's View callbacks. Binding the profile rows schedules a one-time
 * tooltip on the edit button. Interests picked in the multi-select dialog replace the interest
 * list's contents.
 */
package com.dalnobex.event.ui.profile

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.AppCompatImageButton
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetView
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.dalnobex.event.R
import com.dalnobex.event.custom.fab.FloatingTextButton
import com.dalnobex.event.dao.model.auth.AppEdition
import com.dalnobex.event.dao.model.product.ProdCategoryResponse
import com.dalnobex.event.dao.model.profile.ProfileDetail
import com.dalnobex.event.helper.multiselect.MultiSelectDialogFragment
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.ui.base.BaseActivity
import com.dalnobex.event.ui.profile.dialog.EditInterestDialogFragment
import com.dalnobex.event.ui.profile.edit.EditProfileActivity

class ProfileDetailActivity : BaseActivity(), ProfileDetailContract.View,
        MultiSelectDialogFragment.MultiSelectDialogListener<ProdCategoryResponse.ProductCategoryDetail>,
        OnRecyclerViewClickListener {

    /**
     * Created on the first handleIntent call and reused by later ones, so a new intent keeps the
     * same presenter.
     */
    private var presenter: ProfileDetailContract.Presenter? = null

    private var adapter: ProfileRowAdapter? = null
    private var userProductCategoryAdapter: UserProductCategoryAdapter? = null

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var rvInterest: RecyclerView
    private lateinit var layoutProdInterest: ViewGroup
    private lateinit var layoutHeader: ViewGroup

    private lateinit var fabEditProfile: FloatingTextButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        swipeRefreshLayout = findViewById(R.id.swipe_refresh)
        recyclerView = findViewById(R.id.recycler_view)
        rvInterest = findViewById(R.id.rv_interest)
        layoutProdInterest = findViewById<LinearLayout>(R.id.layout_prod_interest)
        layoutHeader = findViewById<ConstraintLayout>(R.id.layout_header)

        findViewById<AppCompatImageButton>(R.id.img_add_interest).setOnClickListener { onAddInterestClick() }

        fabEditProfile = findViewById(R.id.fab_edit_profile)
        // The floating button and the toolbar's edit item both open the editor with request code
        // 100.
        fabEditProfile.setOnClickListener { navigateTo(EditProfileActivity::class.java, 100) }

        setUpToolbar(findViewById<Toolbar>(R.id.toolbar))
        handleIntent()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleIntent()
    }

    private fun handleIntent() {
        // Without the return, the adapters would still be built and a fetch started on an activity
        // that is finishing.
        if (!isLoggedIn) {
            //need to login
            finish()
            return
        }

        //setup profile row adapter
        val listManager = LinearLayoutManager(this)
        // Both adapters are rebuilt on every call, so a new intent starts with empty lists until
        // the next fetch fills them.
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = listManager
        recyclerView.isNestedScrollingEnabled = false
        // The activity is passed as the click listener for both adapters, but onItemViewClick does
        // nothing.
        adapter = ProfileRowAdapter(this, this)
        recyclerView.adapter = adapter

        //setup interest adapter
        val flexboxLayoutManager = FlexboxLayoutManager(this)
        // Interest items flow left to right and wrap onto new lines, packed toward the start on
        // both axes.
        flexboxLayoutManager.flexDirection = FlexDirection.ROW
        flexboxLayoutManager.flexWrap = FlexWrap.WRAP
        flexboxLayoutManager.justifyContent = JustifyContent.FLEX_START
        flexboxLayoutManager.alignItems = AlignItems.FLEX_START
        rvInterest.layoutManager = flexboxLayoutManager
        rvInterest.isNestedScrollingEnabled = false
        userProductCategoryAdapter = UserProductCategoryAdapter(this, this)
        rvInterest.adapter = userProductCategoryAdapter

        if (presenter == null) {
            presenter = ProfileDetailPresenter(this)
        }
        getAppEditionDetail()
    }

    /**
     * The button stays hidden until this point, so it only appears in the theme's action colour.
     */
    override fun onApplyTheme(appEdition: AppEdition) {
        super.onApplyTheme(appEdition)
        fabEditProfile.setCardBackgroundColor(mActionColor)
        fabEditProfile.visibility = View.VISIBLE

        swipeRefreshLayout.setColorSchemeColors(mPrimaryColor)

        layoutHeader.setBackgroundColor(mPrimaryColor)

        userProductCategoryAdapter?.setPrimaryColor(mPrimaryColor)

        // Each swipe starts a new fetch. The presenter stops the spinner through
        // onSwipeRefreshing(false).
        swipeRefreshLayout.setOnRefreshListener { presenter?.fetchProfileRowDetail() }

        //fetch details
        presenter?.fetchProfileRowDetail()
    }

    override fun onResume() {
        super.onResume()
        // Re-attached on every resume. This pairs with onViewDestroy, so replies for a destroyed
        // view are dropped.
        presenter?.onViewAttached(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.onViewDestroy()
    }

    private fun onAddInterestClick() {
        try {
            val fragment = EditInterestDialogFragment.newInstance()
            // The dialog opens with the currently checked interests. This is null if the adapter
            // has not been created.
            fragment.appendSelectedInterest(userProductCategoryAdapter?.getCheckedList())
            fragment.show(supportFragmentManager, "interest")
        } catch (e: Exception) {
            e.printStackTrace()
            showToastMessage(e.message)
        }
    }

    /**
     * This replaces the list rather than merging into it: the adapter is cleared, then refilled
     * with the dialog's full selection. The !! throws if no adapter exists yet.
     */
    override fun onMultiSelectResponse(dialog: Dialog, viewId: Int, interestDetails: List<ProdCategoryResponse.ProductCategoryDetail>) {
        userProductCategoryAdapter!!.removeAll()
        userProductCategoryAdapter!!.addItems(interestDetails)
    }

    override fun onBindProfileRowDetail(profileDetail: ProfileDetail, profileRowList: List<ProfileRowDetail>) {
        //add rows
        adapter?.addItems(profileRowList)

        //show tip for edit profile after some time
        Handler().postDelayed({ this.initToolTip() }, 500)
    }

    override fun onBindContactProdCategoryList(productCategories: List<ProdCategoryResponse.ProductCategoryDetail>) {
        // An empty list hides the whole interest section. Otherwise the section is shown and the
        // items are appended.
        if (productCategories.isNotEmpty()) {
            layoutProdInterest.visibility = View.VISIBLE
            userProductCategoryAdapter?.addItems(productCategories)
        } else {
            layoutProdInterest.visibility = View.GONE
        }
    }

    override fun onSwipeRefreshing(refreshing: Boolean) {
        swipeRefreshLayout.isRefreshing = refreshing
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.item_edit -> {
                navigateTo(EditProfileActivity::class.java, 100)
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Row and interest taps are ignored.
     */
    override fun onItemViewClick(obj: Any, parent: ViewGroup, view: View, position: Int) {}

    private fun initToolTip() {
        // The persisted flag is set by all three listener callbacks below, so the tooltip appears
        // at most until it is first closed.
        if (appPreferenceManager.isEditProfileTutorialShown) {
            return
        }
        // With cancelable(false), a tap outside the outer circle does not close it; only the
        // target or the outer circle does.
        TapTargetView.showFor(this, TapTarget.forView(fabEditProfile, "Edit your Profile", "Tap Edit Profile button to Update your Profile")
                .cancelable(false)                  // Whether tapping outside the outer circle dismisses the view
                .drawShadow(false)                   // Whether to draw a drop shadow or not
                .targetRadius(60)                  // Specify the target radius (in dp)
                .outerCircleColorInt(mPrimaryColor)      // Specify a color for the outer circle
                .titleTextColor(android.R.color.white)      // Specify the color of the title text
                .descriptionTextColor(android.R.color.white)// Specify the color of the description text

                .titleTextDimen(R.dimen.text_font_size_sm)// Specify the size of the title text
                .tintTarget(false),
                object : TapTargetView.Listener() {
                    override fun onTargetClick(view: TapTargetView) {
                        super.onTargetClick(view)
                        view.dismiss(true)
                        appPreferenceManager.isEditProfileTutorialShown = true
                    }

                    override fun onOuterCircleClick(view: TapTargetView?) {
                        super.onOuterCircleClick(view)
                        view!!.dismiss(true)
                        Log.d(TAG, "####onOuterCircleClick :(")
                        appPreferenceManager.isEditProfileTutorialShown = true
                    }

                    // Dismissals reached some other way also set the flag, so the tutorial is not
                    // shown again.
                    override fun onTargetDismissed(view: TapTargetView?, userInitiated: Boolean) {
                        Log.d(TAG, "####onTargetDismissed :(")
                        appPreferenceManager.isEditProfileTutorialShown = true
                    }
                })
    }

    companion object {

        /**
         * Used only to tag the debug log lines from the tooltip callbacks.
         */
        private const val TAG = "ProfileDetail"
    }
}

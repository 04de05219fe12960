/*
 * Shows one exhibitor product and lets the user favorite it, and, when opened with the my-product
 * action, edit or delete it. handleIntent reads the product id and action, and onApplyTheme builds
 * a fresh image pager and asks the presenter to load the product. The presenter answers through
 * onBindProductDetail, favoriteUpdated and deleteProductSuccess. These callbacks fill the shared
 * fields productDetail, favorite and isMyProductIntent, which the click handlers, menu and
 * tooltips read later. The pager adapter exists only after onApplyTheme runs, so binding before
 * that leaves the pager empty because its calls are null-safe.
 */
package com.dalnobex.event.ui.product.detail

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v4.widget.ImageViewCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatImageView
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetSequence
import com.dalnobex.event.R
import com.dalnobex.event.custom.CardInfoView
import com.dalnobex.event.custom.ExpandableTextView
import com.dalnobex.event.custom.fab.FloatingTextButton
import com.dalnobex.event.dao.model.auth.AppEdition
import com.dalnobex.event.dao.model.product.ProductDetail
import com.dalnobex.event.dao.model.product.ProductImage
import com.dalnobex.event.helper.gallery.GalleryActivity
import com.dalnobex.event.helper.gallery.GalleryFragment
import com.dalnobex.event.helper.recyclerview.TextViewClickMovement
import com.dalnobex.event.ui.base.BaseActivity
import com.dalnobex.event.ui.exhibitor.detail.ExhibitorDetailActivity
import com.dalnobex.event.ui.login.LoginActivity
import com.dalnobex.event.ui.product.create.AddProductActivity
import com.rd.PageIndicatorView

import java.util.ArrayList

/**
 * Acts as the view half of the product-detail contract: the presenter pushes loaded data and
 * action results back through the overridden callbacks.
 */
class ProductDetailActivity : BaseActivity(), ProductDetailContract.View {

    private lateinit var btnFav: ImageButton
    private lateinit var fabEdit: FloatingTextButton
    private lateinit var textProdName: TextView
    private lateinit var layoutCategory: CardInfoView
    private lateinit var textDescription: ExpandableTextView
    private lateinit var textShowMore: TextView
    private lateinit var exhibitorLayout: ViewGroup
    private var presenter: ProductDetailContract.Presenter? = null
    private var dialogFragment: GalleryFragment? = null
    /**
     * Collapsed line limit taken from the layout, compared with the real line count to decide
     * whether the show-more toggle appears.
     */
    private var maxLines: Int = 0
    /**
     * Local favorite state, seeded from the loaded detail and replaced by favoriteUpdated; it
     * picks both the star icon and whether a tap adds or removes.
     */
    private var favorite: Boolean = false
    /**
     * Product id from the "product_id" extra; -1 is the marker for a missing key and makes
     * handleIntent close the screen.
     */
    private var exProductId: Int = 0
    private var productDetail: ProductDetail? = null
    /**
     * True only when the launching action equals MY_PRODUCT_INTENT_ACTION; it gates the edit
     * button, the delete menu item, the favorite button and the favorite tooltip.
     */
    private var isMyProductIntent: Boolean = false
    private lateinit var viewPager: ViewPager
    private var productPagerAdapter: ProductPagerAdapter? = null
    private lateinit var pageIndicatorView: PageIndicatorView

    /**
     * Only page selection is forwarded, so the indicator dots follow swipes while scroll callbacks
     * are ignored.
     */
    private val onPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
            pageIndicatorView.onPageSelected(position)
        }

    }


    /**
     * Views and listeners are bound first and handleIntent runs last, because it may finish the
     * activity or start loading that touches these views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_detail)
        setUpToolbar(findViewById(R.id.toolbar))

        viewPager = findViewById(R.id.view_pager)
        viewPager.addOnPageChangeListener(onPageChangeListener)

        btnFav = findViewById(R.id.btn_fav)
        btnFav.setOnClickListener { this.onFavClick() }

        fabEdit = findViewById(R.id.fab_edit)
        fabEdit.setOnClickListener { this.onClickEditProduct() }

        pageIndicatorView = findViewById(R.id.page_indicator_view)
        textProdName = findViewById(R.id.text_prod_name)
        layoutCategory = findViewById(R.id.layout_category)
        textDescription = findViewById(R.id.text_description)
        textShowMore = findViewById(R.id.text_show_more)
        textShowMore.setOnClickListener { this.onClickShowMore() }


        exhibitorLayout = findViewById(R.id.exhibitor_layout)
        exhibitorLayout.setOnClickListener { this.onClickExhibitor(it) }


        // Read here, before the description is ever toggled, so the later line-count check
        // compares against the collapsed limit.
        maxLines = textDescription.maxLines
        handleIntent(intent)


    }

    /**
     * A single-top relaunch from onActivityResult arrives here; setIntent makes later reads of
     * intent see the new one before the product is reloaded.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        this.setIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent) {
        val action = intent.action


        // A null or different action gives false, so the owner-only controls stay hidden.
        this.isMyProductIntent = !TextUtils.isEmpty(action) && action == MY_PRODUCT_INTENT_ACTION

        val bundle = intent.extras
        if (bundle != null) {
            this.exProductId = bundle.getInt("product_id", -1)
        }

        if (exProductId == -1) {
            showToastMessage("Failed to open detail")
            finish()
            return
        }

        // The product request itself is issued from onApplyTheme, which uses the id stored above.
        getAppEditionDetail()
    }

    override
    /**
     * Applies edition colors, then installs a new pager adapter on every call, so a reload starts
     * from an empty pager; the presenter is created once and reused for later loads.
     */
    fun onApplyTheme(appEdition: AppEdition) {
        super.onApplyTheme(appEdition)
        fabEdit.setCardBackgroundColor(mActionColor)
        textShowMore.setTextColor(mPrimaryColor)
        pageIndicatorView.setSelectedColor(mPrimaryColor)

        val fragmentManager = supportFragmentManager
        productPagerAdapter = ProductPagerAdapter(fragmentManager)
        // The color is set before the adapter is attached, so every page fragment it creates
        // receives it.
        productPagerAdapter!!.setPrimaryColor(mPrimaryColor)
        viewPager.adapter = productPagerAdapter

        if (presenter == null) {
            presenter = ProductDetailPresenter(this)
        }
        this.presenter!!.populateProductDetail(appEditionId, this.exProductId)
    }

    /**
     * Toggles the description and flips the label, so the label always names the next action.
     */
    private fun onClickShowMore() {

        if (textDescription.isExpanded) {
            textDescription.collapse()
            textShowMore.setText(R.string.show_more)
        } else {
            textDescription.expand()
            textShowMore.setText(R.string.show_less)
        }
    }

    /**
     * Opens the full-screen gallery at the page currently shown. It does nothing when no product
     * is loaded or it has no images, so the blank placeholder page never opens the gallery.
     */
    fun onViewPagerItemClick() {
        if (productDetail == null) {
            return
        }

        val title = productDetail!!.name
        val productImages = if (productDetail != null) productDetail!!.productImages else null

        if (productImages == null || productImages.isEmpty()) {
            return
        }

        val intent = Intent(this, GalleryActivity::class.java)
        val bundle = Bundle()
        bundle.putString("pi_title_key", title)
        bundle.putInt("pi_selected_position", viewPager.currentItem)
        // putParcelableArrayList needs an ArrayList, so the list must be one at runtime for this
        // cast to succeed.
        bundle.putParcelableArrayList("product_images_key", productImages as ArrayList<ProductImage>)
        intent.putExtras(bundle)
        startActivity(intent)

    }


    /**
     * Dismisses the gallery dialog when one is held, so it is not left showing while the activity
     * is paused.
     */
    override fun onPause() {
        super.onPause()
        if (dialogFragment != null) {
            dialogFragment!!.dismiss()
        }
    }

    /**
     * Tells the presenter its view is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter?.onViewDestroy()
    }

    /**
     * Opens the exhibitor screen with a shared-element transition on the logo; a null exhibitor id
     * is sent as 0, and taps before the product loads are ignored.
     */
    private fun onClickExhibitor(view: View) {
        val productDetail = this.productDetail ?: return

        val bundle = Bundle()
        bundle.putInt("exhibitor_id", if (productDetail.exhibitorId != null) productDetail.exhibitorId!! else 0)

        val imgView = view.findViewById<View>(com.dalnobex.aeedccairo122019.R.id.img_exhibitor)
        val activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                imgView, getString(R.string.transition_exhibitor_icon))
        navigateTo(ExhibitorDetailActivity::class.java, bundle, activityOptionsCompat, 12)
    }

    /**
     * Stores the product and fills the screen. Example: a logged-in exhibitor opening with the
     * my-product action sees the edit button and no star; the same user opening with any other
     * action sees the star and no edit button; a guest always sees the star.
     */
    override fun onBindProductDetail(productDetail: ProductDetail) {
        this.productDetail = productDetail
        this.favorite = productDetail.isFavorite

        fabEdit.visibility = if (productDetail.isUserExhibitor && isMyProductIntent) View.VISIBLE else View.GONE
        btnFav.visibility = if (isLoggedIn && isMyProductIntent) View.GONE else View.VISIBLE


        invalidateFavorite()
        // Rebuilding the menu re-runs onCreateOptionsMenu now that productDetail is set, which
        // fixes delete visibility and starts the tooltips.
        invalidateOptionsMenu()

        textProdName.text = productDetail.name
        val productCategoryDetail = productDetail.productCategoryDetail
        layoutCategory.setTitle(productCategoryDetail!!.name)
        layoutCategory.setIconColor(mPrimaryColor)
        textDescription.text = productDetail.description
        textDescription.movementMethod = TextViewClickMovement(this, null)
        // The line count is only known after layout, so the check waits for the first pre-draw and
        // then removes itself. Example: maxLines 4 and text wrapping to 6 lines shows the toggle.
        textDescription.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                textDescription.viewTreeObserver.removeOnPreDrawListener(this)
                val lineCount = textDescription.lineCount
                textShowMore.visibility = if (lineCount > maxLines) View.VISIBLE else View.GONE

                return true
            }
        })

        val productImages = productDetail.productImages

        // Keeps one blank page in the pager, while a count of 0 leaves the indicator without dots.
        if (productImages.isNullOrEmpty()) {
            // Single empty image so the pager still shows a placeholder
            val prodList = ArrayList<ProductImage>()
            prodList.add(ProductImage())
            productPagerAdapter?.addItems(prodList)
            // Dots match the real image count, one per page.
            pageIndicatorView.setCount(0)
        } else {
            pageIndicatorView.setCount(productImages.size)
            productPagerAdapter?.addItems(productImages)
        }

        // Deferred until after layout; with no exhibitor detail the exhibitor card keeps its
        // laid-out content.
        exhibitorLayout.post {
            val exhibitorDetail = productDetail.exhibitorDetail ?: return@post
            ImageViewCompat.setImageTintList(
                    exhibitorLayout.findViewById<View>(com.dalnobex.aeedccairo122019.R.id.img_arrow) as ImageView,
                    ColorStateList.valueOf(mPrimaryColor))

            (findViewById<View>(R.id.text_ex_name) as TextView).text = exhibitorDetail.catalogName
            (findViewById<View>(R.id.text_booth) as TextView).text = exhibitorDetail.boothNumber
            Glide.with(exhibitorLayout)
                    .asBitmap()
                    .load(exhibitorDetail.logo)
                    .apply(RequestOptions().placeholder(R.drawable.exhibitor_place_holder))
                    .into((findViewById<View>(R.id.img_exhibitor) as AppCompatImageView))
        }

    }

    /**
     * Amber filled star for a favorite, grey outline otherwise.
     */
    private fun invalidateFavorite() {
        btnFav.setImageDrawable(ContextCompat.getDrawable(this, if (this.favorite)
            R.drawable.ic_star_amber_600_24dp
        else
            R.drawable.ic_star_border_grey_600_24dp))
    }

    /**
     * Only the state and icon change; the message is not shown.
     */
    override fun favoriteUpdated(favorite: Boolean, message: String) {
        this.favorite = favorite
        invalidateFavorite()
    }

    /**
     * RESULT_OK lets the caller know the list it came from has changed.
     */
    override fun deleteProductSuccess() {
        showToastMessage(R.string.product_deleted)
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * The first call happens before any product is loaded and only inflates the menu. After
     * invalidateOptionsMenu, the delete item shows only for an exhibitor on the my-product path,
     * and the tooltips start because button visibility is final by then.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_prod_detail, menu)

        if (productDetail != null) {
            val isExhibitor = this.productDetail!!.isUserExhibitor
            val deleteMenuItem = menu.findItem(R.id.item_delete)
            deleteMenuItem?.isVisible = isMyProductIntent && isExhibitor
            initToolTips()
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Home also returns RESULT_OK, so the caller refreshes on every back-arrow exit.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                setResult(Activity.RESULT_OK)
                finish()
            }

            R.id.item_fav -> {
                onFavClick()
            }

            R.id.item_delete -> {
                // Asks for confirmation first; the deletion result comes back through
                // deleteProductSuccess.
                val alertDialog = AlertDialog.Builder(this, R.style.AlertDialogTheme_Remove)
                        .setTitle(R.string.confirmation)
                        .setMessage(R.string.product_delete_confirm)
                        .setPositiveButton(R.string.delete) { _, _ ->

                            if (this.presenter != null) {
                                this.presenter!!.deleteProduct(this.productDetail!!)
                            }

                        }
                        .setNegativeButton(R.string.cancel, null)
                        .create()

                alertDialog.setCanceledOnTouchOutside(false)
                alertDialog.show()
            }

            R.id.item_edit -> {
                onClickEditProduct()
            }

        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Opens the product form in update mode for the same id; a successful save is handled in
     * onActivityResult.
     */
    private fun onClickEditProduct() {
        val bundle = Bundle()
        bundle.putInt("product_id", exProductId)
        val intent = Intent(this, AddProductActivity::class.java)
        intent.action = "com.dalnobex.aeedccairo122019.UPDATE_PRODUCT"
        intent.putExtras(bundle)
        startActivityForResult(intent, REQ_UPDATE_PROD)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // FLAG_ACTIVITY_SINGLE_TOP delivers the copied intent to onNewIntent when this activity is
        // on top, which reruns handleIntent and reloads the product in place.
        if (requestCode == REQ_UPDATE_PROD && resultCode == Activity.RESULT_OK) {
            // Reload this screen with the same intent to show the updated product
            val refreshIntent = Intent(intent)
            refreshIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivity(refreshIntent)
        }
    }

    /**
     * Three paths: guests are offered the login screen, current favorites need a confirmed
     * removal, and anything else is added straight away.
     */
    private fun onFavClick() {
        if (editionPreferences.isGuestUser) {

            val alertDialog = AlertDialog.Builder(this, R.style.AlertDialogTheme)
                    .setTitle(R.string.confirmation)
                    .setMessage(R.string.guest_fav_prompt_msg)
                    .setPositiveButton(R.string.str_continue) { _, _ ->
                        LoginActivity.navigate(this)
                    }
                    .setNegativeButton(R.string.cancel, null).create()

            alertDialog.setCancelable(false)
            alertDialog.setCanceledOnTouchOutside(false)
            alertDialog.show()
        } else if (favorite) {

            val alertDialog = AlertDialog.Builder(this, R.style.AlertDialogTheme_Remove)
                    .setTitle(getString(R.string.confirmation))
                    .setMessage(getString(R.string.remove_from_fav))
                    .setPositiveButton(R.string.remove) { _, _ ->
                        if (this.presenter != null) {
                            // Product and category ids fall back to 0 when no product is loaded or
                            // no category is set.
                            val pdId = if (this.productDetail != null) this.productDetail!!.exhibitorProductId else 0
                            val pcId = if (this.productDetail != null) this.productDetail!!.productCategoryId ?: 0 else 0
                            this.presenter!!.changeFavorite(pdId, pcId, false)
                        }

                    }
                    .setNegativeButton(R.string.cancel, null).create()
            alertDialog.setCanceledOnTouchOutside(false)
            alertDialog.setCancelable(false)
            alertDialog.show()
        } else {
            // Taps before the product loads are ignored.
            val productDetail = this.productDetail ?: return
            presenter!!.changeFavorite(productDetail.exhibitorProductId, productDetail.productCategoryId ?: 0, true)

        }
    }

    /**
     * Builds at most two tutorial targets, edit (id 1) and favorite (id 2). Each is shown only
     * while its preference flag is unset. A flag is set only when its target is actually tapped,
     * so the tutorial appears again until the user taps it.
     */
    private fun initToolTips() {
        val tapTargets = ArrayList<TapTarget>()

        if (!appPreferenceManager.isEditButtonTutorialShown) {

            // The edit hint is added only when onBindProductDetail made the button visible.
            if (fabEdit.visibility == View.VISIBLE) {
                tapTargets.add(TapTarget.forView(fabEdit, "Edit Product", "Tap Edit Product button to update your product")

                        .cancelable(false)
                        .drawShadow(false)
                        .titleTextColorInt(Color.WHITE)
                        .descriptionTextColorInt(Color.WHITE)
                        .outerCircleColorInt(mPrimaryColor)
                        .titleTextDimen(R.dimen.text_font_size_sm)
                        .tintTarget(false)
                        .id(1))
            }
        }


        if (!appPreferenceManager.isFavProdTutorialShown && !this.isMyProductIntent) {
            tapTargets.add(TapTarget.forView(btnFav, "Add Favorite", "Tap Star button to Add Product as your Favorite")
                    .cancelable(false)
                    .drawShadow(false)
                    .titleTextColorInt(Color.WHITE)
                    .descriptionTextColorInt(Color.WHITE)
                    .outerCircleColorInt(mPrimaryColor)
                    .titleTextDimen(R.dimen.text_font_size_sm)
                    .tintTarget(false)
                    .id(2))
        }


        // No sequence is started when both hints are already done or not applicable.
        if (tapTargets.size > 0) {

            TapTargetSequence(this)
                    .targets(tapTargets)
                    .listener(object : TapTargetSequence.Listener {
                        override fun onSequenceFinish() {
                            Log.d(TAG, "####onSequenceFinish")
                        }

                        override fun onSequenceStep(lastTarget: TapTarget, targetClicked: Boolean) {
                            when (lastTarget.id()) {
                                1 -> if (targetClicked) {
                                    appPreferenceManager.isEditButtonTutorialShown = true
                                }

                                2 -> if (targetClicked) {
                                    appPreferenceManager.isFavProdTutorialShown = true
                                }
                            }
                        }

                        override fun onSequenceCanceled(lastTarget: TapTarget) {
                            Log.d(TAG, "####onSequenceCanceled")

                        }
                    })
                    .start()
        }
    }

    /**
     * Pages one fragment per image; addItems replaces the whole list at once.
     */
    private class ProductPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        /**
         * Must be set before pages are created, because getItem copies it into each new fragment.
         */
        private var primaryColor: Int = 0
        private var productImages: List<ProductImage> = ArrayList()


        fun addItems(productImages: List<ProductImage>) {
            this.productImages = productImages
            notifyDataSetChanged()
        }

        override fun getItem(position: Int): Fragment {
            val productImage = productImages[position]
            val productImageFragment = ProductImageFragment.newInstance(productImage)
            productImageFragment.setPrimaryColor(primaryColor)
            return productImageFragment
        }

        override fun getCount(): Int {
            return productImages.size
        }

        /**
         * POSITION_NONE makes the pager drop every existing page on notifyDataSetChanged, so a new
         * list is redrawn fully.
         */
        override fun getItemPosition(`object`: Any): Int {
            return PagerAdapter.POSITION_NONE
        }

        /**
         * FragmentPagerAdapter reuses fragments by id. Mixing the list's identity hash into the
         * high 32 bits gives a new list new ids. Example: hash 0x1234 and position 2 give
         * 0x0000123400000002, so pages of the previous list are not reused.
         */
        override fun getItemId(position: Int): Long {
            return (System.identityHashCode(productImages).toLong() shl 32) or position.toLong()
        }

        fun setPrimaryColor(primaryColor: Int) {
            this.primaryColor = primaryColor
        }
    }

    companion object {
        private const val TAG = "ProductDetailActivity"
        /**
         * Compared with the launching action in handleIntent to enable the owner-only controls.
         */
        const val MY_PRODUCT_INTENT_ACTION = "com.dalnobex.aeedccairo122019.MY_PRODUCT_INTENT_ACTION"
        /**
         * Request code for the edit screen, checked in onActivityResult.
         */
        private const val REQ_UPDATE_PROD = 10
    }
}

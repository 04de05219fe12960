/*
 * Shows one exhibitor's profile, logo, flag, booth location and product list, and lets the user
 * mark the exhibitor as a favorite, open its floor plan position or start a chat. onCreate binds
 * the views, reads the exhibitor id from the intent extras and creates the adapter and presenter.
 * onApplyTheme then tints the controls with the edition's primary color and asks the presenter for
 * the user info, the exhibitor detail and its products. Results come back through the contract's
 * View callbacks, which store exhibitorDetail, favorite and the user ids that the click handlers
 * read later. The favorite flag is drawn onto btnFav each time invalidateOptionsMenu rebuilds the
 * menu.
 */
package com.dalnobex.event.ui.exhibitor.detail

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v4.widget.ImageViewCompat
import android.support.v4.widget.NestedScrollView
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetView
import com.dalnobex.event.R
import com.dalnobex.event.custom.CardInfoView
import com.dalnobex.event.custom.ExpandableTextView
import com.dalnobex.event.dao.model.auth.AppEdition
import com.dalnobex.event.dao.model.exhibitor.ExhibitorDetail
import com.dalnobex.event.dao.model.product.ProductDetail
import com.dalnobex.event.dao.model.profile.LoginDetail
import com.dalnobex.event.helper.mvp.IBaseView
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.helper.recyclerview.TextViewClickMovement
import com.dalnobex.event.ui.base.BaseActivity
import com.dalnobex.event.ui.directory.chat.ChatActivity
import com.dalnobex.event.ui.exhibitor.list.adapter.ExProductListAdapter
import com.dalnobex.event.ui.login.LoginActivity
import com.dalnobex.event.ui.map.FloorPlanActivity
import com.dalnobex.event.ui.product.detail.ProductDetailActivity

/**
 * Implementing OnRecyclerViewClickListener lets product row taps reach onItemViewClick below.
 */
class ExhibitorDetailActivity : BaseActivity(),ExhibitorDetailContract.View, OnRecyclerViewClickListener {

    /**
     * Nullable because onCreate can finish before creating it when the exhibitor id is missing,
     * which is why onDestroy uses a safe call.
     */
    private var presenter: ExhibitorDetailContract.Presenter? = null

    private lateinit var recyclerView: RecyclerView
    private var exProductListAdapter: ExProductListAdapter? = null
    /**
     * Comes from the "exhibitor_id" extra; 0 means no exhibitor and closes the screen in onCreate.
     */
    private var exhibitorId = 0
    /**
     * Decides which star drawable onCreateOptionsMenu puts on btnFav, and whether onFavClick adds
     * directly or asks before removing.
     */
    private var favorite = false
    /**
     * Null until onBindExhibitorDetail runs; the chat and location handlers fall back to 0 while
     * it is null.
     */
    private var exhibitorDetail: ExhibitorDetail? = null
    private var loginDetail: LoginDetail? = null

    private lateinit var nestedScrollView: NestedScrollView
    private lateinit var textName: TextView
    private lateinit var btnFav: ImageButton
    private lateinit var imgExhibitor: ImageView
    private lateinit var imgFlag: ImageView
    private lateinit var textDescription: ExpandableTextView
    private lateinit var textShowMore: TextView
    private lateinit var locationLayout: CardInfoView

    /**
     * Captured from textDescription before new text is set, so the pre-draw check compares the
     * laid-out line count against the view's limit.
     */
    private var maxLines = 0

    private lateinit var progressBar: ProgressBar
    private lateinit var textExProdMsg: TextView
    private lateinit var btnVisitorMessage: ImageView

    private var userExhibitorId = 0 // Validate Messaging option visibility
    private var userRegistrationId = 0 // Require to send chat message


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exhibitor_detail)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setUpToolbar(toolbar)
        nestedScrollView = findViewById(R.id.nested_scroll)
        textName = findViewById(R.id.text_name)
        btnFav = findViewById(R.id.btn_fav)
        imgExhibitor = findViewById(R.id.img_exhibitor)
        imgFlag = findViewById(R.id.img_flag)
        textShowMore = findViewById(R.id.text_show_more)
        textDescription = findViewById(R.id.text_description)
        locationLayout = findViewById(R.id.layout_location)
        recyclerView = findViewById(R.id.recycler_view)
        progressBar = findViewById(android.R.id.progress)
        textExProdMsg = findViewById(R.id.text_error_msg)
        btnVisitorMessage = findViewById(R.id.btn_visitor_message)

        // Product section is hidden for one client edition only
        if("sampleclient" == "otherclient"){
            findViewById<AppCompatTextView>(R.id.text_product_caption)?.visibility = View.GONE
            findViewById<RelativeLayout>(R.id.layout_product_list)?.visibility = View.GONE
        }
        textShowMore.setOnClickListener { onDescriptionLayoutClick() }
        btnFav.setOnClickListener { onFavClick() }
        btnVisitorMessage.setOnClickListener { onChatClick() }

        locationLayout.setOnClickListener { onLocationClick() }

        // A missing extras bundle and a missing key both leave exhibitorId at 0, since getInt
        // returns 0 for an absent key.
        intent.extras?.let {
            exhibitorId = it.getInt("exhibitor_id")
        }
        // Calling finish() inside onCreate skips onStart and onResume, so the non-null presenter
        // read in onResume is only reached after the presenter is created below.
        if (exhibitorId == 0) {
            showToastMessage("Exhibitor detail not found")
            finish()
            return
        }
        exProductListAdapter = ExProductListAdapter(this, this)

        recyclerView.adapter = exProductListAdapter
        if (presenter == null) {
            presenter = ExhibitorDetailPresenter(this)
        }
        getAppEditionDetail()
    }

    // Message button initialized with primary theme color
    override fun onApplyTheme(appEdition: AppEdition) {
        super.onApplyTheme(appEdition)
        nestedScrollView.scrollTo(0, 0)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // Disable nested scrolling
        recyclerView.isNestedScrollingEnabled = false
        exProductListAdapter!!.setPrimaryColor(mPrimaryColor)
        ImageViewCompat.setImageTintList(btnVisitorMessage, ColorStateList.valueOf(mPrimaryColor))
        textShowMore.setTextColor(mPrimaryColor)
        // User info is requested only when logged in; otherwise btnVisitorMessage keeps its layout
        // visibility, because onBindUserDetail is the only place that changes it.
        if (isLoggedIn) {
            presenter?.fetchUserInfo()
        }
        presenter?.fetchExhibitorDetail(exhibitorId)
        // Products need the edition id as well as the exhibitor id; their rows arrive in
        // populateExProductList and the loading state in productProgressBarVisibility.
        presenter?.fetchExhibitorProductDetail(appEditionId, exhibitorId)
    }

    // Open chat activity on message button click
    private fun onChatClick() {
        // Both ids fall back to 0 before data has loaded: userRegistrationId stays 0 until
        // onBindUserDetail runs, and the name extra may be null.
        val intent = Intent(this, ChatActivity::class.java)
        intent.putExtra("VISITOR_REG_ID", userRegistrationId)
        intent.putExtra("EXHIBITOR_ID", exhibitorDetail?.exhibitorId ?: 0)
        intent.putExtra("MSG_RECEIVED_FROM_NAME", exhibitorDetail?.catalogName)
        startActivity(intent)
    }

    override fun onResume() {
        super.onResume()
        // The view is attached again on every resume, while the matching release happens only
        // once, in onDestroy.
        presenter!!.onViewAttached(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.onViewDestroy()
    }

    /**
     * Opens the floor plan at the exhibitor's location
     */
    private fun onLocationClick() {
        // A missing detail and any id of 0 or less both count as no location; for example,
        // floorPlanId 0 shows the toast and opens nothing.
        val floorPlanId = exhibitorDetail?.floorPlanId ?: 0
        if (floorPlanId <= 0) {
            showToastMessage("Location not available")
            return
        }
        val data = Bundle()
        data.putInt("exhibitor_id", exhibitorId)
        data.putInt("floor_plan_id", floorPlanId)
        navigateTo(FloorPlanActivity::class.java, data)
    }

    private fun onDescriptionLayoutClick() {
        // Expand and Collapse Description
        if (textDescription.isExpanded) {
            textDescription.collapse()
            textShowMore.setText(R.string.show_more)
        } else {
            textDescription.expand()
            textShowMore.setText(R.string.show_less)
        }
    }

    override fun onBindUserDetail(loginDetail: LoginDetail) {
        this.loginDetail = loginDetail
        // An exhibitorId above 0 marks the logged-in user as an exhibitor, and that hides the
        // message button below.
        userExhibitorId = loginDetail.exhibitorId
        userRegistrationId = loginDetail.registrationId

        // Show message button only to logged-in users who are not exhibitors
        btnVisitorMessage.visibility = if (userExhibitorId <= 0 && isLoggedIn) View.VISIBLE else View.GONE
    }

    override fun onBindExhibitorDetail(exhibitorDetail: ExhibitorDetail) {
        this.exhibitorDetail = exhibitorDetail
        val favExDetail = exhibitorDetail.favExDetail
        // A missing favExDetail counts as not favorite.
        favorite = favExDetail != null && favExDetail.isFavorite
        // Rebuilds the options menu so that onCreateOptionsMenu redraws btnFav's star from the new
        // flag.
        invalidateOptionsMenu()

        // The tutorial is posted 500 ms after each bind; initToolTip returns early once the
        // tutorial has been marked as shown.
        val handler = Handler()
        handler.postDelayed({ initToolTip() }, 500)

        locationLayout.setTitle(exhibitorDetail.boothNumber)
        // UI Components
        locationLayout.setIconColor(mPrimaryColor)

        textName.text = exhibitorDetail.catalogName

        // Need to view more option if description has more lines than the view's max lines
        maxLines = textDescription.maxLines
        textDescription.text = exhibitorDetail.profile
        textDescription.movementMethod = TextViewClickMovement(this, null)
        textDescription
                .viewTreeObserver
                .addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        // Removed on the first call so the check runs once per bind; lineCount is
                        // valid here because layout finishes before drawing. For example, maxLines
                        // 3 with lineCount 5 shows the toggle, and lineCount 3 hides it.
                        textDescription.viewTreeObserver.removeOnPreDrawListener(this)
                        val lines = textDescription.lineCount
                        // Show the button only when the number of lines is greater than the max lines
                        textShowMore.visibility = if (lines > maxLines) View.VISIBLE else View.GONE
                        // Returning true lets this frame draw.
                        return true
                    }
                })
        // Exhibitor Flag
        val strFlag = exhibitorDetail.flagUrl
        // The flag loads with no placeholder, unlike the logo below.
        Glide.with(this)
                .asBitmap()
                .load(strFlag)
                .into(imgFlag)

        // Exhibitor Logo
        val exhibitorUrl = exhibitorDetail.logo
        Glide.with(this)
                .asBitmap()
                .load(exhibitorUrl)
                .apply(RequestOptions().placeholder(R.drawable.exhibitor_place_holder))
                .into(imgExhibitor)
    }

    override fun populateExProductList(productDetails: List<ProductDetail>) {
        // Each call hands the whole list to the adapter's addItems.
        exProductListAdapter!!.addItems(productDetails)
    }

    override fun productProgressBarVisibility(visibility: Boolean) {
        progressBar.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    override fun onItemViewClick(obj: Any, parent: ViewGroup, view: View, position: Int) {
        // Ex Product Detail Click
        val detail = obj as ProductDetail
        val intent = Intent(this@ExhibitorDetailActivity, ProductDetailActivity::class.java)
        val data = Bundle()
        data.putInt("product_id", detail.exhibitorProductId)
        intent.putExtras(data)
        startActivityForResult(intent, 100)
    }

    override fun favoriteUpdated(favorite: Boolean, message: String) {
        // The message argument is not displayed; only the flag is stored, and the star is redrawn
        // through the menu rebuild.
        this.favorite = favorite
        invalidateOptionsMenu()
    }

    override fun setProductErrorMsg(message: String?) {
        // An empty or null message hides the label with INVISIBLE, which keeps its layout space,
        // instead of GONE.
        textExProdMsg.visibility = if (TextUtils.isEmpty(message)) View.INVISIBLE else View.VISIBLE
        textExProdMsg.text = message
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_ex_detail, menu)
        val menuItem = menu.findItem(R.id.item_fav)
        // Replace default menu item with favorite button
        menuItem.isVisible = false
        btnFav.setImageDrawable(ContextCompat.getDrawable(this,
                if (favorite) R.drawable.ic_star_amber_600_24dp else R.drawable.ic_star_border_grey_600_24dp))
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            // Home goes through onBackPressed so RESULT_OK is set before the screen closes.
            android.R.id.home -> onBackPressed()
            R.id.item_fav -> onFavClick()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun onFavClick() {
        try {
            // Guests get a prompt that can't be dismissed by back or outside taps; Continue opens
            // LoginActivity, and the favorite is not changed.
            if (editionPreferences.isGuestUser) {
                val alertDialog = AlertDialog.Builder(this, R.style.AlertDialogTheme)
                        .setTitle(R.string.confirmation)
                        .setMessage(R.string.guest_fav_prompt_msg)
                        .setPositiveButton(R.string.str_continue) { dialogInterface, which -> LoginActivity.navigate(this) }
                        .setNegativeButton(R.string.cancel, null)
                        .create()
                alertDialog.setCancelable(false)
                alertDialog.setCanceledOnTouchOutside(false)
                alertDialog.show()
            } else {
                // Add | Remove exhibitor as a favorite
                if (favorite) {
                    // Already a favorite, prompt before removing it
                    val alertDialog = AlertDialog.Builder(this, R.style.AlertDialogTheme_Remove)
                            .setTitle(R.string.confirmation)
                            .setMessage(R.string.remove_from_fav)
                            .setPositiveButton(R.string.remove) { dialogInterface, which -> presenter!!.changeFavorite(exhibitorDetail!!.exhibitorId!!, false) }
                            .setNegativeButton(R.string.cancel, null)
                            .create()
                    alertDialog.setCanceledOnTouchOutside(false)
                    alertDialog.setCancelable(false)
                    alertDialog.show()
                } else {
                    // If the detail has not loaded yet, the click returns without calling the
                    // presenter.
                    presenter!!.changeFavorite(exhibitorDetail?.exhibitorId ?: return, true)
                }
            }
        } catch (e: Exception) {
            // Only exceptions thrown while this handler runs land here; the dialog button
            // callbacks run later, outside this try. A caught exception shows its message and
            // closes the screen.
            e.printStackTrace()
            showToastMessage(e.message ?: "")
            finish()
        }
    }

    override fun onBackPressed() {
        // RESULT_OK is set on every back press, whether or not anything changed.
        setResult(Activity.RESULT_OK)
        // finishAfterTransition needs API 21, so older versions fall back to a plain finish.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition()
        } else {
            finish()
        }
    }

    private fun initToolTip() {
        // Once the flag is saved, the tutorial does not show again for as long as the preference
        // keeps it.
        if (appPreferenceManager.isFavExTutorialShown) {
            return
        }

        // Points at btnFav and can't be cancelled by tapping outside, so the user has to tap the
        // target or the outer circle. Each exit path, including a dismissal, saves the shown flag
        // so the tutorial does not repeat.
        TapTargetView.showFor(this,
                TapTarget.forView(btnFav,
                        "Add Favorite",
                        "Tap star button to add exhibitor as your favorite")
                        .cancelable(false)
                        .drawShadow(false)
                        .outerCircleColorInt(mPrimaryColor)
                        .titleTextColor(android.R.color.white)
                        .descriptionTextColor(android.R.color.white)
                        .titleTextDimen(R.dimen.text_font_size_sm)
                        .tintTarget(false),
                object : TapTargetView.Listener() {
                    override fun onTargetClick(view: TapTargetView) {
                        super.onTargetClick(view)
                        // The target tap is consumed by the dismissal here, so it does not toggle
                        // the favorite.
                        view.dismiss(true)
                        appPreferenceManager.isFavExTutorialShown = true
                    }

                    override fun onOuterCircleClick(view: TapTargetView?) {
                        super.onOuterCircleClick(view)
                        view?.dismiss(true)
                        Log.d(TAG, "####onOuterCircleClick :(")
                        appPreferenceManager.isFavExTutorialShown = true
                    }

                    override fun onTargetDismissed(view: TapTargetView?, userInitiated: Boolean) {
                        Log.d(TAG, "####onTargetDismissed :(")
                        appPreferenceManager.isFavExTutorialShown = true
                    }
                })
    }

    companion object {
        private const val TAG = "ExhibitorDetailActivity"
    }
}

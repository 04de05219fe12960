/*
 * Hosts an event edition's home screen: a drawer menu, an auto-scrolling header slider, and two
 * module lists (an explore grid and exhibitor tools). It is the view side of HomePageContract.
 * onCreate binds views and adapters, then handleIntent creates the presenter and asks for edition
 * details, with or without an id from the intent. onApplyTheme takes an AppEdition, colours the
 * widgets and builds the slider pages. It then starts the presenter work: exhibition validation,
 * user details or module lists, job scheduling and notification registration. The presenter
 * answers through the on/invalidate callbacks, which fill adapters and show or hide the progress,
 * empty and guest layouts.
 */
package com.dalnobex.event.ui.home

import android.app.Activity
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.widget.DrawerLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager

import com.firebase.jobdispatcher.FirebaseJobDispatcher
import com.firebase.jobdispatcher.GooglePlayDriver
import com.firebase.jobdispatcher.RetryStrategy
import com.firebase.jobdispatcher.Trigger
import com.dalnobex.event.R
import com.dalnobex.event.custom.EmptyStateLayout
import com.dalnobex.event.dao.model.auth.AppEdition
import com.dalnobex.event.dao.model.module.AppEditionModule
import com.dalnobex.event.dao.model.profile.LoginDetail
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.service.MyFirebaseJobService
import com.dalnobex.event.service.MyJobService
import com.dalnobex.event.ui.AboutActivity
import com.dalnobex.event.ui.base.BaseActivity
import com.dalnobex.event.ui.exhibition.ExhibitionSelectionActivity
import com.dalnobex.event.ui.home.adapter.ExToolGridAdapter
import com.dalnobex.event.ui.home.adapter.MenuGridAdapter
import com.dalnobex.event.ui.home.adapter.NavMenuAdapter
import com.dalnobex.event.ui.home.header.HeaderFragment
import com.dalnobex.event.ui.login.LoginActivity
import com.dalnobex.event.ui.profile.ProfileDetailActivity
import com.dalnobex.event.ui.setting.SettingActivity
import com.dalnobex.event.ui.support.SupportActivity
import com.dalnobex.event.utils.Constants
import com.dalnobex.event.utils.ControlUtil
import com.dalnobex.event.utils.DimensionUtil
import com.dalnobex.event.utils.DrawableUtil
import com.dalnobex.event.utils.NetworkUtil
import com.rd.PageIndicatorView

/**
 * The activity is itself the click listener for the explore and tools grids, which pass
 * AppEditionModule objects. The drawer menu uses the separate onNavigationClickListener, which
 * receives NavigationMenuDetail objects.
 */
class HomePageActivity : BaseActivity(), HomePageContract.View, OnRecyclerViewClickListener {

    private var mToolbar: Toolbar? = null
    private var drawerLayout: DrawerLayout? = null
    private var drawerView: ViewGroup? = null
    private var mDrawerToggle: ActionBarDrawerToggle? = null
    /**
     * Auto-scroll is started in onApplyTheme and onResume, and stopped in onPause.
     */
    private var viewPager: AutoScrollViewPager? = null
    private var viewBar: View? = null
    private var mPageIndicatorView: PageIndicatorView? = null

    private var textTitle: TextView? = null
    private var textDateTime: TextView? = null

    private var rvExplore: RecyclerView? = null
    private var navRecyclerView: RecyclerView? = null
    private var rvExTools: RecyclerView? = null

    /**
     * Holds one drawer header at a time. Both inflate methods clear it before adding their own
     * header.
     */
    private var navHeaderContainer: ViewGroup? = null
    /**
     * Set only by inflateUserNavigationMenu. onBindUserDetail reads it right after that call to
     * fill in the user's texts.
     */
    private var navMenuHeader: ViewGroup? = null
    private var navGuestHeader: ViewGroup? = null
    private var navMenuAdapter: NavMenuAdapter? = null
    private var exploreGridAdapter: MenuGridAdapter? = null
    private var exToolGridAdapter: ExToolGridAdapter? = null

    /**
     * Shown only when invalidateLoginButton reports that login exists and the user is not logged
     * in.
     */
    private var layoutForGuestUser: ViewGroup? = null

    private var progressBar: ProgressBar? = null
    private var emptyLayout: EmptyStateLayout? = null

    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    private var exToolsLayout: ViewGroup? = null
    private var exploreLayout: ViewGroup? = null

    /**
     * Created once in handleIntent and reused when a new intent arrives.
     */
    private var presenter: HomePageContract.Presenter? = null
    /**
     * Taken from the edition in onApplyTheme. When it is null, the terms menu item opens a fixed
     * fallback address instead.
     */
    private var termsUrl: String? = null

    /**
     * Set by the first back press and cleared by a delayed task two seconds later.
     */
    private var exit: Boolean = false
    /**
     * Stays null for guests. onBindExhibitorToolList reads its exhibitorAppAccess to decide
     * whether the tools section is shown.
     */
    private var loginDetail: LoginDetail? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_page)

        // The slingshot distance is given in pixels and sets how far the refresh spinner can be
        // pulled.
        swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.apply {
            setSlingshotDistance(200)
        }

        drawerLayout = findViewById(R.id.drawer_layout)
        drawerView = findViewById(R.id.drawer_view)
        mToolbar = findViewById(R.id.toolbar)

        viewPager = findViewById(R.id.view_pager)
        textTitle = findViewById(R.id.text_title)
        textDateTime = findViewById(R.id.text_date_time)
        viewBar = findViewById(R.id.view_bar)
        mPageIndicatorView = findViewById(R.id.page_indicator_view)

        val context = this@HomePageActivity
        // A two-column grid. Nested scrolling is turned off so the list moves with its scrolling
        // parent instead of scrolling on its own.
        rvExplore = findViewById<RecyclerView>(R.id.recycler_view)?.apply {
            layoutManager = GridLayoutManager(context, 2)
            isNestedScrollingEnabled = false
        }
        navRecyclerView = findViewById(R.id.nav_recycler_view)
        rvExTools = findViewById<RecyclerView>(R.id.rv_tools)?.apply {
            layoutManager = LinearLayoutManager(context)
            isNestedScrollingEnabled = false
        }
        exToolsLayout = findViewById(R.id.ex_tools_layout)
        exploreLayout = findViewById(R.id.explore_layout)
        progressBar = findViewById(android.R.id.progress)
        emptyLayout = findViewById(R.id.empty_layout)

        navHeaderContainer = findViewById(R.id.navigation_header_container)

        // Tapping the guest banner anywhere opens the login screen.
        layoutForGuestUser = findViewById<ViewGroup>(R.id.layout_4_guest_user)?.apply { setOnClickListener { LoginActivity.navigate(this@HomePageActivity) } }

        // The menu icon inside the drawer closes the drawer. drawerView!! throws if the drawer
        // view was not found.
        findViewById<AppCompatImageView>(R.id.ic_menu_icon).setOnClickListener {
            drawerLayout?.closeDrawer(drawerView!!, true)
        }

        DimensionUtil.printConfig(context)

        // The home icon is hidden; the drawer toggle set up next supplies the menu indicator
        // instead.
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayShowHomeEnabled(false)
        setupDrawerToggle()

        ControlUtil.getInstance().setUpLinearRecyclerView(navRecyclerView, false)
        navMenuAdapter = NavMenuAdapter(this@HomePageActivity, onNavigationClickListener)
        navRecyclerView?.adapter = navMenuAdapter

        // Both grids report taps to this activity's onItemViewClick.
        exploreGridAdapter = MenuGridAdapter(this@HomePageActivity, this)
        rvExplore?.adapter = exploreGridAdapter

        exToolGridAdapter = ExToolGridAdapter(this, this)
        rvExTools?.adapter = exToolGridAdapter

        // Runs after every view and adapter exists, so later presenter callbacks find them ready.
        handleIntent(intent)
    }

    /**
     * setIntent makes later getIntent calls return the new intent. The same instance then requests
     * edition details again.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleIntent(intent)
    }

    /**
     * When extras exist but lack the id, appEditionId becomes -1 and the request is made without
     * an id. When there are no extras at all, the previous appEditionId is kept and decides the
     * branch.
     */
    private fun handleIntent(intent: Intent) {
        if (presenter == null) {
            presenter = HomePagePresenter(this)
        }

        val extras = intent.extras
        if (extras != null) {
            appEditionId = extras.getInt("app_edition_id", -1)
        }
        if (appEditionId <= 0) {
            getAppEditionDetail()
        } else {
            getAppEditionDetail(appEditionId)
        }
    }

    /**
     * One primary colour from the edition drives the refresh spinner, indicator, bar, empty layout
     * and all three adapters.
     */
    @Suppress("DEPRECATION")
    override fun onApplyTheme(appEdition: AppEdition) {
        super.onApplyTheme(appEdition)

        val primaryColor = appEdition.primaryColorInt

        swipeRefreshLayout?.apply {
            setColorSchemeColors(primaryColor)
            setOnRefreshListener {
                // A pull is ignored while edition details are still loading, before an edition
                // exists, or without a positive edition id. The spinner is stopped here in
                // those cases.
                if (!fetchingEditionDetail && mAppEdition != null && appEditionId > 0) {
                    if (isLoggedIn && loginDetail != null) {
                        presenter?.fetchAppModules(isLoggedIn, appEditionId)
                    } else {
                        presenter?.fetchAppModules(isLoggedIn, appEditionId)
                    }
                } else {
                    isRefreshing = false
                }
            }
        }
        mPageIndicatorView?.selectedColor = primaryColor
        mPageIndicatorView?.unselectedColor = primaryColor
        viewBar?.setBackgroundColor(primaryColor)

        textTitle?.text = appEdition.name
        appEdition.edition?.let {
            // Shows the range as "start - end" using the edition's start and end month texts. The
            // line is left unchanged when the edition is null.
            textDateTime?.text = String.format("%s - %s", it.startDateMonth, it.endDateMonth)
        }
        termsUrl = appEdition.edition?.termsUrl

        emptyLayout?.setPrimaryColor(primaryColor)
        // The empty-state button retries by fetching the modules again for the same edition.
        emptyLayout?.setOnButtonClick {
            presenter?.fetchAppModules(isLoggedIn, appEditionId)
        }
        navMenuAdapter?.setPrimaryColor(primaryColor)
        exToolGridAdapter?.setPrimaryColor(primaryColor)
        exploreGridAdapter?.setPrimaryColor(primaryColor)

        // Only non-empty slider entries are kept, in order 1, 2, 3. Example: slider1 empty,
        // slider2 and slider3 set gives two pages and an indicator count of 2.
        val sliderList = mutableListOf<String>()
        val homeSlider1 = appEdition.homeSlider1
        val homeSlider2 = appEdition.homeSlider2
        val homeSlider3 = appEdition.homeSlider3
        if (!homeSlider1.isNullOrEmpty()) {
            sliderList.add(homeSlider1)
        }
        if (!homeSlider2.isNullOrEmpty()) {
            sliderList.add(homeSlider2)
        }
        if (!homeSlider3.isNullOrEmpty()) {
            sliderList.add(homeSlider3)
        }
        val adapter = HeaderPagerAdapter(supportFragmentManager, appEdition, sliderList)

        viewPager?.apply {
            this.adapter = adapter
            // Keeps every slider page alive. With zero pages, ViewPager raises the limit to its
            // minimum of 1.
            offscreenPageLimit = sliderList.size
            // Pages advance every 3000 ms. A duration factor of 3.0 makes each slide animation
            // three times slower.
            interval = 3000
            setScrollDurationFactor(3.0)
            startAutoScroll()

            // currentItem is reset to the first page only when there is at least one page.
            if (sliderList.size > 0) {
                currentItem = 0
            }
        }
        mPageIndicatorView?.count = sliderList.size

        presenter?.validateExhibition()

        // A logged-in user's modules are fetched from onBindUserDetail, after loginDetail is
        // stored, so the exhibitor-access check sees it. A guest gets the guest header and an
        // immediate module fetch.
        if (isLoggedIn) {
            presenter?.fetchUserDetails(appEditionId)
        } else {
            inflateGuestNavigationHeader()
            presenter?.fetchAppModules(isLoggedIn, appEditionId)
        }

        // Runs on every theme application. The scheduler checks for an existing job first.
        initScheduler()

        // Notification registration is requested only while no notify-from date is stored in the
        // edition preferences.
        if (editionPreferences.notifyFromDate.isNullOrEmpty()) {
            presenter?.registerNotification(editionPreferences)
        }
    }

    override fun onResume() {
        super.onResume()
        // The presenter is re-attached on every resume, and detached through onViewDestroy in
        // onDestroy.
        presenter?.onViewAttached(this)
        viewPager?.startAutoScroll()
    }

    override fun onPause() {
        super.onPause()
        viewPager?.stopAutoScroll()
    }

    override fun onStop() {
        super.onStop()
        Log.d(TAG, "####onStop")
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.onViewDestroy()
    }

    /**
     * Both accessibility descriptions use the empty-string resource. The toggle is registered as a
     * drawer listener so its icon follows the drawer's movement.
     */
    private fun setupDrawerToggle() {
        mDrawerToggle = ActionBarDrawerToggle(
                this, drawerLayout, mToolbar,
                R.string.empty_string,
                R.string.empty_string)
        drawerLayout?.addDrawerListener(mDrawerToggle!!)
        mDrawerToggle?.syncState()
    }

    /**
     * Syncing again after restore makes the toggle icon match the restored drawer state.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        mDrawerToggle?.syncState()
    }

    private fun inflateUserNavigationMenu() {

        navHeaderContainer?.let {
            // Assumes the header container sits directly inside a ViewGroup that also holds the
            // pattern background and the menu icon.
            val parent = it.parent as ViewGroup
            val patternBg = parent.findViewById<View>(R.id.img_pattern_bg)
            // Add user navigation header
            it.removeAllViews()
            val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val navMenuHeader: View? = inflater.inflate(R.layout.nav_menu_header, it, false)
            if (navMenuHeader != null) {
                it.addView(navMenuHeader)

                // Stretch the pattern background behind the menu icon and the header
                it.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        it.viewTreeObserver.removeOnGlobalLayoutListener(this)

                        val headerHeight = it.measuredHeight
                        val menuIcon = parent.findViewById<AppCompatImageView>(R.id.ic_menu_icon)
                        val menuIconHeight = menuIcon.measuredHeight

                        val params: ViewGroup.LayoutParams = patternBg.layoutParams

                        // Example: a menu icon 48 px high and a header 120 px high give a
                        // background 168 px high.
                        params.height = menuIconHeight + headerHeight
                        patternBg.layoutParams = params
                    }
                })

                // Kept in the field that onBindUserDetail fills in, straight after this method
                // returns.
                this.navMenuHeader = navMenuHeader as ViewGroup
                this.navMenuHeader?.setOnClickListener {
                    // Opens the profile screen with request code 13, then closes the drawer.
                    navigateTo(ProfileDetailActivity::class.java, 13)
                    drawerLayout?.closeDrawer(drawerView!!, true)
                }
            }
        }
    }

    /**
     * Guest variant of the drawer header. It also colours the log-in text in the home screen's
     * guest banner and wires both to the login screen.
     */
    private fun inflateGuestNavigationHeader() {

        navHeaderContainer?.let {
            val parent = it.parent as ViewGroup
            val patternBg = parent.findViewById<AppCompatImageView>(R.id.img_pattern_bg)
            // Add guest navigation header
            it.removeAllViews()
            val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

            val tvLoginSignIn = layoutForGuestUser?.findViewById<View>(R.id.text_log_in)
            // Uses the edition's primary colour, read from the base class's current edition.
            tvLoginSignIn?.setBackgroundColor(mAppEdition.primaryColorInt)
            tvLoginSignIn?.setOnClickListener {
                LoginActivity.navigate(this@HomePageActivity)
            }

            val navGuestHeader: View? = inflater.inflate(R.layout.nav_menu_guest_header, it, false)
            if (navGuestHeader != null) {
                it.addView(navGuestHeader)

                // Stretch the pattern background behind the menu icon and the header
                it.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    // Same one-shot sizing as the user header: background height equals menu icon
                    // height plus header height.
                    override fun onGlobalLayout() {
                        it.viewTreeObserver.removeOnGlobalLayoutListener(this)

                        val headerHeight = it.measuredHeight
                        val menuIcon = parent.findViewById<View>(R.id.ic_menu_icon)
                        val menuIconHeight = menuIcon.measuredHeight

                        val params: ViewGroup.LayoutParams = patternBg.layoutParams

                        params.height = menuIconHeight + headerHeight
                        patternBg.layoutParams = params
                    }
                })

                this.navGuestHeader = navGuestHeader as ViewGroup

                // From Lollipop on, the button's background is tinted. Older versions get a shape
                // drawable with corner value 12 in the primary colour.
                navGuestHeader.findViewById<AppCompatButton>(R.id.btn_sign_in)?.apply {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        backgroundTintList = ColorStateList.valueOf(mPrimaryColor)
                    } else {
                        background = DrawableUtil.getShapeDrawable(12f, mPrimaryColor)
                    }
                }?.setOnClickListener {
                    LoginActivity.navigate(this@HomePageActivity)
                }
            }
        }
    }

    /**
     * Stores the detail and swaps in the user header before fetching modules, so the module
     * callbacks can read the user's exhibitor access.
     */
    override fun onBindUserDetail(loginDetail: LoginDetail) {
        this.loginDetail = loginDetail
        inflateUserNavigationMenu()
        presenter?.fetchAppModules(isLoggedIn, appEditionId)


        navMenuHeader?.also {

            it.findViewById<AppCompatTextView>(R.id.text_job_title)?.apply {
                val txtJobTitle = loginDetail.getUserTitle()

                text = txtJobTitle
                // The job title view is hidden when the title is null or empty.
                visibility = if (TextUtils.isEmpty(txtJobTitle)) View.GONE else View.VISIBLE

                // The name, company and profile lookups are nested inside the job-title block, so
                // they run only when text_job_title is found.
                it.findViewById<AppCompatTextView>(R.id.text_name)?.apply {
                    text = loginDetail.getFirstLastName()
                }
                it.findViewById<AppCompatTextView>(R.id.text_company_name)?.apply {
                    // Shows the entity name, falling back to the category type name when the
                    // entity name is null.
                    text = loginDetail.entityName ?: loginDetail.categoryTypeName
                }

                it.findViewById<LinearLayout>(R.id.layout_my_profile)?.apply {
                    // Posting defers the background change until the view has been laid out.
                    post {
                        background = DrawableUtil.getShapeDrawable(12f, mPrimaryColor)
                    }
                }
            }
        }
    }

    /**
     * : Builds the navigation menu; the exhibition switch is only shown for multiple events
     */
    override fun invalidateNavigationMenu(multipleEvent: Boolean) {

        // The order is: optional exhibition switch, then support, about, terms and settings. With
        // multipleEvent false, the menu has four items.
        val list = mutableListOf<NavigationMenuDetail>()
        if (multipleEvent) {
            list.add(NavigationMenuDetail(R.id.item_choose_exhibition,
                    getString(R.string.switch_exhibition), R.drawable.ic_calendar_svg))
        }

        list.add(NavigationMenuDetail(R.id.item_support, getString(R.string.support), R.drawable.ic_feedback_svg))
        list.add(NavigationMenuDetail(R.id.item_about, getString(R.string.about_app), R.drawable.ic_info_svg))
        list.add(NavigationMenuDetail(R.id.item_terms, getString(R.string.terms_of_use), R.drawable.ic_external_link_svg))
        list.add(NavigationMenuDetail(R.id.item_settings, getString(R.string.action_settings), R.drawable.ic_settings_24dp))

        navMenuAdapter?.addItems(list)
    }

    override fun onBindExhibitorToolList(exToolList: MutableList<AppEditionModule>) {
        // A null loginDetail counts as access 0. The section shows only for access exactly 1 with
        // at least one tool, but the adapter gets the list either way.
        val exhibitorAppAccess = loginDetail?.exhibitorAppAccess ?: 0
        exToolsLayout?.visibility = if (exhibitorAppAccess == 1 && exToolList.size > 0) View.VISIBLE else View.GONE
        exToolGridAdapter?.addItems(exToolList)
    }

    override fun onBindExploreList(exploreList: MutableList<AppEditionModule>) {
        // The explore section is hidden when the list is empty; the adapter still receives the
        // list.
        exploreLayout?.visibility = if (exploreList.size > 0) View.VISIBLE else View.GONE
        exploreGridAdapter?.addItems(exploreList)
    }

    override fun swipeRefreshing(refreshing: Boolean) {
        swipeRefreshLayout?.isRefreshing = refreshing
    }

    /**
     * The spinner appears only when requested and both lists are still empty. A refresh over
     * existing content shows only the swipe indicator. If either adapter is null, nothing changes.
     */
    override fun progressBarVisibility(visibility: Boolean) {
        exploreGridAdapter?.let { adapter ->
            exToolGridAdapter?.let { toolAdapter ->
                progressBar?.visibility = if (visibility && adapter.itemCount == 0 && toolAdapter.itemCount == 0) View.VISIBLE else View.GONE
            }
        }
    }

    override fun emptyStateVisibility(visibility: Boolean) {
        emptyLayout?.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    /**
     * The guest banner shows only for a user who is not logged in, and only when the presenter
     * reports that login exists.
     */
    override fun invalidateLoginButton(exist: Boolean) {
        if (!isLoggedIn && exist) {
            layoutForGuestUser?.visibility = View.VISIBLE
        } else {
            layoutForGuestUser?.visibility = View.GONE
        }
    }

    override fun onItemViewClick(obj: Any, parent: ViewGroup, view: View, position: Int) {

        // Agenda & My favorites - Display prompt message alert dialog in this action and navigate to login screen.
        val model = obj as AppEditionModule
        // Only guests are intercepted, and only for the agenda and favourites actions. All other
        // actions fall through to the intent below.
        if (editionPreferences.isGuestUser) {
            when (model.action) {
                "VISITOR_MY_AGENDA" -> {
                    val dialog = AlertDialog.Builder(this@HomePageActivity, R.style.AlertDialogTheme)
                            .setTitle(R.string.confirmation)
                            .setMessage(R.string.guest_agenda_prompt_msg)
                            .setPositiveButton(R.string.str_continue) { _, _ ->
                                LoginActivity.navigate(this@HomePageActivity)
                            }
                            .setNegativeButton(R.string.cancel, null).create()
                    // The dialog cannot be dismissed with back or an outside tap; only its buttons
                    // close it. Continue opens the login screen.
                    dialog.setCancelable(false)
                    dialog.setCanceledOnTouchOutside(false)
                    dialog.show()
                    return
                }
                "VISITOR_MY_FAVORITES" -> {
                    val dialog = AlertDialog.Builder(this@HomePageActivity, R.style.AlertDialogTheme)
                            .setTitle(R.string.confirmation)
                            .setMessage(R.string.guest_fav_prompt_msg)
                            .setPositiveButton(R.string.str_continue) { _, _ ->
                                LoginActivity.navigate(this@HomePageActivity)
                            }
                            .setNegativeButton(R.string.cancel, null).create()
                    dialog.setCancelable(false)
                    dialog.setCanceledOnTouchOutside(false)
                    dialog.show()
                    return
                }
            }
        }

        // The intent action is a fixed prefix joined with the module's action string.
        val _Intent = Intent().apply {
            action = "com.dalnobex.aeedccairo122019." + model.action
        }
        // resolveActivity returns null when no activity declares that action, which leads to the
        // toast.
        if (_Intent.resolveActivity(packageManager) != null) {
            startActivity(_Intent)
        } else {
            showToastMessage("Screen not available")
        }
    }

    /**
     * A back press closes an open drawer first. Otherwise, a second press within two seconds
     * exits. Example: presses at 0 s and 1.5 s exit. A press at 2.5 s finds exit already reset and
     * shows the toast again.
     */
    override fun onBackPressed() {
        if (drawerLayout?.isDrawerOpen(drawerView!!) == true) {
            drawerLayout?.closeDrawer(drawerView!!, true)
        } else if (exit) {
            super.onBackPressed()
            finish()
        } else {
            // The Handler is bound to the main thread's looper, so the reset runs on the UI
            // thread.
            Handler().postDelayed({ exit = false }, 2000)
            showToastMessage("Press back again to exit", Toast.LENGTH_SHORT)
            exit = true
        }
    }

    /**
     * : Navigation drawer onItemClick listener
     */
    private val onNavigationClickListener = object : OnRecyclerViewClickListener {

        override fun onItemViewClick(obj: Any, parent: ViewGroup, view: View, position: Int) {

            // Any menu id not listed here only closes the drawer.
            when((obj as NavigationMenuDetail).menuId) {
                R.id.item_choose_exhibition -> {
                    val bundle = Bundle()
                    // The flag tells the selection screen it was opened to choose an exhibition.
                    bundle.putBoolean("CHOOSE_EXHIBITION_KEY", true)
                    navigateTo(ExhibitionSelectionActivity::class.java, bundle)
                }
                R.id.item_support -> {
                    navigateTo(SupportActivity::class.java)
                }
                R.id.item_about -> {
                    navigateTo(AboutActivity::class.java)
                }
                R.id.item_settings -> {
                    navigateTo(SettingActivity::class.java)
                }
                R.id.item_terms -> {
                    // The edition's terms address is used when present; otherwise the fixed
                    // fallback is opened.
                    val termsUrl = this@HomePageActivity.termsUrl
                            ?: "http://events.example/wp-content/uploads/registration-terms-conditions.pdf"
                    NetworkUtil.openChromeBrowser(this@HomePageActivity, termsUrl)
                }
            }

            // The drawer closes after every menu tap.
            drawerLayout?.closeDrawer(drawerView!!, true)
        }
    }

    /**
     * : Job scheduler
     */
    private fun initScheduler() {
        // Any exception is printed and swallowed, so a scheduling failure does not stop
        // onApplyTheme.
        try {

            // Lollipop and later use the platform JobScheduler; older versions use
            // FirebaseJobDispatcher.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val componentName = ComponentName(this, MyJobService::class.java)
                val builder = JobInfo.Builder(Constants.NETWORK_SCHEDULE_ID, componentName)
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)

                val jobScheduler = getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler

                // getPendingJob exists only from Android N. Before that, the pending job list is
                // scanned for a matching id.
                val isJobSheduled = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    jobScheduler.allPendingJobs.any {
                        Log.d(TAG, "####All Pending Job = $it")
                        it.id == Constants.NETWORK_SCHEDULE_ID
                    }
                } else {
                    val jobInfo = jobScheduler.getPendingJob(Constants.NETWORK_SCHEDULE_ID)
                    Log.d(TAG, "####Pending Job = $jobInfo")
                    jobInfo != null
                }

                // An existing job yields 0, which equals RESULT_FAILURE rather than
                // RESULT_SUCCESS. That value falls into the already-scheduled log branch.
                val result = if (!isJobSheduled) {
                    jobScheduler.schedule(builder.build())
                } else 0
                if (result == JobScheduler.RESULT_SUCCESS) {
                    Log.d(TAG, "####Job scheduled!")
                } else if (isJobSheduled) {
                    Log.d(TAG, "####Job already scheduled")
                } else {
                    Log.d(TAG, "####Job not scheduled")
                }
            } else {
                // mustSchedule throws when scheduling fails, and the catch below handles it.
                // setReplaceCurrent swaps out any job with the same tag, and the execution window
                // runs from 0 to 60 seconds.
                val dispatcher = FirebaseJobDispatcher(GooglePlayDriver(this))
                dispatcher.mustSchedule(
                        dispatcher.newJobBuilder()
                                .setService(MyFirebaseJobService::class.java)
                                .setTag(Constants.NETWORK_TRIGGER_TAG)
                                .setReplaceCurrent(true)
                                .setTrigger(Trigger.executionWindow(0, 60))
                                .setRetryStrategy(RetryStrategy.DEFAULT_LINEAR)
                                .setConstraints(2, 4)
                                .build()
                )
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * : Fragment Pager
     */
    class HeaderPagerAdapter(fm: FragmentManager, private val mAppEdition: AppEdition,
                             private val homeSliders: List<String>)
        : FragmentPagerAdapter(fm) {

        /**
         * Creates a fresh header fragment for each slider URL and its position, and hands it the
         * edition. FragmentPagerAdapter calls this only for positions it has not created yet.
         */
        override fun getItem(position: Int): Fragment {
            val fragment = HeaderFragment.newInstance(homeSliders[position], position)
            fragment.setAppEdition(mAppEdition)
            return fragment
        }

        override fun getCount(): Int {
            // The page count follows the filtered slider list, so empty slider entries never
            // become pages.
            return homeSliders.size
        }

    }

    companion object {
        private const val TAG = "HomePageActivity"

        /**
         * : Activity navigation
         */
        fun navigateTo(context: Context) {
            // The new task clears any existing one, so the home screen becomes the only activity.
            // The cast fails if the context is not an Activity.
            val intent = Intent(context, HomePageActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            context.startActivity(intent)
            (context as Activity).finish()
        }

        /**
         * Starts the home screen normally, then finishes the caller and all activities below it
         * that share its affinity.
         */
        fun navigateToAffinity(context: Context) {
            context.startActivity(Intent(context, HomePageActivity::class.java))
            (context as Activity).finishAffinity()
        }
    }
}

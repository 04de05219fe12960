/*
 * Shows an event's sessions or lectures one category at a time, with the category picked through
 * prev/next buttons, horizontal swipes or a drop-down popup. The activity is the view side of
 * SessionListContract, and SessionListPresenter does the loading. Once onApplyTheme runs,
 * fetchSessionList asks the presenter for categories. The presenter answers through
 * updateCategoryList, which picks an index; setSelectedItemPosition then requests the lectures for
 * it, and they arrive in updateLectureList or updateSessionList. categoryList,
 * mSelectedItemPosition and sortById are shared by every path: the menu, the popup, swipes and
 * activity results all read or change them before asking the presenter to fetch again.
 */
package com.dalnobex.event.ui.session.list

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import android.support.v4.widget.PopupWindowCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.text.Spannable
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.UnderlineSpan
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.dalnobex.event.R
import com.dalnobex.event.custom.EmptyStateLayout
import com.dalnobex.event.dao.model.agenda.RegistrationLecture
import com.dalnobex.event.dao.model.auth.AppEdition
import com.dalnobex.event.dao.model.session.LectureDetail
import com.dalnobex.event.dao.model.session.SessionDetail
import com.dalnobex.event.dao.model.session.SessionFilterDetail
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.ui.agenda.UpdateAgendaTask
import com.dalnobex.event.ui.base.BaseActivity
import com.dalnobex.event.ui.login.LoginActivity
import com.dalnobex.event.ui.session.SwipeGestureDetector
import com.dalnobex.event.ui.session.detail.SessionDetailActivity
import com.dalnobex.event.ui.session.lecture.detail.LectureDetailActivity
import com.dalnobex.event.ui.session.list.adapter.LectureListAdapter
import com.dalnobex.event.ui.session.list.adapter.SessionFilterAdapter
import com.dalnobex.event.ui.session.list.adapter.SessionListAdapter
import com.dalnobex.event.utils.ColorUtil
import com.dalnobex.event.utils.ControlUtil
import com.dalnobex.event.utils.DrawableUtil
import com.dalnobex.event.utils.FullSizePopupSpinner

import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Implements the contract's View callbacks, which the presenter calls with categories, lecture and
 * session lists, and refresh and filter states.
 */
class SessionListActivity : BaseActivity(), SessionListContract.View {

    /**
     * Two adapters are kept and the one RecyclerView switches between them, depending on whether
     * updateLectureList or updateSessionList ran last.
     */
    private var mSessionListAdapter: SessionListAdapter? = null
    private var mLectureListAdapter: LectureListAdapter? = null
    private lateinit var mToolbar: Toolbar

    private lateinit var filterLayout: ViewGroup
    private lateinit var textFilter: TextView
    private lateinit var btnNext: ImageButton
    private lateinit var btnPrev: ImageButton
    /**
     * Internal rather than private; onClickFilter declares a local of the same name that shadows
     * it for the popup list.
     */
    internal lateinit var recyclerView: RecyclerView
    private lateinit var emptyLayout: EmptyStateLayout
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var showCaseView: ViewGroup

    private lateinit var mGestureDetector: GestureDetector

    private var mPopupWindow: FullSizePopupSpinner.SpinnerPopupWindow? = null

    private var presenter: SessionListContract.Presenter? = null

    private var searchItem: MenuItem? = null
    private var sortItem: MenuItem? = null
    private var refreshItem: MenuItem? = null
    /**
     * Set by onTrackMenuItemValidate and read in onCreateOptionsMenu, where the sort_by_track item
     * is shown only when it is above 0.
     */
    private var trackCount: Int = 0
    /**
     * Holds the id of the chosen sort menu item, and this id is passed straight to the presenter
     * as the sort key.
     */
    private var sortById = R.id.sort_by_location
    /**
     * Comes from the SESSION_LOCATION_ID extra; 0 means no location was asked for, so the first
     * category is shown.
     */
    private var locationId: Int = 0
    /**
     * Replaced whenever updateCategoryList runs; mSelectedItemPosition is an index into this list.
     */
    private var categoryList: List<SessionFilterDetail> = mutableListOf()
    /**
     * -1 means no category has been selected yet; setSelectedItemPosition ignores any index
     * outside 0 until categoryList.size.
     */
    private var mSelectedItemPosition = -1

    companion object {
        private val TAG = SessionListActivity::class.java.simpleName

        /**
         * onActivityResult uses this code to spot a return from LectureDetailActivity and reload
         * the current category.
         */
        const val REQ_LECTURE_CODE = 10

        const val SESSION_LOCATION_ID = "session_location_id"

    }

    /**
     * Assigned just before each executeAsyncTask call in the agenda-icon click path, so it must
     * not be read before an agenda update has started.
     */
    internal lateinit var agendaTask: AsyncTask<Int, Void, RegistrationLecture>

    // Runs the agenda task in parallel on Lollipop and newer, serially otherwise
    internal fun executeAsyncTask(agendaTask: AsyncTask<Int, Void, RegistrationLecture>) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Passes a vararg array holding one null Int as the task's params; the older path
            // passes none.
            agendaTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, *arrayOfNulls<Int>(1))
        } else {
            agendaTask.execute()
        }
    }

    /**
     * The lookups, listeners and adapters are set up here before any presenter callback, because
     * later code reads these lateinit views directly.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_session_list)

        mToolbar = findViewById(R.id.toolbar)
        setUpToolbar(mToolbar)
        mToolbar.setTitle(R.string.sessions)

        recyclerView = findViewById(R.id.recycler_view)
        emptyLayout = findViewById(R.id.empty_layout)
        swipeRefreshLayout = findViewById(R.id.swipe_refresh)
        filterLayout = findViewById(R.id.layout_filter)
        textFilter = findViewById(R.id.text_filter)
        btnNext = findViewById(R.id.btn_next)
        btnPrev = findViewById(R.id.btn_prev)
        showCaseView = findViewById(R.id.show_case_container)

        btnNext.setOnClickListener { onNextClick() }
        btnPrev.setOnClickListener { onPrevClick() }
        filterLayout.setOnClickListener { onClickFilter(it) }

        ControlUtil.getInstance().setUpLinearRecyclerView(recyclerView, DividerItemDecoration.VERTICAL, true, true)

        mLectureListAdapter = LectureListAdapter(this, onItemLectureClickListener)
        mSessionListAdapter = SessionListAdapter(this, onItemSessionClickListener, onItemLectureClickListener)

        // Without extras locationId stays 0 and nothing is preselected.
        intent.extras?.apply {
            locationId = getInt(SESSION_LOCATION_ID, 0)
        }

        // Keeps location sorting when a location was passed in, so updateCategoryList can
        // preselect the matching category.
        if (locationId > 0) {
            sortById = R.id.sort_by_location
        }

        // The presenter is created only once per instance, and onResume attaches this view to it.
        if (null == presenter) {
            presenter = SessionListPresenter(this)
        }

        // A right swipe goes to the previous category and a left swipe to the next, but only while
        // the matching button is enabled, which dropDownEnabled and filterVisibility control.
        mGestureDetector = GestureDetector(this, object : SwipeGestureDetector() {
            override fun onSwipeRight(): Boolean {
                if (btnPrev.isEnabled) onPrevClick()
                return true
            }

            override fun onSwipeLeft(): Boolean {
                if (btnNext.isEnabled) onNextClick()
                return true
            }
        })

        getAppEditionDetail()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Every touch goes to the gesture detector before normal dispatch, so swipes are seen over
        // the list too; the detector's result is ignored, so child views still get every event.
        mGestureDetector.onTouchEvent(ev)
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Runs the first load here, after the primary colour is known, so that the adapters, filter
     * bar and refresh spinner are tinted before any data comes in.
     */
    override fun onApplyTheme(appEdition: AppEdition) {
        super.onApplyTheme(appEdition)
        filterLayout.setBackgroundColor(mPrimaryColor)
        swipeRefreshLayout.setColorSchemeColors(mPrimaryColor)

        mLectureListAdapter?.setPrimaryColor(mPrimaryColor)
        mSessionListAdapter?.setPrimaryColor(mPrimaryColor)

        // Pull-to-refresh asks for a refresh (true), while the first load just below does not.
        swipeRefreshLayout.setOnRefreshListener { fetchSessionList(true) }
        fetchSessionList(false)

        // The tutorial overlay is added 300 ms later and only when it has not been dismissed
        // before; see initShowCaseView.
        Handler().postDelayed({ initShowCaseView() }, 300L)
    }

    override fun onResume() {
        super.onResume()
        presenter?.onViewAttached(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.onViewDestroy()
    }

    /**
     * After an agenda change the whole category list is reloaded with refresh set, which also
     * reloads the selected category's lectures.
     */
    override fun updateAgendaSuccess() {
        fetchSessionList(true)
    }

    /**
     * Stores the count and rebuilds the options menu, so that onCreateOptionsMenu can show or hide
     * track sorting.
     */
    override fun onTrackMenuItemValidate(count: Int) {
        trackCount = count
        invalidateOptionsMenu()
    }

    fun onNextClick() {
        if (categoryList.size == 0) {
            return
        }

        // Moves only while a next index exists: with 3 categories at index 2, nothing happens.
        if (mSelectedItemPosition < categoryList.size - 1) {
            mSelectedItemPosition++
            setSelectedItemPosition(mSelectedItemPosition)
        }
    }

    fun onPrevClick() {
        if (categoryList.size == 0) {
            return
        }

        // Stops at index 0, so the first category is the lower bound.
        if (mSelectedItemPosition > 0) {
            mSelectedItemPosition--
            setSelectedItemPosition(mSelectedItemPosition)
        }
    }

    private fun onClickFilter(view: View) {
        // The popup opens only for two or more categories, since with one there is nothing to
        // choose.
        if (categoryList.isEmpty() || categoryList.size == 1) {
            return
        }
        // Any popup still open is closed first, so two never stack.
        mPopupWindow?.dismissRightAway()

        val MY_CONTEXT: Context = this
        // Inflated with no parent because the popup window supplies its own container.
        @SuppressLint("InflateParams")
        val popupView = LayoutInflater.from(MY_CONTEXT).inflate(R.layout.spinner_drop_down_popup, null, false)

        val recyclerView = popupView.findViewById<RecyclerView>(R.id.spinner_drop_down_popup__recyclerView)
        recyclerView.setHasFixedSize(true)
        val llm = LinearLayoutManager(MY_CONTEXT)
        recyclerView.layoutManager = llm

        val dividerItemDecoration = DividerItemDecoration(MY_CONTEXT, llm.orientation)
        val model = DrawableUtil.applyDrawableColor(
                ContextCompat.getDrawable(MY_CONTEXT, R.drawable.simple_divider_line),
                ContextCompat.getColor(MY_CONTEXT, R.color.md_grey_100))
        // The divider is added only when the tinted drawable could be built.
        if (model != null) {
            dividerItemDecoration.setDrawable(model)
            recyclerView.addItemDecoration(dividerItemDecoration)
        }

        val overlay = popupView.findViewById<View>(R.id.spinner_drop_down_popup__overlay)
        val itemsContainer = popupView.findViewById<View>(R.id.spinner_drop_down_popup__itemsContainer)
        // A pivot at the top makes the item list grow downward as scaleY animates from 0 to 1 over
        // 150 ms.
        itemsContainer.pivotY = 0f
        itemsContainer.scaleY = 0f
        itemsContainer.animate()
                .scaleY(1f)
                .setDuration(150)
                .start()

        mPopupWindow = FullSizePopupSpinner.SpinnerPopupWindow(popupView, overlay, itemsContainer)
        mPopupWindow?.isOutsideTouchable = true
        mPopupWindow?.isTouchable = true
        mPopupWindow?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val isItemSelected = AtomicBoolean(false)

        // On Lollipop and later the view meant as a pre-Lollipop shadow is hidden and the list
        // gets a plain white background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val shadow = popupView.findViewById<View>(R.id.spinner_drop_down_popup__preLollipopShadow)
            shadow.visibility = View.GONE
            recyclerView.setBackgroundColor(Color.WHITE)
        }

        // Picking a row closes the popup, then selects that index, which fetches its lectures and
        // updates the filter label.
        val adapter = SessionFilterAdapter(MY_CONTEXT, object : OnRecyclerViewClickListener {
            override fun onItemViewClick(o: Any?, group: ViewGroup?, view: View, position: Int) {
                isItemSelected.set(true)
                mPopupWindow?.dismiss()

                setSelectedItemPosition(position)
            }
        })
        adapter.addItems(categoryList)
        recyclerView.adapter = adapter

        // A tap on the dimmed overlay around the items closes the popup without changing the
        // selection.
        overlay.setOnClickListener { mPopupWindow?.dismiss() }

        overlay.alpha = 0f
        overlay.animate()
                .alpha(1f)
                .setDuration(150)
                .start()

        mPopupWindow?.setOnDismissListener { }

        // The window's own animation is turned off; the overlay fade and the item scale animations
        // above run instead.
        mPopupWindow?.animationStyle = 0
        PopupWindowCompat.showAsDropDown(mPopupWindow!!, view, 0, 0, Gravity.TOP)
    }

    /**
     * The position is stored even when it is out of range; in that case no fetch happens and the
     * label is left unchanged.
     */
    private fun setSelectedItemPosition(selectedItemPosition: Int) {
        this.mSelectedItemPosition = selectedItemPosition
        val filter = if (mSelectedItemPosition >= 0 && mSelectedItemPosition < categoryList.size)
            categoryList[mSelectedItemPosition]
        else
            null

        if (null != filter) {
            presenter?.fetchLectureList(sortById, filter, false)
            onBindFilterText(filter)
        }
    }

    private fun onBindFilterText(sessionFilterDetail: SessionFilterDetail?) {
        // INVISIBLE keeps each button's space in the layout. At index 0 prev is hidden, and at the
        // last index next is hidden, so with a single category both are hidden.
        btnPrev.visibility = if (mSelectedItemPosition == 0) View.INVISIBLE else View.VISIBLE
        btnNext.visibility = if (mSelectedItemPosition == categoryList.size - 1) View.INVISIBLE else View.VISIBLE

        if (null != sessionFilterDetail) {
            // The SPANNABLE buffer type lets the text be cast to Spannable below, where an
            // underline covers the whole name; the underline is skipped when the name is empty.
            textFilter.setText(sessionFilterDetail.name, TextView.BufferType.SPANNABLE)
            val textPaint = TextPaint(Paint())
            textPaint.baselineShift = 10
            val s = UnderlineSpan()
            s.updateDrawState(textPaint)
            if (!TextUtils.isEmpty(sessionFilterDetail.name))
                (textFilter.text as Spannable).setSpan(s, 0, sessionFilterDetail.name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * Fetches the category list, not sessions; lectures or sessions follow through the presenter
     * callbacks.
     */
    private fun fetchSessionList(refresh: Boolean) {
        presenter?.fetchCategoryList(sortById, refresh)
    }

    /**
     * When sorting by location with a requested locationId, the index of that id is preselected,
     * otherwise index 0. For example, locationId 7 with category ids [3, 7, 9] selects index 1.
     */
    override fun updateCategoryList(sortByTypeId: Int, categoryList: List<SessionFilterDetail>) {
        presenter?.isTrackAvailable(appEditionId)

        this.categoryList = categoryList

        if (categoryList.isNotEmpty()) {
            val selectionIndex: Int = if (sortByTypeId == R.id.sort_by_location && locationId > 0) {
                findSelectionById(locationId)
            } else {
                0
            }
            mSelectedItemPosition = selectionIndex
            setSelectedItemPosition(mSelectedItemPosition)
        } else {
            mSelectedItemPosition = 0
            when (sortByTypeId) {
                R.id.sort_by_course -> updateSessionList(sortByTypeId, Collections.emptyList())
                R.id.sort_by_date -> updateSessionList(sortByTypeId, Collections.emptyList())
                R.id.sort_by_location -> updateSessionList(sortByTypeId, Collections.emptyList())
            }
            sessionEmptyVisibility(true)
        }
    }

    /**
     * Returns the first index whose id equals i. It returns 0 when i is 0 or when no category
     * matches, so the first category is the fallback.
     */
    private fun findSelectionById(i: Int): Int {
        if (i == 0) {
            return 0
        }
        (0 until categoryList.size)
                .filter { i == categoryList[it].id }
                .forEach { return it }
        return 0
    }

    /**
     * Runs through recyclerView.post, so the adapter change happens on the view's message queue.
     * The sort key is set before the items are added, and the adapter is replaced only if another
     * one is attached.
     */
    override fun updateLectureList(sortByTypeId: Int, lectureDetails: List<LectureDetail>) {
        recyclerView.post {
            mLectureListAdapter?.setSortBy(sortByTypeId)
            if (recyclerView.adapter !is LectureListAdapter) {
                recyclerView.adapter = mLectureListAdapter
            }
            mLectureListAdapter?.addItems(lectureDetails)
        }
    }

    override fun updateSessionList(sortByTypeId: Int, sessionDetails: List<SessionDetail>) {
        recyclerView.post {
            mSessionListAdapter?.setSortBy(sortByTypeId)
            if (recyclerView.adapter !is SessionListAdapter) {
                recyclerView.adapter = mSessionListAdapter
            }

            // Course and date sorting drop break sessions, meaning any with breakSession other
            // than 0; other sort keys keep every session.
            if (sortByTypeId == R.id.sort_by_course || sortByTypeId == R.id.sort_by_date) {
                val sessions = sessionDetails.filter { it.breakSession == 0 }
                mSessionListAdapter?.addItems(sessions)
            } else {
                mSessionListAdapter?.addItems(sessionDetails)
            }
        }
    }

    /**
     * Search, sort and refresh are disabled during a refresh. These are safe calls because the
     * menu items are null until onCreateOptionsMenu has run.
     */
    override fun swipeRefreshing(refreshing: Boolean) {
        swipeRefreshLayout.isRefreshing = refreshing

        searchItem?.isEnabled = !refreshing
        sortItem?.isEnabled = !refreshing
        refreshItem?.isEnabled = !refreshing
    }

    override fun dropDownEnabled(enabled: Boolean) {
        filterLayout.isEnabled = enabled
        textFilter.isEnabled = enabled
        btnNext.isEnabled = enabled
        btnPrev.isEnabled = enabled
    }

    /**
     * Unlike dropDownEnabled, this also hides the whole filter bar when false.
     */
    override fun filterVisibility(visibility: Boolean) {
        btnNext.isEnabled = visibility
        btnPrev.isEnabled = visibility
        filterLayout.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    override fun sessionEmptyVisibility(visibility: Boolean) {
        emptyLayout.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_session_list, menu)

        val trackSortMenuItem = menu.findItem(R.id.sort_by_track)
        // The track sort option appears only once onTrackMenuItemValidate has reported a count
        // above 0.
        trackSortMenuItem.isVisible = trackCount > 0

        // Kept so that swipeRefreshing can enable and disable these items later.
        refreshItem = menu.findItem(R.id.item_refresh)
        sortItem = menu.findItem(R.id.item_filter)

        searchItem = menu.findItem(R.id.app_bar_search)
        val searchView: SearchView = searchItem?.actionView as SearchView
        searchView.queryHint = ""

        // search_src_text is the SearchView's inner text field; its hint colour comes from the
        // theme attribute searchHintColor.
        val searchEditText = searchView.findViewById<View>(R.id.search_src_text)
        if (searchEditText != null) {
            val color = ColorUtil.getAttributeColor(this, R.attr.searchHintColor)
            (searchEditText as EditText).setHintTextColor(color)
        }

        searchItem?.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            // While search is open, the other menu items, pull-to-refresh and the filter controls
            // are turned off and the filter bar is hidden.
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                setMenuItemsVisibility(menu, searchItem, false)
                swipeRefreshLayout.setEnabled(false)
                dropDownEnabled(false)
                filterLayout.visibility = View.GONE
                return true
            }

            // On collapse everything is restored, but the filter bar returns only when there are
            // at least two categories.
            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                setMenuItemsVisibility(menu, searchItem, true)
                swipeRefreshLayout.setEnabled(true)
                dropDownEnabled(true)
                filterVisibility(!categoryList.isEmpty() && categoryList.size > 1)
                return true
            }
        })

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            // Each keystroke filters whichever adapter is attached at that moment, using
            // lower-cased, trimmed text; returning false leaves default handling in place.
            override fun onQueryTextChange(newText: String): Boolean {
                val mAdapter = recyclerView.adapter
                if (mAdapter is LectureListAdapter && null != mLectureListAdapter) {
                    mLectureListAdapter!!.filter(newText.toLowerCase().trim { it <= ' ' })
                } else if (mAdapter is SessionListAdapter && null != mSessionListAdapter) {
                    mSessionListAdapter!!.filter(newText.toLowerCase().trim())
                }
                return false
            }
        })

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            R.id.item_refresh -> {
                fetchSessionList(true)
                return true
            }
            // Choosing a sort checks that item, stores its id as the new sort key and reloads
            // categories without a forced refresh.
            R.id.sort_by_course, R.id.sort_by_date, R.id.sort_by_location, R.id.sort_by_track -> {
                item.isChecked = true
                sortById = id
                fetchSessionList(false)
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Ignores anything that is not a LectureDetail, and a null lecture id becomes 0. A tap
     * anywhere except the agenda icon opens the lecture's details for a result.
     */
    private val onItemLectureClickListener = object : OnRecyclerViewClickListener {
        override fun onItemViewClick(o: Any?, group: ViewGroup, view: View, position: Int) {
            if (o !is LectureDetail) {
                return
            }

            val ltId = o.id ?: 0
            if (view.id != R.id.img_agenda) {
                val bundle = Bundle()
                bundle.putInt("lt_id", ltId)
                bundle.putString("lt_name", o.name)
                val intent = Intent(this@SessionListActivity, LectureDetailActivity::class.java)
                intent.putExtras(bundle)
                startActivityForResult(intent, REQ_LECTURE_CODE)
            } else {

                // Guests get a dialog whose continue button goes to the login screen instead of
                // changing the agenda.
                if (editionPreferences.isGuestUser) {

                    val alertDialog = AlertDialog.Builder(this@SessionListActivity, R.style.AlertDialogTheme)
                            .setTitle(R.string.confirmation)
                            .setMessage(R.string.guest_agenda_prompt_msg)
                            .setPositiveButton(R.string.str_continue) { _, _ -> LoginActivity.navigate(this@SessionListActivity) }
                            .setNegativeButton(R.string.cancel, null)
                            .create()
                    // Non-cancellable, so the dialog closes only through one of its buttons.
                    alertDialog.setCancelable(false)
                    alertDialog.setCanceledOnTouchOutside(false)
                    alertDialog.show()

                } else {
                    // The agenda change needs a network connection; without one a toast is shown
                    // and nothing else happens.
                    val mRegistrationLecture = o.registrationLecture
                    if (isNetworkConnected) {
                        // Status 1 asks for confirmation through a dialog with a remove button,
                        // which runs UpdateAgendaTask with 0; any other status runs it at once
                        // with 1. Both pass the tapped ImageView and the attached adapter.
                        if (mRegistrationLecture!!.status == 1) {
                            val alertDialog = AlertDialog.Builder(this@SessionListActivity, R.style.AlertDialogTheme_Remove)
                                    .setTitle(R.string.confirmation)
                                    .setMessage(R.string.update_agenda_confirmation)
                                    .setPositiveButton(R.string.remove) { _, _ ->
                                        agendaTask = UpdateAgendaTask(o, ltId, 0, view as ImageView, this@SessionListActivity, recyclerView.adapter as BaseRecyclerViewAdapter<*, *>)
                                        executeAsyncTask(agendaTask)
                                    }
                                    .setNegativeButton(R.string.cancel, null)
                                    .create()
                            alertDialog.setCancelable(false)
                            alertDialog.setCanceledOnTouchOutside(false)
                            alertDialog.show()
                        } else {
                            agendaTask = UpdateAgendaTask(o, ltId, 1, view as ImageView, this@SessionListActivity, recyclerView.adapter as BaseRecyclerViewAdapter<*, *>)
                            executeAsyncTask(agendaTask)
                        }
                    } else {
                        showToastMessage(R.string.no_internet)
                    }
                }
            }
        }
    }

    /**
     * Opens the session's details with its id, or 0 if it has none, and sort_by fixed at 2.
     */
    private val onItemSessionClickListener = object : OnRecyclerViewClickListener {
        override fun onItemViewClick(o: Any?, group: ViewGroup, view: View, position: Int) {
            if (o is SessionDetail) {
                val bundle = Bundle()
                bundle.putInt("session_id", o.id ?: 0)
                bundle.putInt("sort_by", 2)
                navigateTo(SessionDetailActivity::class.java, bundle)
            }
        }
    }

    /**
     * Shown at most until the user taps Got it, which saves the flag and removes and hides the
     * overlay. Any exception while binding the texts or button is printed, and the inflated view
     * is still added.
     */
    private fun initShowCaseView() {
        if (appPreferenceManager.isSessionTutorialShown) {
            return
        }

        showCaseView.removeAllViews()

        val layoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = layoutInflater.inflate(R.layout.layout_show_case, showCaseView, false)
        view?.apply {
            try {
                findViewById<TextView>(R.id.text_title).setText(R.string.refresh_and_navigate)
                findViewById<TextView>(R.id.text_sub_title).setText(R.string.swipe_down_refresh)

                val btnGotIt = findViewById<AppCompatButton>(R.id.btn_got_it)
                ViewCompat.setBackgroundTintList(btnGotIt, ColorStateList.valueOf(mPrimaryColor))
                btnGotIt?.setOnClickListener {
                    appPreferenceManager.isSessionTutorialShown = true

                    showCaseView.removeAllViews()
                    showCaseView.visibility = View.GONE
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        showCaseView.addView(view)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // On an OK result from lecture details, the current category's lectures are fetched again
        // at the stored index, if any categories exist.
        if (resultCode == RESULT_OK && requestCode == REQ_LECTURE_CODE) {
            if (!categoryList.isEmpty()) {
                presenter?.fetchLectureList(sortById, categoryList[mSelectedItemPosition], false)
            }
        }
    }
}

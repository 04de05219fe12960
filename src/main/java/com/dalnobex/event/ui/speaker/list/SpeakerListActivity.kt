/*
 * Shows the event's speakers in a RecyclerView, filtered by one selected category and ordered by
 * the chosen sort menu item, with a search box and swipe refresh. A presenter does the loading:
 * the theme callback asks it for the category list, updateCategoryList picks a position, and
 * setSelectedItemPosition binds that category to the filter bar and requests the speakers for its
 * id, which come back through populateSpeakerList. The prev/next buttons and the drop-down popup
 * only move that same position, so every category change ends in setSelectedItemPosition. Speakers
 * go through a section adapter wrapping the plain list adapter when sections exist, otherwise
 * through the plain adapter alone, and search filters whichever one is attached.
 */
package com.dalnobex.event.ui.speaker.list

import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.support.annotation.IdRes
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.content.ContextCompat
import android.support.v4.widget.PopupWindowCompat
import android.support.v4.widget.SwipeRefreshLayout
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
import android.util.SparseArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.PopupWindow
import android.widget.TextView

import com.dalnobex.event.R
import com.dalnobex.event.custom.EmptyStateLayout
import com.dalnobex.event.dao.model.auth.AppEdition
import com.dalnobex.event.dao.model.session.SessionFilterDetail
import com.dalnobex.event.dao.model.speaker.SpeakerDetail
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.ui.base.BaseActivity
import com.dalnobex.event.ui.session.list.adapter.SessionFilterAdapter
import com.dalnobex.event.ui.speaker.detail.SpeakerDetailActivity
import com.dalnobex.event.ui.speaker.list.adapter.SpeakerListAdapter
import com.dalnobex.event.ui.speaker.list.adapter.SpeakerSection
import com.dalnobex.event.ui.speaker.list.adapter.SpeakerSectionAdapter
import com.dalnobex.event.utils.ColorUtil
import com.dalnobex.event.utils.ControlUtil
import com.dalnobex.event.utils.DrawableUtil
import com.dalnobex.event.utils.FullSizePopupSpinner

import java.util.concurrent.atomic.AtomicBoolean

class SpeakerListActivity : BaseActivity(), SpeakerListContract.View, OnRecyclerViewClickListener {

    /**
     * Locks or unlocks the whole filter bar at once: the clickable bar that opens the popup, its
     * text and both step buttons.
     */
    override fun dropDownEnabled(enabled: Boolean) {
        filterLayout.isEnabled = enabled
        textFilter.isEnabled = enabled
        btnNext.isEnabled = enabled
        btnPrev.isEnabled = enabled
    }

    /**
     * Hides the bar with GONE, so it takes no space, and enables or disables the step buttons to
     * match; the bar's own click state is left as it is.
     */
    override fun filterVisibility(visibility: Boolean) {
        btnNext.isEnabled = visibility
        btnPrev.isEnabled = visibility
        filterLayout.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    /**
     * Categories shown in the filter bar; mSelectedItemPosition indexes into this list, so it is
     * replaced only together with a new position in updateCategoryList.
     */
    private var categoryList: List<SessionFilterDetail> = emptyList()

    /**
     * Stores the new categories and picks the starting position: 0 by default, or, when sorting by
     * location and locationId is positive, the index of that location; e.g. locationId 7 found at
     * index 3 selects 3. Selecting a position also triggers a speaker fetch, while an empty list
     * just resets the position without fetching.
     */
    override fun updateCategoryList(sortByTypeId: Int, categoryList: List<SessionFilterDetail>) {
        presenter?.isTrackAvailable(appEditionId)
        this.categoryList = categoryList

        if (categoryList.isEmpty().not()) {
            var selectedPosition = 0
            // When location is selected.
            if (sortByTypeId == R.id.sort_by_location) {
                // If location id is available, then try to get that location item.
                if (locationId > 0) {
                    // Find the position of location to be selected.
                    selectedPosition = findSelectionById(locationId)
                }
            }
            mSelectedItemPosition = selectedPosition
            setSelectedItemPosition(mSelectedItemPosition)
        } else {
            mSelectedItemPosition = 0
        }
    }

    /**
     * Linear search for the index of the category whose id matches; returns 0 both for id 0 and
     * when no category matches, so a missing id falls back to the first category.
     */
    private fun findSelectionById(id: Int): Int {
        if (id == 0) {
            return 0
        }
        var foundPosition = 0
        for (i in categoryList.indices) {
            if (id == categoryList[i].id) {
                foundPosition = i
                break
            }
        }
        return foundPosition
    }

    /**
     * invalidateOptionsMenu makes the framework call onCreateOptionsMenu again, which re-inflates
     * the menu and rebinds the sort, refresh and search item fields.
     */
    override fun onTrackMenuItemValidate(count: Int) {
        trackCount = count
        invalidateOptionsMenu()
    }

    private var trackCount = 0

    /**
     * These views are looked up in onCreate; any method that touches them must run after that.
     */
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var rvSpeaker: RecyclerView
    lateinit var emptyLayout: EmptyStateLayout
    private lateinit var filterLayout: ViewGroup
    private lateinit var textFilter: TextView
    private lateinit var btnNext: ImageButton
    private lateinit var btnPrev: ImageButton

    private var speakerListAdapter: SpeakerListAdapter? = null
    private var sectionAdapter: SpeakerSectionAdapter? = null
    private var presenter: SpeakerListContract.Presenter? = null

    var sortItem: MenuItem? = null
    private var refreshItem: MenuItem? = null
    var searchItem: MenuItem? = null

    /**
     * Category id sent with every speaker fetch; it stays 0 until onBindFilterText assigns the
     * selected category's id.
     */
    var sessionCourseId = 0
    /**
     * Holds the menu item id of the current sort order and is passed to the presenter and both
     * adapters so fetch and display use the same ordering.
     */
    @IdRes
    var sortBy = R.id.sort_by_alphabet

    /**
     * Added in onApplyTheme and on search collapse, and removed while the search view is expanded.
     */
    private val onScrollListener = object : RecyclerView.OnScrollListener() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_speaker_list)
        setUpToolbar(findViewById<Toolbar>(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setTitle(R.string.speakers)
        swipeRefreshLayout = findViewById(R.id.swipe_refresh)
        rvSpeaker = findViewById(R.id.rv_speaker)
        emptyLayout = findViewById(R.id.empty_layout)
        filterLayout = findViewById(R.id.layout_filter_sp)
        textFilter = findViewById(R.id.text_filter_sp)
        btnNext = findViewById(R.id.btn_next_sp)
        btnPrev = findViewById(R.id.btn_prev_sp)

        btnNext.setOnClickListener { onNextClick() }
        btnPrev.setOnClickListener { onPrevClick() }
        filterLayout.setOnClickListener { onClickFilter(it) }

        // setHasStableIds must be called before the adapter is attached to the RecyclerView,
        // because RecyclerView throws once an adapter with registered observers changes that flag;
        // hence each call comes before its adapter is set.
        ControlUtil.getInstance().setUpLinearRecyclerView(rvSpeaker, true)

        speakerListAdapter = SpeakerListAdapter(this, this)
        speakerListAdapter?.setHasStableIds(true)
        // The section adapter wraps the plain list adapter, so both share the same speaker adapter
        // instance and its colors and sort order.
        sectionAdapter = SpeakerSectionAdapter(this, speakerListAdapter!!)
        sectionAdapter?.setHasStableIds(true)
        rvSpeaker.adapter = sectionAdapter
        // Creates the presenter only when none exists yet, so it is not replaced if onCreate runs
        // on an instance that already has one.
        if (presenter == null) {
            presenter = SpeakerListPresenter(this)
        }
        getAppEditionDetail()
    }

    override fun onApplyTheme(appEdition: AppEdition) {
        super.onApplyTheme(appEdition)
        val primaryColorInt = appEdition.primaryColorInt

        swipeRefreshLayout.setColorSchemeColors(primaryColorInt)


        speakerListAdapter?.setPrimaryColor(primaryColorInt)
        speakerListAdapter?.setActionColor(appEdition.actionColorInt)
        filterLayout.setBackgroundColor(mPrimaryColor)
        // The category list is requested only once theme colors are known, which starts the chain
        // that selects a category and loads speakers.
        fetchSessionList(false)
        swipeRefreshLayout.setOnRefreshListener {
            // Pull-to-refresh reloads speakers for the current category and sort with the refresh
            // argument true; categories are not reloaded here.
            presenter?.fetchSpeakerList(sessionCourseId, sortBy, true)
        }

        rvSpeaker.addOnScrollListener(onScrollListener)
    }

    private fun fetchSessionList(refresh: Boolean) {
        presenter?.fetchCategoryList(R.id.sort_by_course, refresh)
    }

    /**
     * Posting to the RecyclerView's queue defers the swap until the view is ready and keeps it on
     * the UI thread. Detaching the adapter first means that reattaching the same adapter still
     * makes the list drop its old item views and bind again. With at least one section the section
     * adapter is used; with none the plain adapter shows the flat list.
     */
    override fun populateSpeakerList(mSections: SparseArray<SpeakerSection>, speakers: List<SpeakerDetail>) {
        rvSpeaker.post {
            rvSpeaker.adapter = null
            val hasSection = mSections.size() > 0
            sectionAdapter?.enableSectionListener(hasSection)
            sectionAdapter?.sortBy = sortBy
            speakerListAdapter?.setSortBy(sortBy)
            if (hasSection) {
                sectionAdapter?.addItems(mSections, speakers)
                rvSpeaker.adapter = sectionAdapter
            } else {
                speakerListAdapter?.addItems(speakers)
                rvSpeaker.adapter = speakerListAdapter
            }
        }
    }

    /**
     * While a refresh runs, search, sort and refresh are disabled so no sort change or second
     * refresh can start from the menu until the presenter reports it has finished.
     */
    override fun swipeRefreshing(refreshing: Boolean) {
        swipeRefreshLayout.isRefreshing = refreshing
        searchItem?.setEnabled(!refreshing)
        sortItem?.setEnabled(!refreshing)
        refreshItem?.setEnabled(!refreshing)
    }

    override fun emptyLayoutVisibility(visibility: Boolean) {
        emptyLayout.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    /**
     * Opens the speaker detail with a shared-element transition on the tapped row's speaker image;
     * a speaker with no id is sent as 0.
     */
    override fun onItemViewClick(obj: Any, parent: ViewGroup, view: View, position: Int) {
        val speakerDetail = obj as SpeakerDetail
        val bundle = Bundle()
        bundle.putInt("speaker_id", speakerDetail.id ?: 0)

        val transitionName = getString(R.string.transition_speaker_icon)
        val imgSpeaker = parent.findViewById<View>(com.dalnobex.aeedccairo122019.R.id.img_speaker)
        val options = ActivityOptionsCompat
                .makeSceneTransitionAnimation(this, imgSpeaker, transitionName)
        navigateTo(SpeakerDetailActivity::class.java, bundle, options, 12)

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        menuInflater.inflate(R.menu.menu_speaker_list, menu)
        val menuItem = menu.findItem(R.id.item_refresh)
        refreshItem = menuItem
        val moreItem = menu.findItem(R.id.item_filter)
        sortItem = moreItem
        searchItem = menu.findItem(R.id.app_bar_search)


        // The search item's action view is cast straight to SearchView; the cast throws if the
        // menu's action view is of another type.
        val searchView = this.searchItem?.actionView as SearchView
        searchView.queryHint = ""
        val searchHintTextView = searchView.findViewById<View>(R.id.search_src_text)
        if (searchHintTextView is EditText) {
            searchHintTextView.setHintTextColor(ColorUtil.getAttributeColor(this, R.attr.searchHintColor))
        }

        // Expanding search passes false to setMenuItemsVisibility, turns off pull-to-refresh and
        // drops scroll listeners so they cannot act on the filtered list; collapsing passes true
        // and restores both.
        searchItem?.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                setMenuItemsVisibility(menu, searchItem, false)
                swipeRefreshLayout.isEnabled = false
                rvSpeaker.clearOnScrollListeners()
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                setMenuItemsVisibility(menu, searchItem, true)
                swipeRefreshLayout.isEnabled = true
                rvSpeaker.addOnScrollListener(onScrollListener)
                return true
            }
        })

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Filters whichever adapter is currently attached; any other state, including no
            // adapter, goes to the section adapter. Returning false leaves the SearchView's
            // default handling in place.
            override fun onQueryTextChange(s: String): Boolean {
                if (rvSpeaker.adapter is SpeakerListAdapter) {
                    speakerListAdapter?.filter(s)
                } else {
                    sectionAdapter?.filter(s)
                }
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
            R.id.item_refresh -> {
                presenter?.fetchSpeakerList(sessionCourseId, sortBy, true)
                return true
            }

            // Refetches only when a different sort item is picked, with the refresh argument
            // false; choosing the current sort returns true without a fetch.
            R.id.sort_by_country, R.id.sort_by_item_id, R.id.sort_by_alphabet -> {
                if (sortBy != item.itemId) {
                    sortBy = item.itemId
                    presenter?.fetchSpeakerList(sessionCourseId, sortBy, false)
                }
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    // region Filter related methods
    private var locationId = 0

    /**
     * Steps to the next category, stopping at the last one; e.g. with 3 categories at position 2,
     * maxPosition is 2 and nothing changes.
     */
    private fun onNextClick() {
        if (categoryList.isEmpty()) {
            return
        }
        val maxPosition = categoryList.size - 1
        if (mSelectedItemPosition < maxPosition) {
            mSelectedItemPosition += 1
            setSelectedItemPosition(mSelectedItemPosition)
        }
    }

    /**
     * Steps to the previous category, stopping at position 0.
     */
    private fun onPrevClick() {
        if (categoryList.isEmpty()) {
            return
        }
        if (mSelectedItemPosition > 0) {
            mSelectedItemPosition -= 1
            setSelectedItemPosition(mSelectedItemPosition)
        }
    }

    /**
     * -1 means no category chosen yet; setSelectedItemPosition treats any out-of-range value as no
     * selection and binds nothing.
     */
    private var mSelectedItemPosition = -1
    private var mPopupWindow: FullSizePopupSpinner.SpinnerPopupWindow? = null
    /**
     * With zero or one category there is nothing to choose, so the popup is not shown.
     */
    private fun onClickFilter(view: View) {
        if (categoryList.isEmpty() || categoryList.size == 1) {
            return
        }

        // Dismisses any open popup immediately before building a new one, so only one stays
        // referenced by mPopupWindow.
        mPopupWindow?.dismissRightAway()
        val context = this
        val inflater = LayoutInflater.from(context)
        val rootView = inflater.inflate(R.layout.spinner_drop_down_popup, null, false)

        val recyclerView = rootView.findViewById<RecyclerView>(R.id.spinner_drop_down_popup__recyclerView)
        recyclerView.setHasFixedSize(true)

        val layoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = layoutManager

        val dividerItemDecoration = DividerItemDecoration(
                context,
                layoutManager.orientation
        )
        val drawable = DrawableUtil.applyDrawableColor(
                ContextCompat.getDrawable(context, R.drawable.simple_divider_line),
                ContextCompat.getColor(context, R.color.md_grey_100)
        )
        if (drawable != null) {
            dividerItemDecoration.setDrawable(drawable)
            recyclerView.addItemDecoration(dividerItemDecoration)
        }

        val background = rootView.findViewById<View>(R.id.spinner_drop_down_popup__overlay)

        val contentPanel =
                rootView.findViewById<View>(R.id.spinner_drop_down_popup__itemsContainer)
        // Pivot at the top with scaleY starting at 0 makes the item panel unfold downward over 150
        // ms.
        contentPanel.pivotY = 0f
        contentPanel.scaleY = 0f
        contentPanel.animate().scaleY(1f).setDuration(150).start()
        val window = FullSizePopupSpinner.SpinnerPopupWindow(rootView, background, contentPanel)

        window.isOutsideTouchable = true
        window.isTouchable = true
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        this.mPopupWindow = window

        val isItemSelected = AtomicBoolean(false)

        // On Lollipop and later the layout's own shadow view is hidden and the list gets a white
        // background instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val shadow = rootView.findViewById<View>(R.id.spinner_drop_down_popup__preLollipopShadow)
            shadow.visibility = View.GONE
            recyclerView.setBackgroundColor(Color.WHITE)
        }

        // Picking a row dismisses the popup and selects that row's position, which is also its
        // index in categoryList because the adapter is filled from that list in order.
        val filterAdapter = SessionFilterAdapter(context, object : OnRecyclerViewClickListener {
            override fun onItemViewClick(obj: Any, parent: ViewGroup?, view: View, position: Int) {
                isItemSelected.set(true)
                mPopupWindow?.dismiss()
                setSelectedItemPosition(position)
            }
        })
        filterAdapter.addItems(categoryList)
        recyclerView.adapter = filterAdapter

        // Tapping the dimmed overlay outside the panel closes the popup without changing the
        // selection; the overlay fades in over the same 150 ms as the panel.
        background.setOnClickListener { mPopupWindow?.dismiss() }
        background.alpha = 0f
        background.animate().alpha(1f).setDuration(150).start()

        mPopupWindow?.setOnDismissListener(PopupWindow.OnDismissListener { })
        mPopupWindow?.animationStyle = 0
        // The popup is anchored to the filter bar that was clicked.
        PopupWindowCompat.showAsDropDown(mPopupWindow!!, view, 0, 0, Gravity.TOP)

    }

    /**
     * The single entry point for changing category: stores the position and, only when it indexes
     * a real category, binds its text and triggers a fetch.
     */
    private fun setSelectedItemPosition(selectedItemPosition: Int) {
        mSelectedItemPosition = selectedItemPosition

        val selectedItem: SessionFilterDetail? = if (mSelectedItemPosition >= 0 && mSelectedItemPosition < categoryList.size) {
            categoryList[mSelectedItemPosition]
        } else {
            null
        }
        selectedItem?.let { onBindFilterText(it) }

    }

    private fun onBindFilterText(item: SessionFilterDetail?) {

        // Setting visibility of prev and next buttons
        btnPrev.visibility = if (mSelectedItemPosition == 0) View.INVISIBLE else View.VISIBLE
        // INVISIBLE keeps the buttons' space so the category text does not shift; with a single
        // category, position 0 is also the last, so both are hidden.
        btnNext.visibility = if (mSelectedItemPosition == categoryList.size - 1) View.INVISIBLE else View.VISIBLE

        if (item != null) {
            // SPANNABLE buffer type is what lets the text be cast to Spannable below to add the
            // underline over the whole name.
            textFilter.setText(item.name, TextView.BufferType.SPANNABLE)

            val textPaint = TextPaint(Paint())
            textPaint.baselineShift = 10
            val underlineSpan = UnderlineSpan()
            underlineSpan.updateDrawState(textPaint)
            if (!TextUtils.isEmpty(item.name)) {
                (textFilter.text as Spannable).setSpan(underlineSpan, 0, item.name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        // Every bind refetches speakers for the newly selected category with the current sort and
        // the refresh argument false.
        sessionCourseId = item?.id!!
        presenter?.fetchSpeakerList(sessionCourseId, sortBy, false)
    }

    // endregion
}

/*
 * Lists app editions and saves the chosen one's ids in the preference manager, then opens the
 * splash screen. handleIntent runs from both onCreate and onNewIntent. It binds the views, builds
 * a new ExhibitionListPresenter and adapter, and asks for the list. The presenter reports back
 * through the View methods to bind items, toggle the refresh spinner and show the empty state. If
 * exactly one edition comes back and the intent did not ask for a choice, that edition is picked
 * without user input.
 */
package com.dalnobex.event.ui.exhibition

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.bumptech.glide.Glide
import com.dalnobex.event.R
import com.dalnobex.event.custom.EmptyStateLayout
import com.dalnobex.event.dao.model.auth.AppEdition
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.ui.base.BaseActivity
import com.dalnobex.event.ui.splash.SplashActivity

import kotlin.jvm.JvmStatic

class ExhibitionSelectionActivity : BaseActivity(), ExhibitionListContract.View {

    companion object {
        const val CHOOSE_EXHIBITION_KEY = "CHOOSE_EXHIBITION_KEY"
        @JvmStatic
        fun navigateToSelectionAffinity(context: Context){
            context.startActivity(Intent(context,ExhibitionSelectionActivity::class.java))
            (context as Activity).finishAffinity()
        }

        @JvmStatic
        fun navigateToSelectionAffinity(context: Context, chooseExhibition : Boolean){
            val intent = Intent(context,ExhibitionSelectionActivity::class.java)
            val bundle = Bundle()
            bundle.putBoolean(CHOOSE_EXHIBITION_KEY,chooseExhibition)
            intent.putExtras(bundle)
            context.startActivity(intent)
            (context as Activity).finishAffinity()
        }
    }

    /**
     * Read from CHOOSE_EXHIBITION_KEY in the extras; true turns off the single-edition auto-pick
     * in onBindList.
     */
    private var mChooseExhibition = false
    lateinit var emptyLayout: EmptyStateLayout
    var presenter: ExhibitionListContract.Presenter? = null
    lateinit var recyclerView: RecyclerView
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var adapter: ExhibitionListAdapter
    lateinit var textTitle: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exhibition_selection)
        handleIntent()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleIntent()
    }

    private fun handleIntent() {
        val bundle = intent.extras
        // With no extras the flag keeps its current value, which is false on first creation.
        bundle?.let {
            mChooseExhibition = it.getBoolean(CHOOSE_EXHIBITION_KEY,false)
        }
        emptyLayout = findViewById(R.id.empty_layout)
        recyclerView = findViewById(R.id.rv_exhibition)
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout)
        textTitle = findViewById(R.id.text_title)
        Glide.with(this)
            .load("file:///android_asset/images/icon_header.png")
            .into(findViewById<AppCompatImageView>(R.id.img_logo))
        // A new presenter and adapter are built on every intent, so a repeated intent starts from
        // an empty list rather than appending to the old one.
        presenter = ExhibitionListPresenter(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = ExhibitionListAdapter(
            this,
            onExhibitionItemClickListener
        )
        recyclerView.adapter = adapter
        swipeRefreshLayout.setOnRefreshListener(
            object : SwipeRefreshLayout.OnRefreshListener{
                override fun onRefresh() {
                    // The pull gesture passes true, while the initial load below passes false.
                    presenter?.fetchAppList(true)
                }
            }
        )
        presenter?.fetchAppList(false)
    }

    override fun onBindList(list: MutableList<AppEdition>) {
        // The work is queued on the view's message queue, so the presenter's callback need not
        // already be on the main thread.
        recyclerView.post{
            // A single edition is selected automatically unless the user asked to choose
            if (list.size == 1 && !mChooseExhibition){
                val appEdition = list[0]
                // A null id throws NullPointerException here, while a missing eventId or editionId
                // is stored as 0.
                appPreferenceManager.activeAppEditionId =
                    appEdition.id!!
                appPreferenceManager.editionPreferences.eventId = appEdition.eventId ?:0
                appPreferenceManager.editionPreferences.editionId = appEdition.editionId ?:0
                navigateTo(SplashActivity::class.java)
                finish()
            }
            adapter.addItems(list)
        }

    }

    override fun setSwipeRefreshing(refreshing: Boolean) {
        swipeRefreshLayout.isRefreshing = refreshing
    }

    override fun emptyLayoutVisibility(visibility: Boolean) {
        emptyLayout.post {
            emptyLayout.visibility = if (visibility) View.VISIBLE else View.GONE
            // INVISIBLE keeps the title's space in the layout, so other views do not shift while
            // the empty state is shown.
            textTitle.visibility = if (visibility) View.INVISIBLE else View.VISIBLE
        }
    }

    override fun showErrorMessage(message: String?) {
        emptyLayout.setTitle(message)
    }

    private val onExhibitionItemClickListener = object : OnRecyclerViewClickListener {
        override fun onItemViewClick(o: Any?, viewGroup: ViewGroup?, view: View?, i: Int) {
            // Clicks on anything other than an AppEdition are ignored.
            if (o !is AppEdition) return
            val items = o
            // id, eventId and editionId must all be non-null and greater than zero before anything
            // is saved. For example, id 5 with eventId 0 does nothing.
            items.id?.let { id ->
                if (id > 0) {
                    items.eventId?.let { eventId ->
                        if (eventId > 0) {
                            items.editionId?.let { editionsId ->
                                if (editionsId > 0) {
                                    appPreferenceManager.activeAppEditionId = id
                                    appPreferenceManager.editionPreferences.eventId = eventId
                                    appPreferenceManager.editionPreferences.editionId = editionsId
                                    Intent(this@ExhibitionSelectionActivity,SplashActivity::class.java).apply {
                                        // Clearing the task makes the splash screen the only
                                        // activity left, so Back does not return to this list.
                                        // finish also closes this activity.
                                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                        startActivity(this)
                                        finish()
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }

    }
}
